/*
 * Keeps report definitions in the vector collection hraic_report_config and searches them by
 * meaning. Each report config map becomes a Chunk keyed by its report_id. Its content is cut to
 * half the chunk token limit, embedded with retries on transient errors, and all vectors are
 * written in one batch that falls back to one-by-one writes. Upsert is a delete by id followed by
 * a one-element batch insert, and search embeds the query and asks the store for the top K hits.
 * Every public method builds fresh embedding and store services from the given model id, so the
 * instance holds no state between calls.
 */
package kd.hros.hraic.business.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.embedding.EmbeddingFactory;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.gptas.common.embedding.service.EmbeddingService;
import kd.bos.gptas.common.vectordb.VectorStoreFactory;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.model.VectorQuery;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.Pair;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 报表定义向量检索服务.
 * <p>
 * 使用独立 collection: hraic_report_config
 * 向量实体主键为 reportId.
 * </p>
 */
public class ReportConfigVectorService {

    private static final Log LOGGER = LogFactory.getLog(ReportConfigVectorService.class);

    /**
     * The JVM initializes this holder, and so creates the single instance, only on the first
     * getInstance call, which makes the lazy singleton thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final ReportConfigVectorService INSTANCE = new ReportConfigVectorService();
    }

    public static ReportConfigVectorService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every call creates a new model wrapper, so the embedding and store services below are never
     * cached between calls.
     */
    private DynamicEmbeddingModel getDynamicModel(Long embeddingModelId) {
        return new DynamicEmbeddingModel(embeddingModelId);
    }

    /**
     * Protected, so a subclass can override how services are obtained for a model id.
     */
    protected EmbeddingService getEmbeddingService(Long embeddingModelId) {
        return EmbeddingFactory.create(getDynamicModel(embeddingModelId));
    }

    protected VectorStoreService getVectorStore(Long embeddingModelId) {
        return VectorStoreFactory.create(getDynamicModel(embeddingModelId));
    }

    /**
     * 删除报表定义向量 collection 下的所有数据.
     *
     * @param embeddingModelId 嵌入模型ID
     */
    public void deleteReportData(Long embeddingModelId) {
        // Any failure, including one while creating the store, is only logged at info level and
        // never reaches the caller.
        try {
            VectorStoreService vectorStore = getVectorStore(embeddingModelId);
            vectorStore.deleteAll("hraic_report_config");
            LOGGER.info("deleteReportData done.");
        } catch (Exception ex) {
            LOGGER.info("deleteReportData failed, msg:{}", ex.getMessage());
        }
    }

