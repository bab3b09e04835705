package kd.hr.hbss.bussiness.domain.preflevel.entytyservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PerfLevelRuleEntityServiceTest {

    @Test
    void sharedServiceReadsTheEntryIdsOfOneRule() {
        PerfLevelRuleEntityService service = PerfLevelRuleEntityService.getInstance();
        assertSame(service, PerfLevelRuleEntityService.getInstance());
        DynamicObject empty = service.generateEmpty();
        assertEquals("hbss_perflevelrule", empty.getEntityName());
        assertNull(empty.get("id"));
        // Each row is a rulegradeid and an entryid; two rows share grade 7, so looking up 7 must
        // give entries 70 and 71 but not 80.
        long[][] rows = {{7, 70}, {8, 80}, {7, 71}};
        for (long[] row : rows) {
            DynamicObject rule = service.generateEmpty();
            rule.set("rulegradeid", row[0]);
            rule.set("entryid", row[1]);
            SaveServiceHelper.save(new DynamicObject[]{rule});
        }
        Object[] entryIds = Arrays.stream(service.getRuleMapEntryEntityById(7L)).map(dyo -> dyo.get("entryid")).toArray();
        assertArrayEquals(new Object[]{70L, 71L}, entryIds);
    }
}
