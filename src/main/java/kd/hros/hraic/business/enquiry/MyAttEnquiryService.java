/*
 * Answers the current user's own attendance questions: the detail for one day, the quota for one
 * year and the summary for an attendance period. Each public method builds a
 * MyAttAndLeaveStatsQuery and lets fillEmployeeInfo stamp it with the request's user id and the
 * employee id looked up through HrpiService. It then calls the WTSSService RPC wrappers. The
 * period summary first asks WTPService for the attendance period of the given dates and feeds that
 * period's id into the summary call. Day and quota results come back as JSON text, and the period
 * summary comes back as a map.
 */
package kd.hros.hraic.business.enquiry;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hros.hraic.business.rpc.wtc.WTPService;
import kd.hros.hraic.business.rpc.wtc.WTSSService;
import kd.hros.hraic.business.service.HrpiService;
import kd.hros.hraic.inquiry.wtc.dto.MyAttAndLeaveStatsQuery;

public class MyAttEnquiryService implements IMyAttEnquiryService {
    private static final Log LOG = LogFactory.getLog(MyAttEnquiryService.class);

    @Override
    public String askMyDailyDetail(Date queryDetailDate) {
        LOG.info("askMyDailyDetail begin,queryDetailDate:{}", queryDetailDate);
        MyAttAndLeaveStatsQuery myDailyQuery = new MyAttAndLeaveStatsQuery();
        myDailyQuery.setQueryDetailDate(queryDetailDate);
        // The employee id must be set before the RPC, because WTSSService.getDateDetail sends it
        // as employeeId.
        fillEmployeeInfo(myDailyQuery);
        List<Map<String, Object>> dateDetails = WTSSService.getDateDetail(myDailyQuery);
        return JSON.toJSONString(dateDetails);
    }

    @Override
    public String askMyQuota(int year) {
        LOG.info("askMyQuota begin,year:{}", year);
        MyAttAndLeaveStatsQuery myQuotaQuery = new MyAttAndLeaveStatsQuery();
        List<Map<String, Object>> results = new ArrayList<>(10);
        // 未指定年份时不查询
        if (year == 0) {
            return JSON.toJSONString(results);
        }
        fillEmployeeInfo(myQuotaQuery);
        myQuotaQuery.setQueryQuotaYear(year);
        results = WTSSService.getQuotaStats(myQuotaQuery);
        return JSON.toJSONString(results);
    }

    @Override
    public Map<String, Object> askMyPeriodSummary(Date startDate, Date endDate) {
        LOG.info("askMyPeriodSummary begin，startDate:{}, endDate:{}", startDate, endDate);
        Map<String, Object> resMap = new HashMap<>(4);
        // If either bound is missing, the result is an empty map with neither an "attPeriod" key
        // nor a "data" key.
        if (startDate == null || endDate == null) {
            return resMap;
        }

        List<Map<String, Object>> results = new ArrayList<>(10);
        MyAttAndLeaveStatsQuery periodSummaryQuery = new MyAttAndLeaveStatsQuery();
        fillEmployeeInfo(periodSummaryQuery);
        List<Map<String, Object>> perAttPeriods = WTPService
            .getPerAttPeriod(periodSummaryQuery.getEmployeeId(), startDate, endDate);

        LOG.warn("askMyPeriodSummary rpc result {}", null == perAttPeriods ? "null" : JSON.toJSONString(perAttPeriods));

        // Only the first period returned is used, so if several are returned the summary covers
        // just that one; when the list is null or empty, resMap holds only "data" with an empty
        // list.
        if (perAttPeriods != null && perAttPeriods.size() > 0) {
            Map<String, Object> perAttPeriod = perAttPeriods.get(0);
            resMap.put("attPeriod", perAttPeriod);
            if (perAttPeriod != null) {
                // The period map's "id" entry is cast to String and sent to the summary RPC as
                // perAttPeriodId.
                periodSummaryQuery.setQueryPeriodId((String)perAttPeriod.get("id"));
                results.addAll(WTSSService.getPeriodSummary(periodSummaryQuery));
                LOG.warn("askMyPeriodSummary getPeriodSummary rpc result {}", JSON.toJSONString(results));
            }
        }

        resMap.put("data", results);
        return resMap;
    }

    /**
     * When the user has no enabled person link, HrpiService returns an empty map, so employeeId is
     * set to null here.
     */
    private void fillEmployeeInfo(MyAttAndLeaveStatsQuery statsQuery) {
        long currUserId = RequestContext.get().getCurrUserId();
        Map<String, Object> userInfo = HrpiService.queryPersonInfoByUserIds(currUserId);
        Long employeeId = (Long)userInfo.get("employee");
        statsQuery.setUserId(currUserId);
        statsQuery.setEmployeeId(employeeId);
    }
}
