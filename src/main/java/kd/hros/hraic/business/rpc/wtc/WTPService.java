/*
 * Fetches one employee's attendance periods for a date range by calling the wtp app's
 * IPerAttPeriodService in the wtc cloud through HRMServiceHelper.
 */
package kd.hros.hraic.business.rpc.wtc;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description 人员考勤期间 RPC 服务
 */
public class WTPService {

    private static final String WTC_CLOUD_ID = "wtc";
    private static final String APP_ID_WTP = "wtp";
    private static final String IPER_ATT_PERIOD_SERVICE = "IPerAttPeriodService";
    private static final String GET_PER_ATT_PERIODS = "getPerAttPeriods";

    /**
     * The arguments go positionally as employee id, start and end, and the untyped result is cast
     * unchecked; a null result is passed straight back, and MyAttEnquiryService checks for it.
     */
    public static List<Map<String, Object>> getPerAttPeriod(long employeeId, Date startDate, Date endDate) {
        return (List<Map<String, Object>>)HRMServiceHelper.invokeBizService(WTC_CLOUD_ID, APP_ID_WTP,
            IPER_ATT_PERIOD_SERVICE, GET_PER_ATT_PERIODS, new Object[] {employeeId, startDate, endDate});
    }

}
