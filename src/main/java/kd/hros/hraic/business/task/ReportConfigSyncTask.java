/*
 * Scheduled job that runs the report configuration sync once per execution, logging its result and
 * elapsed time either way.
 */
package kd.hros.hraic.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hros.hraic.business.service.ReportConfigSyncService;

/**
 * 报表配置同步任务
 *
 */
public class ReportConfigSyncTask extends AbstractTask {
	private static final Log LOGGER = LogFactory.getLog(ReportConfigSyncTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		LOGGER.info("ReportConfigSyncTask begin.");
		// Taken before the try so that both the success and the error log can report the elapsed
		// time.
		long startTime = System.currentTimeMillis();
		try {
			boolean synced = ReportConfigSyncService.getInstance().doSync();
			LOGGER.info("ReportConfigSyncTask end, synced:{}, cost:{}ms", synced,
					System.currentTimeMillis() - startTime);
		} catch (Exception ex) {
			LOGGER.error("ReportConfigSyncTask error, cost:{}ms", System.currentTimeMillis() - startTime, ex);
			// Rethrown after logging so that the scheduler still sees the run as failed.
			throw ex;
		}
	}
}
