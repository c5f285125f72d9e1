/*
 * Rebuilds the report knowledge base used for vector search whenever the chosen embedding service
 * changes, or when no service has been saved yet. doSync pins the request language to zh_CN, then
 * picks a usable embedding service and reads its chunk size. It then loads every report id, pulls
 * report configs in batches of 1000 from a remote service, and turns each config into a text
 * summary. Only after all summaries are built does it delete the old vectors and insert new ones
 * in batches of 200, then save the model markers. triggerAsyncSync only dispatches the scheduled
 * job identified by SYNC_JOB_NUMBER; this class does not show which code that job runs.
 */
package kd.hros.hraic.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.common.embedding.EmbeddingFactory;
import kd.bos.gptas.common.embedding.service.EmbeddingService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFilterInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 报表知识库异步更新服务。
 */
public class ReportConfigSyncService {

    private static final Log LOGGER = LogFactory.getLog(ReportConfigSyncService.class);

    /**
     * Holder idiom: the JVM initializes INSTANCE lazily and only once, on the first getInstance
     * call, with no explicit locking.
     */
    private static class InstanceHolder {
        private static final ReportConfigSyncService INSTANCE = new ReportConfigSyncService();
    }

    public static ReportConfigSyncService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final HraicAppParamService appParamService = HraicAppParamService.getInstance();
    private final ReportConfigVectorService vectorService = ReportConfigVectorService.getInstance();

    /**
     * Looked up by sch_job.number in triggerAsyncSync; if no job row has this number, the trigger
     * is a logged no-op.
     */
    private static final String SYNC_JOB_NUMBER = "hraic_ReportConfigSyncTask_SKDJ_S";

    /**
     * 执行同步。
     *
     * @return true-执行了同步；false-跳过
     */
    public boolean doSync() {
        // The language is switched so that getLocaleValue and ResManager.loadKDString in the
        // summary builders produce Chinese text, keeping stored content in one language whatever
        // the caller's locale.
        RequestContext rc = RequestContext.getOrCreate();
        Lang originalLang = rc.getLang();
        rc.setLang(Lang.zh_CN);
        try {
            return doSyncInternal();
        } finally {
            // The language is restored only when one was set before; if it was null, the context
            // stays on zh_CN after the call.
            if (originalLang != null) {
                rc.setLang(originalLang);
            }
        }
    }

