/*
 * Stand-in for the wtp app's IPerAttPeriodService, answering from wtp_perattperiod.
 */
package host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class WtpApp {

    /** The employee's periods that overlap the dates, each with its id as text. */
    public List<Map<String, Object>> getPerAttPeriods(long employeeId, Date startDate, Date endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String start = format.format(startDate);
        String end = format.format(endDate);
        List<Map<String, Object>> periods = new ArrayList<>();
        for (Map<String, Object> period : HostDatabase.find("wtp_perattperiod", "",
            new QFilter[] {new QFilter("employee", "=", employeeId)})) {
            if (period.get("startdate").toString().compareTo(end) <= 0
                && period.get("enddate").toString().compareTo(start) >= 0) {
                period.put("id", period.get("id").toString());
                periods.add(period);
            }
        }
        return periods;
    }
}
