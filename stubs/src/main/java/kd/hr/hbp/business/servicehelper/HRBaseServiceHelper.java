/*
 * Stand-in for the HR platform's helper over one entity's table; load brings every field.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(new QFilter[] {new QFilter("id", "=", pk)});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, filters);
    }
}
