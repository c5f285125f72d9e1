/*
 * Stand-in for the host scheduler's job: a row of sch_job.
 */
package kd.bos.schedule.api;

public class JobInfo {
    private final String id;
    private final String number;
    private final String taskClassName;

    public JobInfo(String id, String number, String taskClassName) {
        this.id = id;
        this.number = number;
        this.taskClassName = taskClassName;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getTaskClassName() {
        return taskClassName;
    }
}
