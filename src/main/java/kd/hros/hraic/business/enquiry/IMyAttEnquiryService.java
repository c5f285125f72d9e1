/*
 * The assistant's questions about the current user's own attendance, answered by
 * MyAttEnquiryService.
 */
package kd.hros.hraic.business.enquiry;

import java.util.Date;
import java.util.Map;

public interface IMyAttEnquiryService {

    String askMyDailyDetail(Date queryDetailDate);

    String askMyQuota(int year);

    Map<String, Object> askMyPeriodSummary(Date startDate, Date endDate);
}
