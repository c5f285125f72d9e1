/*
 * The query of one attendance question: who asks, and the day, year or period asked about.
 */
package kd.hros.hraic.inquiry.wtc.dto;

import java.util.Date;

/**
 * Plain get/set holder with no checks, so any field left unset reads as Java's default: 0 for the
 * user id and quota year, null for the rest.
 */
public class MyAttAndLeaveStatsQuery {
    private long userId;
    /**
     * Boxed, unlike the primitive userId, so an employee not yet resolved stays null instead of
     * reading as employee 0.
     */
    private Long employeeId;
    private Date queryDetailDate;
    /**
     * Primitive, so a query with no year set carries year 0.
     */
    private int queryQuotaYear;
    private String queryPeriodId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Date getQueryDetailDate() {
        return queryDetailDate;
    }

    public void setQueryDetailDate(Date queryDetailDate) {
        this.queryDetailDate = queryDetailDate;
    }

    public int getQueryQuotaYear() {
        return queryQuotaYear;
    }

    public void setQueryQuotaYear(int queryQuotaYear) {
        this.queryQuotaYear = queryQuotaYear;
    }

    public String getQueryPeriodId() {
        return queryPeriodId;
    }

    public void setQueryPeriodId(String queryPeriodId) {
        this.queryPeriodId = queryPeriodId;
    }
}