    /**
     * 实际执行同步逻辑
     *
     * @return true-执行，false-不执行
     */
    private boolean doSyncInternal() {
        // 1. 获取当前选中的 embeddingModelId（已保存则直接使用，未保存则找到一个填入）
        Long savedModelId = appParamService.getBaseDataParam("embeddingmodel");
        // A model found here is not persisted at this point; it is written only at step 8, after a
        // full successful sync.
        Long embeddingModelId;
        if (savedModelId != null) {
            embeddingModelId = savedModelId;
        } else {
            embeddingModelId = findAvailableEmbeddingModel();
            if (embeddingModelId == null) {
                LOGGER.info("doSync, no available embedding model, skip.");
                return false;
            }
        }

        // 2. 与上次保存的 embeddingModelId 对比，未变化时跳过；未保存过模型时强制同步
        Long lastModelId = appParamService.getBaseDataParam("embeddingmodel_last");
        // With no saved model the run always rebuilds, even if the found id equals lastModelId;
        // with a saved model it rebuilds only when the id differs, e.g. saved 5 and last 5 skips,
        // saved 5 and last 3 proceeds.
        boolean forceSync = (savedModelId == null);
        if (!forceSync && embeddingModelId.equals(lastModelId)) {
            LOGGER.info("doSync, embeddingModelId unchanged:{}, skip.", embeddingModelId);
            return false;
        }

        LOGGER.info("doSync begin, embeddingModelId:{}, lastModelId:{}, forceSync:{}",
                embeddingModelId, lastModelId, forceSync);

        // 3. 解析 embeddingConfigId 并查询 chunkToken
        Long embeddingConfigId = resolveEmbeddingConfigId(embeddingModelId);
        // 2000 is the fallback whenever the service has no embedding config, the config row is
        // missing, or its chunktoken is 0 or negative; batchsize is queried but not read.
        int chunkToken = 2000;
        if (embeddingConfigId != null) {
            DynamicObject embeddingConfig = QueryServiceHelper.queryOne(
                    "aicc_embedding_config",
                    "id,chunktoken,batchsize",
                    new QFilter[]{new QFilter("id", "=", embeddingConfigId)});
            if (embeddingConfig != null) {
                int configChunkToken = embeddingConfig.getInt("chunktoken");
                if (configChunkToken > 0) {
                    chunkToken = configChunkToken;
                }
            }
        }
        LOGGER.info("doSync, embeddingConfigId:{}, chunkToken:{}", embeddingConfigId, chunkToken);

        // 4. 查询所有 report_id
        List<Long> reportIds = queryAllReportIds();
        // An empty report table returns before any deletion, so existing vectors for the model are
        // kept.
        if (ObjectUtils.isEmpty(reportIds)) {
            LOGGER.info("doSync, no report data found, skip.");
            return false;
        }
        LOGGER.info("doSync, total report count:{}", reportIds.size());

        // 5. 分批获取报表配置
        List<Map<String, Object>> allReportConfigs = fetchReportConfigsBatch(reportIds);
        LOGGER.info("doSync, fetched report configs count:{}", allReportConfigs.size());

        // 6. 重置同步起点，删除旧数据
        appParamService.saveParam("embeddingmodel_last_id", null);
        vectorService.deleteReportData(embeddingModelId);

        // 7. 分批插入
        int insertBatchSize = 200;
        // subList gives views of allReportConfigs, so the list must not change during the loop;
        // for 450 configs the batches are 0-200, 200-400 and 400-450.
        for (int idx = 0; idx < allReportConfigs.size(); idx += insertBatchSize) {
            int end = Math.min(idx + insertBatchSize, allReportConfigs.size());
            List<Map<String, Object>> batch = allReportConfigs.subList(idx, end);
            vectorService.batchInsertReportConfigs(batch, embeddingModelId, chunkToken);
            LOGGER.info("doSync, inserted batch {}-{}", idx, end);
        }

        // 8. 更新 last 标志位（表示本次已完整同步到该模型）
        appParamService.saveParam("embeddingmodel_id", embeddingModelId);
        appParamService.saveParam("embeddingmodel_last_id", embeddingModelId);

        LOGGER.info("doSync completed, embeddingModelId:{}", embeddingModelId);
        return true;
    }

    /**
     * 触发异步同步任务。
     * 按 sch_job.number 查找调度任务，由 JobClient.dispatch 派发执行。
     */
    public void triggerAsyncSync() {
        // Every failure, including lookup and dispatch errors, is caught and logged here, so
        // callers never learn whether the job was dispatched.
        try {
            DynamicObject jobObj = QueryServiceHelper.queryOne("sch_job", "id",
                    new QFilter[]{new QFilter("number", "=", SYNC_JOB_NUMBER)});
            if (jobObj == null) {
                LOGGER.info("triggerAsyncSync, job not found:{}, skip.", SYNC_JOB_NUMBER);
                return;
            }
            // The job's primary key is passed as a string to the schedule DAO, which loads the
            // full JobInfo that JobClient.dispatch needs.
            JobInfo jobInfo = ScheduleService.getInstance().getObjectFactory().getJobDao()
                    .get(String.valueOf(jobObj.getPkValue()));
            if (jobInfo == null) {
                LOGGER.info("triggerAsyncSync, jobInfo load failed:{}, skip.", SYNC_JOB_NUMBER);
                return;
            }
            JobClient.dispatch(jobInfo);
            LOGGER.info("triggerAsyncSync, dispatched job:{}.", SYNC_JOB_NUMBER);
        } catch (Exception ex) {
            LOGGER.error("triggerAsyncSync failed.", ex);
        }
    }

    /**
     * 解析 embeddingModelId。
     * <p>
     * 1. 优先使用应用参数中已保存的 embeddingModelId；
     * 2. 未保存则查找可用的向量化模型；
     * 3. 将找到的 serviceId 保存到应用参数并返回。
     */
    public Long resolveEmbeddingModel() {
        // Unlike doSyncInternal, this path saves the found id at once, so a later doSync sees a
        // saved model and no longer forces a sync.
        Long embeddingModelId = appParamService.getBaseDataParam("embeddingmodel");
        if (embeddingModelId != null) {
            return embeddingModelId;
        }
        Long selectedId = findAvailableEmbeddingModel();
        if (selectedId != null) {
            appParamService.saveParam("embeddingmodel_id", selectedId);
        }
        return selectedId;
    }

