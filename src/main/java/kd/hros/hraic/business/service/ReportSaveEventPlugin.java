/*
 * Refreshes report definition vectors after a save event. Each business key is read as a report
 * id, its current workbench config is fetched through a remote service, and the whole config is
 * serialized to JSON as the text to embed. That text goes to
 * ReportConfigVectorService.upsertSingleReport. The embedding model comes from
 * ReportConfigSyncService, and without one the event is skipped. The chunk token limit is read
 * once per event, before the loop.
 */
package kd.hros.hraic.business.service;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 报表定义保存事件插件.
 * <p>
 * 触发单条报表配置向量数据的增量更新.
 * 流程：BEC 事件 → 提取 reportId → 调用 IHRPTMCWorkBenchService.getWorkBenchConfigInfo 获取最新配置
 * → 序列化为 JSON 构建 content → 调用 ReportConfigVectorService 的 upsertSingleReport 增量写入向量库.
 * </p>
 */
public class ReportSaveEventPlugin implements IEventServicePlugin {

    private static final Log LOGGER = LogFactory.getLog(ReportSaveEventPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        EntityEvent entityEvent = (EntityEvent) evt;

        List<String> businessKeys = entityEvent.getBusinesskeys();
        LOGGER.info("ReportSaveEventPlugin begin, businessKeys:{}", businessKeys);

        Long embeddingModelId = ReportConfigSyncService.getInstance().resolveEmbeddingModel();
        if (embeddingModelId == null) {
            LOGGER.info("ReportSaveEventPlugin, no embedding model configured, skip.");
            return IEventServicePlugin.super.handleEvent(evt);
        }

        // 获取 chunk token 配置
        int chunkToken = 2000;
        Long embeddingConfigId = ReportConfigSyncService.getInstance().resolveEmbeddingConfigId(embeddingModelId);
        if (embeddingConfigId != null) {
            DynamicObject embeddingConfig = QueryServiceHelper.queryOne(
                    "aicc_embedding_config", "chunktoken",
                    new QFilter[]{new QFilter("id", "=", embeddingConfigId)});
            if (embeddingConfig != null && embeddingConfig.getInt("chunktoken") > 0) {
                chunkToken = embeddingConfig.getInt("chunktoken");
            }
        }

        ReportConfigVectorService vectorService = ReportConfigVectorService.getInstance();

        // Keys run in order and the first failure throws, so reports before it stay updated and
        // those after it are not processed.
        for (String businessKey : businessKeys) {
            try {
                // businessKey 即为 report id
                long reportId = Long.parseLong(businessKey);

                // 1. 获取最新的报表配置
                WorkBenchConfigInfo configInfo = fetchSingleReportConfig(reportId);
                // A report the remote service cannot return is skipped, which leaves its old
                // vector in place.
                if (configInfo == null) {
                    LOGGER.info("ReportSaveEventPlugin, configInfo is null for reportId:{}", reportId);
                    continue;
                }

                // 2. 构建一条向量数据
                Map<String, Object> vectorData = buildVectorData(reportId, configInfo);
                if (vectorData == null) {
                    continue;
                }

                // 3. 调用 ReportConfigVectorService 的 upsert 逻辑增量写入向量库
                vectorService.upsertSingleReport(vectorData, embeddingModelId, chunkToken);
                LOGGER.info("ReportSaveEventPlugin, upserted reportId:{}", reportId);
            } catch (Exception ex) {
                LOGGER.error("ReportSaveEventPlugin error, businessKey:{}", businessKey, ex);
                throw new RuntimeException("ReportSaveEventPlugin error", ex);
            }
        }

        return IEventServicePlugin.super.handleEvent(evt);
    }

    /**
     * 通过 DispatchServiceHelper.invokeBizService 获取单条报表配置.
     *
     * @param reportId 报表定义ID
     * @return 配置结果，获取失败时返回 null
     */
    private WorkBenchConfigInfo fetchSingleReportConfig(long reportId) {
        // The second argument is passed as 0L; any result that is not a WorkBenchCfgResultInfo,
        // null included, yields null.
        Object result = DispatchServiceHelper.invokeBizService(
                "hrmp", "hrptmc", "IHRPTMCWorkBenchService",
                "getWorkBenchConfigInfo", new Object[]{reportId, 0L});
        if (result instanceof WorkBenchCfgResultInfo) {
            WorkBenchCfgResultInfo cfgResult = (WorkBenchCfgResultInfo) result;
            if (cfgResult.isSuccess()) {
                return cfgResult.getData();
            }
            // On failure the error code and message are only logged.
            LOGGER.info("fetchSingleReportConfig failed, reportId:{}, errorCode:{}, message:{}",
                    reportId, cfgResult.getErrorCode(), cfgResult.getMessage());
        }
        return null;
    }

    /**
     * 将单条报表配置构建为向量数据，content 为配置的 JSON 序列化结果.
     *
     * @param reportId   报表定义ID
     * @param configInfo 报表配置对象
     * @return Map 格式的 vectorData，含 report_id、report_number、report_name、content
     */
    private Map<String, Object> buildVectorData(long reportId, WorkBenchConfigInfo configInfo) {
        // A missing name becomes an empty string, which buildChunk still accepts.
        String reportName = configInfo.getName() == null ? "" : configInfo.getName().getLocaleValue();
        // The entire config object is serialized, so its JSON length decides how much the
        // character cap cuts off.
        String content = JSON.toJSONString(configInfo);
        if (ObjectUtils.isEmpty(content)) {
            return null;
        }

        Map<String, Object> vectorData = new HashMap<>(8);
        vectorData.put("report_id", reportId);
        // report_number repeats the report id; buildChunk does not read this key.
        vectorData.put("report_number", reportId);
        vectorData.put("report_name", reportName);
        // The upsert reads report_id and content from this map; a report id of 0 makes it skip the
        // report without deleting anything.
        vectorData.put("content", content);
        return vectorData;
    }
}
