/*
 * Asks the three attendance questions as user 2001 and parses each JSON text answer to check
 * fields by key. The other cases cover the empty answers for a user with no person link, for quota
 * year 0 and for dates in no attendance period.
 */
package kd.hros.hraic.business.enquiry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.HostDatabase;
import kd.bos.context.RequestContext;
import kd.hros.hraic.HostTest;

class MyAttEnquiryServiceTest extends HostTest {
    private final IMyAttEnquiryService enquiry = new MyAttEnquiryService();

    private static Date date(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    @Test
    void dailyDetailIsTheLoggedInEmployeesDay() throws ParseException {
        JSONArray rows = JSON.parseArray(enquiry.askMyDailyDetail(date("2026-12-02")));
        assertEquals(1, rows.size());
        assertEquals("09:14", rows.getJSONObject(0).getString("signin"));
        // The flattened key employee.id shows the row belongs to employee 3001, the one linked to
        // user 2001.
        assertEquals(3001, rows.getJSONObject(0).getIntValue("employee.id"));
    }

    @Test
    void userWithoutPersonLinkAsksWithNoEmployee() throws ParseException {
        // User 2002 has no person link, so there is no employee to ask about and the answer is the
        // text of an empty JSON array, not null or an error.
        RequestContext.get().setCurrUserId(2002L);
        assertEquals("[]", enquiry.askMyDailyDetail(date("2026-12-01")));
    }

    @Test
    void quotaOfTheYear() {
        JSONArray rows = JSON.parseArray(enquiry.askMyQuota(2026));
        assertEquals(2, rows.size());
        assertEquals("年假", rows.getJSONObject(0).getString("quotatype"));
        assertEquals(7, rows.getJSONObject(0).getIntValue("remaining"));
    }

    @Test
    void quotaOfYearZeroAsksNothing() {
        // A year-0 quota row is added first, so the empty answer shows that year 0 is not looked
        // up at all, not merely that no row matches.
        Map<String, Object> quota = JSON.parseObject("{\"id\": 9, \"employee.id\": 3001, \"year\": 0}");
        HostDatabase.rows("wtss_quotastats").add(quota);
        assertEquals("[]", enquiry.askMyQuota(0));
    }

    @Test
    void periodSummaryOfTheFirstPeriodOfTheDates() throws ParseException {
        // The summary comes from the first attendance period of the dates, period 6011, whose id
        // is compared as text, with one data item of value 20.
        Map<String, Object> summary = enquiry.askMyPeriodSummary(date("2026-11-20"), date("2026-12-20"));
        assertEquals("6011", ((Map<?, ?>)summary.get("attPeriod")).get("id"));
        List<?> data = (List<?>)summary.get("data");
        assertEquals(1, data.size());
        assertEquals(20, ((Map<?, ?>)data.get(0)).get("value"));
    }

    @Test
    void periodSummaryWithoutDateOrPeriod() throws ParseException {
        // The two empty shapes differ: a null start date gives an empty map, while dates in no
        // period give a map with an empty data list and no attPeriod key.
        assertTrue(enquiry.askMyPeriodSummary(null, date("2026-12-20")).isEmpty());
        Map<String, Object> summary = enquiry.askMyPeriodSummary(date("2025-01-01"), date("2025-01-31"));
        assertFalse(summary.containsKey("attPeriod"));
        assertEquals(0, ((List<?>)summary.get("data")).size());
    }
}
