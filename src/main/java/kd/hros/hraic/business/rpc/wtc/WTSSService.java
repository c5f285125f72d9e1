/*
 * Wraps three methods of the IPersonHomePCStats service in the wtss app of the wtc cloud. Each
 * method copies the employee id plus one query field from a MyAttAndLeaveStatsQuery into a fresh
 * map and sends that map as the only RPC argument. It then logs the result at debug level and
 * returns it through an unchecked cast. The map keys are what the remote side reads, so renaming
 * one changes the request.
 */
package kd.hros.hraic.business.rpc.wtc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.hraic.inquiry.wtc.dto.MyAttAndLeaveStatsQuery;

/**
 * My_Att_And_Leave 的WTC RPC服务
 */
public class WTSSService {
    private static final Log LOG = LogFactory.getLog(WTSSService.class);
    private static final String WTC_CLOUD_ID = "wtc";
    private static final String APP_ID = "wtss";
    private static final String MY_ATT_AND_LEAVE_SERVICE = "IPersonHomePCStats";
    private static final String DAILY_STATS = "getDateDetail";
    private static final String PERIODSUMMARY_STATS = "getPeriodSummary";
    private static final String QUOTA_STATS = "getQuotaStats";

    /**
     * Sends employeeId and queryDate, so the caller must set both on the query first.
     */
    public static List<Map<String, Object>> getDateDetail(MyAttAndLeaveStatsQuery queryData) {
        Map<String, Object> queryMap = new HashMap<>(16);
        queryMap.put("employeeId", queryData.getEmployeeId());
        queryMap.put("queryDate", queryData.getQueryDetailDate());
        List<Map<String, Object>> result = (List<Map<String, Object>>)HRMServiceHelper
            .invokeBizService(WTC_CLOUD_ID, APP_ID, MY_ATT_AND_LEAVE_SERVICE, DAILY_STATS, new Object[] {queryMap});
        // The guard skips the debug call entirely when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("【查询我的假勤日明细统计】结束：result:{}", result);
        }
        return result;
    }

    /**
     * perAttPeriodId carries the id that MyAttEnquiryService took from the first period WTPService
     * returned.
     */
    public static List<Map<String, Object>> getPeriodSummary(MyAttAndLeaveStatsQuery queryData) {
        Map<String, Object> queryMap = new HashMap<>(16);
        queryMap.put("employeeId", queryData.getEmployeeId());
        queryMap.put("perAttPeriodId", queryData.getQueryPeriodId());
        List<Map<String, Object>> result = (List<Map<String, Object>>)HRMServiceHelper
            .invokeBizService(WTC_CLOUD_ID, APP_ID, MY_ATT_AND_LEAVE_SERVICE, PERIODSUMMARY_STATS, new Object[] {queryMap});
        if (LOG.isDebugEnabled()) {
            LOG.debug("【查询我的假勤期间汇总】结束：result:{}", result);
        }
        return result;
    }

    /**
     * The year comes from getQueryQuotaYear; MyAttEnquiryService never reaches this method with a
     * year of 0.
     */
    public static List<Map<String, Object>> getQuotaStats(MyAttAndLeaveStatsQuery queryData) {
        Map<String, Object> queryMap = new HashMap<>(16);
        queryMap.put("employeeId", queryData.getEmployeeId());
        queryMap.put("year", queryData.getQueryQuotaYear());
        List<Map<String, Object>> result = (List<Map<String, Object>>)HRMServiceHelper
            .invokeBizService(WTC_CLOUD_ID, APP_ID, MY_ATT_AND_LEAVE_SERVICE, QUOTA_STATS, new Object[] {queryMap});
        if (LOG.isDebugEnabled()) {
            LOG.debug("【查询我的假勤定额汇总】结束：result:{}", result);
        }
        return result;
    }

}