    /**
     * 批量 Embedding 入库（已包含截断策略）.
     * <p>
     * 写入模式：所有 chunk 收集后统一调用 doBatchStore 入库，全部失败时改为逐条 store.
     * 截断策略：content 超过 maxCharLen 时截断，防止超模型token上限.
     * </p>
     *
     * @param reportConfigs    报表配置数据列表
     * @param embeddingModelId 嵌入模型ID
     * @param chunkToken       chunk token 数限制
     */
    public void batchInsertReportConfigs(List<Map<String, Object>> reportConfigs,
                                         Long embeddingModelId, int chunkToken) {
        // Null or empty input returns before any embedding or store service is created.
        if (ObjectUtils.isEmpty(reportConfigs)) {
            LOGGER.info("batchInsertReportConfigs, reportConfigs is empty.");
            return;
        }

        List<Chunk> chunks = new ArrayList<>(reportConfigs.size());
        for (Map<String, Object> config : reportConfigs) {
            Chunk chunk = buildChunk(config);
            // Configs without a report id or content give null and are dropped without a log
            // entry, so the stored count can be lower than the input size.
            if (chunk != null) {
                chunks.add(chunk);
            }
        }
        // If every config was dropped, nothing is embedded; this also guarantees the later get(0)
        // calls run on a non-empty list.
        if (ObjectUtils.isEmpty(chunks)) {
            return;
        }

        EmbeddingService embeddingService = getEmbeddingService(embeddingModelId);
        VectorStoreService vectorStore = getVectorStore(embeddingModelId);

        // The character cap is half the token limit by integer division: with 2000 tokens, content
        // longer than 1000 characters keeps only its first 1000, while a limit of 0 or 1 gives a
        // cap of 0 and cuts every content to an empty string.
        int maxCharLen = chunkToken / 2;

        // 收集所有 VectorChunk
        List<VectorChunk> allVectorChunks = new ArrayList<>(chunks.size());
        for (int i = 0; i < chunks.size(); i++) {
            Chunk chunk = chunks.get(i);
            String content = chunk.getContent();
            // 字符截断，防止超 token 上限
            int originalLen = content.length();
            boolean truncated = content.length() > maxCharLen;
            if (truncated) {
                content = content.substring(0, maxCharLen);
            }

            // The log line carries the full text that is embedded, after truncation.
            LOGGER.info("embed[{}] reportId:{}, reportName:{}, originalLen:{}, truncated:{}, maxCharLen:{}, embeddingContent:{}",
                    i, chunk.getKnowledgeId(), chunk.getKnowledgeName(),
                    originalLen, truncated, maxCharLen, content);

            // Embedding runs one chunk at a time in list order; a non-retryable error, or three
            // failed attempts, throws and stops the whole insert before anything is stored.
            EmbeddingVector vector = embedWithRetry(embeddingService, content, 3);
            VectorChunk vc = VectorChunk.asVector(chunk, vector.getVector());
            allVectorChunks.add(vc);

            // Progress is logged every 50 chunks, e.g. after the 50th and the 100th.
            if ((i + 1) % 50 == 0) {
                LOGGER.info("batchInsertReportConfigs, embedded {}/{}", i + 1, chunks.size());
            }
        }

        LOGGER.info("batchInsertReportConfigs, embedding done, total:{}", chunks.size());

        // 单次 doBatchStore 写入全部数据
        LOGGER.info("batchInsertReportConfigs, start doBatchStore, collection:{}, count:{}, vectorDim:{}",
                "hraic_report_config",
                allVectorChunks.size(),
                allVectorChunks.get(0).getVector() == null ? 0 : allVectorChunks.get(0).getVector().size());

        // The pair's value is the list of chunks the store reports as not written; only its size
        // is used below.
        Pair<List<VectorChunk>, List<VectorChunk>> result = vectorStore.doBatchStore(allVectorChunks);
        List<VectorChunk> failedList = result.getValue();
        if (!failedList.isEmpty()) {
            // The one-by-one fallback runs only when every chunk failed; a partial failure is just
            // logged further down and its failed chunks are not retried.
            if (failedList.size() == allVectorChunks.size()) {
                // 全部失败：先试入一条定位问题，成功则逐条入库
                LOGGER.info("batchInsertReportConfigs, doBatchStore all failed, try single store to get error detail.");
                try {
                    // The first chunk is a probe: if it throws, the catch reports its error; if it
                    // succeeds, the loop continues from index 1 so it is not written twice.
                    vectorStore.store(allVectorChunks.get(0));
                    LOGGER.info("batchInsertReportConfigs, single store success, fallback to one-by-one store.");
                    for (int i = 1; i < allVectorChunks.size(); i++) {
                        // A throw here also lands in the catch, leaving the earlier chunks stored
                        // and reporting this chunk's error as singleStoreError.
                        vectorStore.store(allVectorChunks.get(i));
                        if ((i + 1) % 50 == 0) {
                            LOGGER.info("batchInsertReportConfigs, stored {}/{}", i + 1, allVectorChunks.size());
                        }
                    }
                    LOGGER.info("batchInsertReportConfigs done (one-by-one), total:{}", allVectorChunks.size());
                    return;
                } catch (Exception ex) {
                    // 单条 store 也失败，抛出显式异常，禁止 silent fail
                    int vectorDimension = allVectorChunks.get(0).getVector() == null ? 0
                            : allVectorChunks.get(0).getVector().size();
                    String errorMsg = ex.getMessage() == null ? "" : ex.getMessage();
                    String detail = "collection:hraic_report_config"
                            + ", vectorDimension:" + vectorDimension
                            + ", failedCount:" + failedList.size()
                            + ", totalCount:" + allVectorChunks.size()
                            + ", singleStoreError:" + errorMsg;
                    LOGGER.error("batchInsertReportConfigs store failed, {}", detail, ex);
                    // Unlike the delete methods, this failure is rethrown to the caller, with the
                    // collection, vector size and counts in the message.
                    throw new RuntimeException("batchInsertReportConfigs all failed, " + detail, ex);
                }
            }
            // 部分成功，记录失败信息
            int vectorDimension = allVectorChunks.get(0).getVector() == null ? 0
                    : allVectorChunks.get(0).getVector().size();
            LOGGER.info("batchInsertReportConfigs partial failed, collection:{}, vectorDim:{}, failedCount:{}, totalCount:{}",
                    "hraic_report_config", vectorDimension,
                    failedList.size(), allVectorChunks.size());
        }
        // Success is total minus failed, e.g. 120 chunks with 5 failed logs success:115.
        LOGGER.info("batchInsertReportConfigs done, total:{}, success:{}",
                allVectorChunks.size(), allVectorChunks.size() - failedList.size());
    }

