/*
 * Stand-in for the hosting platform's BusinessDataServiceHelper: data access over an in-memory
 * table per entity that lasts as long as the JVM, in place of the platform's database.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    /**
     * The stored records of an entity, which SaveServiceHelper writes to.
     */
    public static List<DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, Integer.MAX_VALUE);
    }

    /**
     * Copies of the stored records that match every filter, in ascending order of orderBy (a record
     * without it first), at most top of them, each holding only the listed properties and "id".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        Stream<DynamicObject> rows = table(entityName).stream()
                .filter(row -> Stream.of(filters).allMatch(filter -> filter.test(row)));
        if (orderBy != null) {
            rows = rows.sorted(Comparator.comparing(row -> (Comparable) row.get(orderBy),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return rows.limit(top).map(row -> {
            DynamicObject copy = new DynamicObject(entityName);
            copy.set("id", row.get("id"));
            for (String property : selectProperties.split(",")) {
                copy.set(property.trim(), row.get(property.trim()));
            }
            return copy;
        }).toArray(DynamicObject[]::new);
    }
}
