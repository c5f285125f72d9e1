/*
 * Removes the vectors of report definitions named in a delete event. It resolves the embedding
 * model through ReportConfigSyncService, does nothing when none is configured, and otherwise
 * deletes each business key as a report id.
 */
package kd.hros.hraic.business.service;

import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 报表定义删除事件插件.
 * <p>
 * 处理删除事件，删除对应报表定义的向量数据.
 * </p>
 */
public class ReportDeleteEventPlugin implements IEventServicePlugin {

    private static final Log LOGGER = LogFactory.getLog(ReportDeleteEventPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        EntityEvent entityEvent = (EntityEvent) evt;

        List<String> businessKeys = entityEvent.getBusinesskeys();
        LOGGER.info("ReportDeleteEventPlugin begin, businessKeys:{}", businessKeys);

        Long embeddingModelId = ReportConfigSyncService.getInstance().resolveEmbeddingModel();
        if (embeddingModelId == null) {
            LOGGER.info("ReportDeleteEventPlugin, no embedding model configured, skip.");
            return IEventServicePlugin.super.handleEvent(evt);
        }

        ReportConfigVectorService vectorService = ReportConfigVectorService.getInstance();

        // Keys are handled in order; a non-numeric key throws here and aborts the remaining keys,
        // while store failures are already swallowed inside deleteByReportId.
        for (String businessKey : businessKeys) {
            try {
                long reportId = Long.parseLong(businessKey);
                vectorService.deleteByReportId(reportId, embeddingModelId);
                LOGGER.info("ReportDeleteEventPlugin, deleted reportId:{}", reportId);
            } catch (Exception ex) {
                LOGGER.error("ReportDeleteEventPlugin error, businessKey:{}", businessKey, ex);
                throw new RuntimeException("ReportDeleteEventPlugin error", ex);
            }
        }

        // Both exits return the interface's default result.
        return IEventServicePlugin.super.handleEvent(evt);
    }
}
