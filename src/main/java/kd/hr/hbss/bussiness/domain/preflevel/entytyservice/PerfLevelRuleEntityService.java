/*
 * Reads hbss_perflevelrule data through one static HRBaseServiceHelper that all instances share,
 * and callers get an instance from ServiceFactory through getInstance.
 */
package kd.hr.hbss.bussiness.domain.preflevel.entytyservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.ServiceFactory;

public class PerfLevelRuleEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_perflevelrule");

    /**
     * Builds a blank, unsaved hbss_perflevelrule object.
     */
    public DynamicObject generateEmpty() {
       return HELPER.generateEmptyDynamicObject();
    }

    public static PerfLevelRuleEntityService getInstance() {
        return ServiceFactory.getService(PerfLevelRuleEntityService.class);
    }

    /**
     * Loads only the entryid field of rows whose rulegradeid matches ruleId.
     */
    public DynamicObject[] getRuleMapEntryEntityById(Long ruleId){
        return HELPER.queryOriginalArray("entryid",  new QFilter[]{new QFilter("rulegradeid","in",ruleId)});
    }
}
