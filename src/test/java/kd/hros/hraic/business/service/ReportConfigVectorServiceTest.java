/*
 * Stores and searches report vectors. Search ranks hits by score, and a missing collection gives
 * null. Embedding is retried after an unavailable error but not after a missing model. A failed
 * batch store falls back to storing chunks one by one, and when that fails too a detailed error is
 * raised. Two cases subclass the service and override its embedding or store factory to inject
 * these failures.
 */
package kd.hros.hraic.business.service;

import static kd.hros.hraic.business.service.ReportConfigSyncServiceTest.vectors;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.gptas.common.embedding.service.EmbeddingService;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.util.Pair;
import kd.hros.hraic.HostTest;

class ReportConfigVectorServiceTest extends HostTest {

    /**
     * Builds one map per id, in the given order, with report_id, report_name and content keys.
     */
    private static List<Map<String, Object>> configs(long... reportIds) {
        List<Map<String, Object>> configs = new ArrayList<>();
        for (long reportId : reportIds) {
            Map<String, Object> config = new HashMap<>();
            config.put("report_id", reportId);
            config.put("report_name", "报表" + reportId);
            config.put("content", "报表名称：报表" + reportId + "。");
            configs.add(config);
        }
        return configs;
    }

    @Test
    void searchRanksTheClosestReportsFirst() {
        ReportConfigSyncService.getInstance().doSync();

        // At most 2 hits come back, ranked from 1 in descending score.
        List<VectorResult> hits = ReportConfigVectorService.getInstance().searchReportConfigs("本月员工迟到和缺卡的记录", 7002L, 2);

        assertEquals(2, hits.size());
        assertEquals("考勤异常明细表", hits.get(0).getChunk().getKnowledgeName());
        assertEquals(1, hits.get(0).getRank());
        assertEquals(2, hits.get(1).getRank());
        assertTrue(hits.get(0).getScore() > hits.get(1).getScore());
    }

    @Test
    void searchOfMissingCollectionGivesNull() {
        // No sync ran, so the collection does not exist and the search gives null rather than an
        // empty list.
        assertNull(ReportConfigVectorService.getInstance().searchReportConfigs("请假", 7002L, 3));
    }

    @Test
    void embeddingRetriesUnavailableAndStopsOnMissingModel() {
        int[] calls = new int[1];
        ReportConfigVectorService service = new ReportConfigVectorService() {
            @Override
            protected EmbeddingService getEmbeddingService(Long embeddingModelId) {
                return new EmbeddingService(new DynamicEmbeddingModel(embeddingModelId)) {
                    @Override
                    public EmbeddingVector embed(String text) {
                        // The first embed call fails with a 503-style error. The count of 2
                        // afterwards shows the insert tried again, and that attempt stored the
                        // vector.
                        if (++calls[0] == 1) {
                            throw new IllegalStateException("HTTP 503 from embedding endpoint");
                        }
                        return super.embed(text);
                    }
                };
            }
        };
        service.batchInsertReportConfigs(configs(1L), 7002L, 2000);
        assertEquals(2, calls[0]);
        assertEquals(1, vectors().size());

        // Setting the counter to 1 skips the injected failure, so the single call counted goes to
        // model 7999, which fails with model_not_found and is not retried.
        calls[0] = 1;
        RuntimeException ex = assertThrows(RuntimeException.class,
            () -> service.batchInsertReportConfigs(configs(2L), 7999L, 2000));
        assertTrue(ex.getMessage().contains("model_not_found"));
        assertEquals(2, calls[0]);
    }

    @Test
    void failedBatchFallsBackToOneByOneStore() {
        ReportConfigVectorService service = new ReportConfigVectorService() {
            @Override
            protected VectorStoreService getVectorStore(Long embeddingModelId) {
                return new VectorStoreService() {
                    @Override
                    public Pair<List<VectorChunk>, List<VectorChunk>> doBatchStore(List<VectorChunk> chunks) {
                        // The batch store reports every chunk as failed, so the three vectors
                        // present afterwards, in id order, come from the one-by-one fallback.
                        return new Pair<>(Collections.emptyList(), chunks);
                    }
                };
            }
        };
        service.batchInsertReportConfigs(configs(1L, 2L, 3L), 7002L, 2000);
        assertEquals(Arrays.asList(1L, 2L, 3L), new ArrayList<>(vectors().keySet()));
    }

    @Test
    void failedBatchAndStoreGiveTheDetailedError() {
        // A two-dimensional vector is stored in the collection first. Inserting two 512-dimension
        // chunks then fails both in batch and one by one, and the message carries the dimension,
        // the failed and total counts and the single-store error.
        VectorChunk other = VectorChunk.asVector(new VectorChunk(), Arrays.asList(1f, 0f));
        other.setId(9L);
        other.setEntityId("hraic_report_config");
        new VectorStoreService().store(other);

        RuntimeException ex = assertThrows(RuntimeException.class,
            () -> ReportConfigVectorService.getInstance().batchInsertReportConfigs(configs(1L, 2L), 7002L, 2000));
        assertTrue(ex.getMessage().contains("vectorDimension:512, failedCount:2, totalCount:2, singleStoreError:"));
    }
}
