/*
 * Stand-in for the host scheduler's dispatcher: creates the task class that the job names and runs
 * it at once on the caller's thread and request context.
 */
package kd.bos.schedule.executor;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.JobInfo;

public class JobClient {

    public static void dispatch(JobInfo jobInfo) {
        AbstractTask task;
        try {
            task = (AbstractTask)Class.forName(jobInfo.getTaskClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new KDException("cannot create task of job " + jobInfo.getNumber(), ex);
        }
        task.execute(RequestContext.getOrCreate(), new HashMap<>());
    }
}
