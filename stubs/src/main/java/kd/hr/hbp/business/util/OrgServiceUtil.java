/*
 * Stand-in for the HR platform's org helper: the HR root org is the bos_org row marked ishrroot.
 */
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgServiceUtil {

    /** 0 when no org is marked. */
    public static long getHRRootOrgId() {
        DynamicObject root = QueryServiceHelper.queryOne("bos_org", "id",
            new QFilter[] {new QFilter("ishrroot", "=", "1")});
        return root == null ? 0L : root.getLong("id");
    }
}
