/*
 * Stand-in for the hosting platform's SaveServiceHelper: writes records to the in-memory tables of
 * the BusinessDataServiceHelper stand-in.
 */
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    private static final AtomicLong IDS = new AtomicLong();

    /**
     * A record without an id is inserted with a new one; a record with an id updates the stored
     * record, changing only the properties that the object holds.
     */
    public static void save(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            List<DynamicObject> table = BusinessDataServiceHelper.table(dynamicObject.getEntityName());
            Object id = dynamicObject.get("id");
            DynamicObject stored = table.stream().filter(row -> id != null && id.equals(row.get("id")))
                    .findFirst().orElse(null);
            if (stored == null) {
                dynamicObject.set("id", IDS.incrementAndGet());
                stored = new DynamicObject(dynamicObject.getEntityName());
                table.add(stored);
            }
            dynamicObject.getProperties().forEach(stored::set);
        }
    }
}
