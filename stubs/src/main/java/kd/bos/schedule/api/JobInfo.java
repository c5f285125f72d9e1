/*
 * Stand-in for the host scheduler's job: a row of sch_job.
 */
package kd.bos.schedule.api;

public class JobInfo {
    private final String number;
    private final String taskClassName;

    public JobInfo(String number, String taskClassName) {
        this.number = number;
        this.taskClassName = taskClassName;
    }

    public String getNumber() {
        return number;
    }

    public String getTaskClassName() {
        return taskClassName;
    }
}
