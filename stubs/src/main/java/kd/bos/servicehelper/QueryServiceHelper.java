/*
 * Stand-in for the host's query helper, over the tables of host.HostDatabase.
 */
package kd.bos.servicehelper;

import host.HostDatabase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        HostDatabase.find(entityName, selectFields, filters).forEach(row -> result.add(new DynamicObject(row)));
        return result;
    }

    /** The first match, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = query(entityName, selectFields, filters);
        return result.isEmpty() ? null : result.get(0);
    }
}