    /**
     * 根据报表定义ID删除向量数据.
     *
     * @param reportId         报表定义ID
     * @param embeddingModelId 嵌入模型ID
     */
    public void deleteByReportId(long reportId, Long embeddingModelId) {
        try {
            VectorStoreService vectorStore = getVectorStore(embeddingModelId);
            // The report id is the only key deleted, matching the id buildChunk gives each chunk;
            // failures are only logged.
            vectorStore.delete("hraic_report_config", Collections.singletonList(reportId));
            LOGGER.info("deleteByReportId, reportId:{}", reportId);
        } catch (Exception ex) {
            LOGGER.info("deleteByReportId failed, reportId:{}, msg:{}", reportId, ex.getMessage());
        }
    }

    /**
     * 单条报表配置 upsert（用于增量更新）.
     * <p>
     * 先删后写策略：删除该 reportId 的旧向量数据，
     * 然后单条 embed 并写入.
     * </p>
     *
     * @param reportConfig     报表配置数据（Map 格式，含 content）
     * @param embeddingModelId 嵌入模型ID
     * @param chunkToken       chunk token 数限制
     */
    public void upsertSingleReport(Map<String, Object> reportConfig,
                                   Long embeddingModelId, int chunkToken) {
        if (ObjectUtils.isEmpty(reportConfig)) {
            return;
        }
        long reportId = ObjectUtils.getLongValOfObject(reportConfig.get("report_id"));
        // A report_id that reads as 0 is treated as missing, the same rule buildChunk applies.
        if (reportId == 0L) {
            LOGGER.info("upsertSingleReport, reportId is empty, skip.");
            return;
        }

        // 先删后写：删除旧数据
        deleteByReportId(reportId, embeddingModelId);

        // 单条写入
        batchInsertReportConfigs(Collections.singletonList(reportConfig), embeddingModelId, chunkToken);
        LOGGER.info("upsertSingleReport, reportId:{}", reportId);
    }