    /**
     * 查找可用的向量化模型。
     * <p>
     * 规则：
     * 1. 筛选 modeltype=EMBEDDING、enable=1 且存在 entryentity 明细的模型；
     * 2. 优先使用 BAIDU_EMBEDDING_BGE_LARGE_ZH；
     * 3. 若优先模型不可用（调用失败等），依次尝试其他候选模型，直到找到可用的；
     * 4. 全部不可用时返回 null。
     */
    public Long findAvailableEmbeddingModel() {
        // Only enabled services of model type EMBEDDING are queried; the entryentity.id column is
        // used below to drop services without detail rows.
        QFilter modelTypeFilter = new QFilter("modeltype", "=", "EMBEDDING");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObjectCollection configs = QueryServiceHelper.query(
                "aicc_service",
                "id,number,embeddingconfig.number,entryentity.id",
                new QFilter[]{modelTypeFilter, enableFilter});
        if (configs == null || configs.isEmpty()) {
            LOGGER.info("findAvailableEmbeddingModel, no available embedding services.");
            return null;
        }
        // 筛选有 entryentity 明细的配置
        List<DynamicObject> validConfigs = new ArrayList<>();
        for (DynamicObject config : configs) {
            // A zero entryentity.id means the row has no detail entry, and such a service is never
            // a candidate.
            if (config.getLong("entryentity.id") != 0L) {
                validConfigs.add(config);
            }
        }
        if (validConfigs.isEmpty()) {
            LOGGER.info("findAvailableEmbeddingModel, no embedding services with entryentity configured.");
            return null;
        }
        // 优先选择 BAIDU_EMBEDDING_BGE_LARGE_ZH
        DynamicObject selected = null;
        // The first service whose embedding config has the preferred number wins; otherwise the
        // first valid row in query order is taken.
        for (DynamicObject config : validConfigs) {
            if ("BAIDU_EMBEDDING_BGE_LARGE_ZH".equals(config.getString("embeddingconfig.number"))) {
                selected = config;
                break;
            }
        }
        if (selected == null) {
            selected = validConfigs.get(0);
        }
        // 验证优选模型是否可用（尝试 embedding 调用），不可用则依次尝试其他候选
        Long selectedId = selected.getLong("id");
        // Each check makes a real embedding call, so a failing preferred model costs one call per
        // extra candidate until one succeeds.
        if (!isEmbeddingModelUsable(selectedId)) {
            LOGGER.info("findAvailableEmbeddingModel, preferred model {} not usable, try others.",
                    selected.getString("number"));
            selectedId = null;
            for (DynamicObject config : validConfigs) {
                // Identity comparison skips the same row object already tested as the preferred
                // choice.
                if (config == selected) {
                    continue;
                }
                Long candidateId = config.getLong("id");
                if (isEmbeddingModelUsable(candidateId)) {
                    selectedId = candidateId;
                    LOGGER.info("findAvailableEmbeddingModel, fallback to serviceId:{}, number:{}",
                            selectedId, config.getString("number"));
                    break;
                }
            }
            if (selectedId == null) {
                LOGGER.info("findAvailableEmbeddingModel, no usable embedding model found.");
                return null;
            }
        } else {
            LOGGER.info("findAvailableEmbeddingModel, selected serviceId:{}, number:{}",
                    selectedId, selected.getString("number"));
            return selectedId;
        }
        // Reached only through the fallback path, with selectedId set to the first usable
        // candidate.
        return selectedId;
    }

    /**
     * 检测 embedding 模型是否可用（调用一次 embed 看是否正常返回）。
     *
     * @param embeddingModelId 模型 ID
     * @return true-可用；false-不可用
     */
    private boolean isEmbeddingModelUsable(Long embeddingModelId) {
        try {
            EmbeddingService service = EmbeddingFactory.create(new DynamicEmbeddingModel(embeddingModelId));
            // Any exception, whether from building the service or from the embed call, counts as
            // unusable; the returned vector is ignored.
            service.embed("test");
            return true;
        } catch (Exception ex) {
            LOGGER.info("isEmbeddingModelUsable, modelId:{} not usable, error:{}", embeddingModelId, ex.getMessage());
            return false;
        }
    }

