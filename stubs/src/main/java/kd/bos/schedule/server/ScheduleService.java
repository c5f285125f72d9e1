/*
 * Stand-in for the host scheduler's server: its job DAO reads JobInfo from the sch_job table.
 */
package kd.bos.schedule.server;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.QueryServiceHelper;

public class ScheduleService {
    private static final ScheduleService INSTANCE = new ScheduleService();

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return new ObjectFactory();
    }

    public static class ObjectFactory {
        public JobDao getJobDao() {
            return new JobDao();
        }
    }

    public static class JobDao {
        /** The job of that id, or null when sch_job has none. */
        public JobInfo get(String id) {
            DynamicObject job = QueryServiceHelper.queryOne("sch_job", "id,number,taskclassname",
                new QFilter[] {new QFilter("id", "=", id)});
            return job == null ? null
                : new JobInfo(job.getString("number"), job.getString("taskclassname"));
        }
    }
}