    /**
     * 向量检索报表定义.
     *
     * @param query            用户 query
     * @param embeddingModelId 嵌入模型ID
     * @param topK             返回条数
     * @return 检索结果列表，collection 不存在时返回 null
     */
    public List<VectorResult> searchReportConfigs(String query,
                                                   Long embeddingModelId, int topK) {
        LOGGER.info("searchReportConfigs, query:{}, topK:{}", query, topK);
        EmbeddingService embeddingService = getEmbeddingService(embeddingModelId);
        VectorStoreService vectorStore = getVectorStore(embeddingModelId);

        // The query is embedded once, without retry and outside the try, so embedding errors reach
        // the caller unchanged.
        EmbeddingVector queryVector = embeddingService.embed(query);
        LOGGER.info("searchReportConfigs, queryVectorDim:{}",
                queryVector.getVector() == null ? 0 : queryVector.getVector().size());

        VectorQuery vectorQuery = new VectorQuery();
        // The search is limited to the report collection, and the raw query text is sent along
        // with its vector.
        vectorQuery.setRepositoryIds(Collections.singletonList("hraic_report_config"));
        vectorQuery.setQueryVector(queryVector.getVector());
        vectorQuery.setQueryText(query);
        vectorQuery.setTopK(topK);

        try {
            List<VectorResult> results = vectorStore.search(vectorQuery);
            // A null result from the store is passed through as null.
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    VectorResult vr = results.get(i);
                    Chunk c = vr.getChunk();
                    LOGGER.info("searchResult[{}] rank:{}, score:{}, knowledgeId:{}, knowledgeName:{}, contentLen:{}",
                            i, vr.getRank(), vr.getScore(),
                            c != null ? c.getKnowledgeId() : null,
                            c != null ? c.getKnowledgeName() : null,
                            c != null && c.getContent() != null ? c.getContent().length() : 0);
                }
            }
            return results;
        } catch (Exception ex) {
            String msg = ex.getMessage() == null ? "" : ex.getMessage();
            // A missing collection is recognized only by these message fragments and returns null,
            // so callers can tell it apart from an empty hit list; any other error is rethrown.
            if (msg.contains("CollectionNotExists") || msg.contains("can't find collection")) {
                LOGGER.error("searchReportConfigs, collection not exists, return null for auto-sync.", ex);
                return null;
            }
            throw ex;
        }
    }

    // ---------- 内部方法 ----------

    /**
     * 构建 Chunk 对象.
     * <p>
     * 使用 report_id 作为 id、knowledgeId 和 groupId；reportId 为 0 或 content 为空时返回 null.
     * </p>
     */
    private Chunk buildChunk(Map<String, Object> config) {
        long reportId = ObjectUtils.getLongValOfObject(config.get("report_id"));
        String reportName = ObjectUtils.getStringValOfObject(config.get("report_name"));
        String content = ObjectUtils.getStringValOfObject(config.get("content"));

        if (reportId == 0L || ObjectUtils.isEmpty(content)) {
            return null;
        }

        Chunk chunk = new Chunk();
        // The report id serves as chunk id, knowledge id and group id, and the collection name
        // serves as entity id.
        chunk.setId(reportId);
        chunk.setEntityId("hraic_report_config");
        chunk.setKnowledgeId(reportId);
        chunk.setKnowledgeName(reportName);
        chunk.setContent(content);
        chunk.setGroupId(reportId);
        return chunk;
    }

    /**
     * 带重试的 embed，应对 502/503/timeout 等临时故障.
     */
    private EmbeddingVector embedWithRetry(EmbeddingService embeddingService,
                                           String content, int maxRetries) {
        int attempt = 0;
        Exception lastEx = null;
        while (attempt < maxRetries) {
            attempt++;
            try {
                return embeddingService.embed(content);
            } catch (Exception ex) {
                lastEx = ex;
                String msg = ex.getMessage() == null ? "" : ex.getMessage();
                // 仅对 502/503/timeout 等临时错误重试，模型不存在等错误不重试
                boolean retryable = (msg.contains("502") || msg.contains("503") || msg.contains("timeout") || msg.contains("Timeout"))
                        && !msg.contains("model_not_found") && !msg.contains("Model not found");
                if (!retryable) {
                    throw ex;
                }
                LOGGER.info("embedWithRetry, attempt {}/{} failed: {}", attempt, maxRetries, msg);
                // The wait grows linearly: with three attempts it sleeps 2 s after the first, 4 s
                // after the second and not at all after the last.
                if (attempt < maxRetries) {
                    try {
                        Thread.sleep(2000L * attempt);
                    } catch (InterruptedException ie) {
                        // On interrupt the flag is restored and the loop ends, falling through to
                        // the exception below with the last embedding error as its cause.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        // Reached only when all attempts hit retryable errors or the wait was interrupted.
        throw new RuntimeException("embedWithRetry failed after " + maxRetries + " attempts", lastEx);
    }
}