    /**
     * 根据 embeddingModelId（即 aicc_service.id）解析 embeddingConfigId。
     *
     * @param embeddingModelId 模型 ID
     * @return embeddingConfigId，未找到时返回 null
     */
    public Long resolveEmbeddingConfigId(Long embeddingModelId) {
        if (embeddingModelId == null) {
            return null;
        }
        DynamicObject serviceObj = QueryServiceHelper.queryOne(
                "aicc_service",
                "embeddingconfig.id",
                new QFilter[]{new QFilter("id", "=", embeddingModelId)});
        if (serviceObj == null) {
            LOGGER.info("resolveEmbeddingConfigId, aicc_service not found, modelId:{}", embeddingModelId);
            return null;
        }
        // getLong yields 0 when the service has no embedding config reference, and that case is
        // mapped to null so callers keep the default chunk size.
        long configId = serviceObj.getLong("embeddingconfig.id");
        return configId == 0L ? null : configId;
    }

    /**
     * 查询报表相关的所有 ID。
     *
     * @return 报表管理ID列表
     */
    private List<Long> queryAllReportIds() {
        // An empty filter array selects every row of hrptmc_reportmanage; the ids keep the query's
        // order.
        DynamicObjectCollection collection = QueryServiceHelper.query(
                "hrptmc_reportmanage", "id", new QFilter[]{});
        List<Long> ids = new ArrayList<>(collection.size());
        for (DynamicObject dy : collection) {
            ids.add(dy.getLong("id"));
        }
        return ids;
    }

    /**
     * 分批获取多个报表的完整配置信息。
     *
     * @param reportIds 报表管理ID列表
     */
    private List<Map<String, Object>> fetchReportConfigsBatch(List<Long> reportIds) {
        List<Map<String, Object>> allConfigs = new ArrayList<>(reportIds.size());
        int idx = 0;
        while (idx < reportIds.size()) {
            // Windows of up to 1000 ids per remote call; for 2500 ids the calls cover 0-1000,
            // 1000-2000 and 2000-2500.
            int end = Math.min(idx + 1000, reportIds.size());
            List<Long> batchIds = reportIds.subList(idx, end);
            try {
                Object result = DispatchServiceHelper.invokeBizService(
                        "hrmp",
                        "hrptmc",
                        "IHRPTMCWorkBenchService",
                        "getBatchReportConfig",
                        new Object[]{batchIds});

                // A result that is not a Map adds nothing and is not logged as an error, so that
                // batch is silently dropped.
                if (result instanceof Map) {
                    Map<Long, WorkBenchCfgResultInfo> resultMap = (Map<Long, WorkBenchCfgResultInfo>) result;
                    allConfigs.addAll(convertCfgResultToVectorData(resultMap));
                }
                // The logged size is the running total across all batches so far, not the size of
                // this batch.
                LOGGER.info("fetchReportConfigsBatch, batch {}-{}, result size:{}", idx, end, allConfigs.size());
                idx += 1000;
            } catch (Exception ex) {
                LOGGER.error("fetchReportConfigsBatch error, batch {}-{}", idx, end, ex);
                // One failed batch aborts the whole fetch, so doSyncInternal never reaches the
                // delete step with partial data.
                throw new RuntimeException("fetchReportConfigsBatch error", ex);
            }
        }
        return allConfigs;
    }

    /**
     * 将批量配置结果转换为向量数据列表。
     *
     * @param resultMap 批量配置结果映射
     * @return 向量数据列表
     */
    private List<Map<String, Object>> convertCfgResultToVectorData(Map<Long, WorkBenchCfgResultInfo> resultMap) {
        List<Map<String, Object>> vectorDataList = new ArrayList<>(resultMap.size());
        for (Map.Entry<Long, WorkBenchCfgResultInfo> entry : resultMap.entrySet()) {
            Long rptManageId = entry.getKey();
            WorkBenchCfgResultInfo cfgResult = entry.getValue();

            // Failed or null results are logged with their error code and skipped, so one broken
            // report does not stop the others.
            if (cfgResult == null || !cfgResult.isSuccess()) {
                LOGGER.info("convertCfgResultToVectorData, rptManageId:{} failed, errorCode:{}, message:{}",
                        rptManageId, cfgResult == null ? "null" : cfgResult.getErrorCode(),
                        cfgResult == null ? "null" : cfgResult.getMessage());
                continue;
            }

            WorkBenchConfigInfo configInfo = cfgResult.getData();
            if (configInfo == null) {
                continue;
            }

            Map<String, Object> vectorData = buildVectorData(rptManageId, configInfo);
            if (vectorData != null) {
                vectorDataList.add(vectorData);
            }
        }
        return vectorDataList;
    }

