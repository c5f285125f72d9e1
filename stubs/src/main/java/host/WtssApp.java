/*
 * Stand-in for the wtss app's IPersonHomePCStats: the employee's rows of wtss_datedetail,
 * wtss_periodsummary and wtss_quotastats for the day, period or year asked.
 */
package host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class WtssApp {

    public List<Map<String, Object>> getDateDetail(Map<String, Object> query) {
        return rows("wtss_datedetail", query, "date", new SimpleDateFormat("yyyy-MM-dd").format((Date)query.get("queryDate")));
    }

    public List<Map<String, Object>> getPeriodSummary(Map<String, Object> query) {
        return rows("wtss_periodsummary", query, "perattperiod", query.get("perAttPeriodId"));
    }

    public List<Map<String, Object>> getQuotaStats(Map<String, Object> query) {
        return rows("wtss_quotastats", query, "year", query.get("year"));
    }

    private List<Map<String, Object>> rows(String table, Map<String, Object> query, String field, Object value) {
        return HostDatabase.find(table, "", new QFilter[] {new QFilter("employee", "=", query.get("employeeId")),
            new QFilter(field, "=", value)});
    }
}