    /**
     * 构建单个报表的向量数据。
     */
    private Map<String, Object> buildVectorData(Long rptManageId, WorkBenchConfigInfo configInfo) {
        if (rptManageId == null || configInfo == null) {
            return null;
        }

        // A missing name becomes an empty string, which is stored as report_name and shown after
        // the name label in the summary.
        String reportName = configInfo.getName() == null ? "" :
                configInfo.getName().getLocaleValue();
        String content = buildContentSummary(reportName, configInfo);

        if (ObjectUtils.isEmpty(content)) {
            return null;
        }
        LOGGER.info(content);
        Map<String, Object> vectorData = new HashMap<>(8);
        // report_number holds the same manage id as report_id; no separate report number is read
        // here.
        vectorData.put("report_id", rptManageId);
        vectorData.put("report_number", rptManageId);
        vectorData.put("report_name", reportName);
        vectorData.put("content", content);
        return vectorData;
    }

    /**
     * 构建内容摘要。
     */
    private String buildContentSummary(String reportName, WorkBenchConfigInfo configInfo) {
        // Sections are appended in a fixed order: name, description, dimensions, indexes, filters,
        // fields. Each section ends with "。", and items inside a section are joined with "、".
        // Empty sections are left out.
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("报表名称：", "ReportConfigSyncService_1",
                "hros-hraic-business", new Object[0])).append(reportName).append("。");

        if (configInfo.getDescription() != null && ObjectUtils.isNotEmpty(configInfo.getDescription().getLocaleValue())) {
            sb.append(ResManager.loadKDString("描述：", "ReportConfigSyncService_2",
                    "hros-hraic-business", new Object[0])).append(configInfo.getDescription().getLocaleValue()).append("。");
        }

        if (ObjectUtils.isNotEmpty(configInfo.getDimensionList())) {
            sb.append(ResManager.loadKDString("维度：", "ReportConfigSyncService_3",
                    "hros-hraic-business", new Object[0]));
            for (int i = 0; i < configInfo.getDimensionList().size(); i++) {
                WorkBenchDimFieldInfo dim = configInfo.getDimensionList().get(i);
                if (i > 0) {
                    sb.append("、");
                }
                // When no display name is set, the raw key is used; for dimensions A and B the
                // section becomes the dimension label followed by "A、B。".
                sb.append(dim.getDimName() == null ? dim.getDimKey() : dim.getDimName().getLocaleValue());
            }
            sb.append("。");
        }

        if (ObjectUtils.isNotEmpty(configInfo.getIndexList())) {
            sb.append(ResManager.loadKDString("指标：", "ReportConfigSyncService_4",
                    "hros-hraic-business", new Object[0]));
            for (int i = 0; i < configInfo.getIndexList().size(); i++) {
                WorkBenchIdxFieldInfo idx = configInfo.getIndexList().get(i);
                if (i > 0) {
                    sb.append("、");
                }
                sb.append(idx.getIndexName() == null ? idx.getIndexKey() : idx.getIndexName().getLocaleValue());
            }
            sb.append("。");
        }

        if (ObjectUtils.isNotEmpty(configInfo.getFilter())) {
            sb.append(ResManager.loadKDString("筛选条件：", "ReportConfigSyncService_5",
                    "hros-hraic-business", new Object[0]));
            for (int i = 0; i < configInfo.getFilter().size(); i++) {
                WorkBenchFilterInfo filter = configInfo.getFilter().get(i);
                if (i > 0) {
                    sb.append("、");
                }
                sb.append(filter.getFilterName() == null ? filter.getFilterKey() : filter.getFilterName().getLocaleValue());
                // Mandatory filters get a localized marker right after their name, e.g.
                // "F1(必选)、F2。" when only F1 must be selected.
                if (filter.isFilterMustSelect()) {
                    sb.append(ResManager.loadKDString("(必选)", "ReportConfigSyncService_6",
                            "hros-hraic-business", new Object[0]));
                }
            }
            sb.append("。");
        }

        if (ObjectUtils.isNotEmpty(configInfo.getFieldList())) {
            sb.append(ResManager.loadKDString("字段：", "ReportConfigSyncService_7",
                    "hros-hraic-business", new Object[0]));
            for (int i = 0; i < configInfo.getFieldList().size(); i++) {
                WorkBenchFieldInfo field = configInfo.getFieldList().get(i);
                if (i > 0) {
                    sb.append("、");
                }
                sb.append(field.getFieldName() == null ? field.getFieldKey() : field.getFieldName().getLocaleValue());
            }
            sb.append("。");
        }

        return sb.toString();
    }

}
