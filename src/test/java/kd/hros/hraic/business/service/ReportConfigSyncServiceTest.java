/*
 * Syncs report configurations into the hraic_report_config vector collection, one vector per
 * report. A plain sync rebuilds only when the embedding model changes and skips when there are no
 * reports. Other cases cover the choice of an available model and its config, and the cut of long
 * content before embedding. The sync task, doSync and triggerAsyncSync, which runs the scheduled
 * job's task, all fill the same collection.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.HostDatabase;
import kd.bos.context.RequestContext;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.common.embedding.service.EmbeddingService;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.hros.hraic.HostTest;
import kd.hros.hraic.business.task.ReportConfigSyncTask;

class ReportConfigSyncServiceTest extends HostTest {
    private final ReportConfigSyncService sync = ReportConfigSyncService.getInstance();
    private final HraicAppParamService params = HraicAppParamService.getInstance();

    /**
     * A new empty map stands in when nothing was stored, so size and isEmpty work before any sync.
     */
    static Map<Object, VectorChunk> vectors() {
        return HostDatabase.VECTORS.getOrDefault("hraic_report_config", new HashMap<>());
    }

    @Test
    void syncTaskStoresOneVectorPerReportThenSkips() {
        new ReportConfigSyncTask().execute(RequestContext.get(), new HashMap<>());

        // The key order is asserted, so the vectors must be stored in the order of the report
        // rows. After one run both the chosen and the last model are 7002.
        assertEquals(Arrays.asList(10001L, 10002L, 10003L, 10004L), Arrays.asList(vectors().keySet().toArray()));
        assertTrue(vectors().get(10002L).getContent().startsWith("报表名称：薪酬发放汇总表。描述：汇总各公司"));
        assertTrue(vectors().get(10002L).getContent().contains("维度：公司、month。"));
        assertTrue(vectors().get(10002L).getContent().contains("筛选条件：发放月份(必选)。"));
        assertEquals(7002L, params.getParam("embeddingmodel_id"));
        assertEquals(7002L, params.getParam("embeddingmodel_last_id"));

        // With the model unchanged, doSync returns false and keeps all four vectors even though a
        // row is gone, so a change in the rows alone does not rebuild.
        HostDatabase.rows("hrptmc_reportmanage").remove(0);
        assertFalse(sync.doSync());
        assertEquals(4, vectors().size());
    }

    @Test
    void changedModelRebuilds() {
        assertTrue(sync.doSync());
        HostDatabase.rows("hrptmc_reportmanage").remove(0);
        // Choosing model 7001 makes the next doSync rebuild from the three remaining rows and
        // record 7001 as the last model.
        params.saveParam("embeddingmodel_id", 7001L);

        assertTrue(sync.doSync());
        assertEquals(3, vectors().size());
        assertEquals(7001L, params.getParam("embeddingmodel_last_id"));
    }

    @Test
    void noReportsSkipsAndKeepsTheVectors() {
        assertTrue(sync.doSync());
        // With no report rows the sync returns false before rebuilding, so the old vectors and
        // last model 7002 stay despite the model change.
        HostDatabase.rows("hrptmc_reportmanage").clear();
        params.saveParam("embeddingmodel_id", 7001L);

        assertFalse(sync.doSync());
        assertEquals(4, vectors().size());
        assertEquals(7002L, params.getParam("embeddingmodel_last_id"));
    }

    @Test
    void triggerRunsTheJobsTask() {
        sync.triggerAsyncSync();
        assertEquals(4, vectors().size());
    }

    @Test
    void triggerWithoutJobDoesNothing() {
        // With no sch_job row there is no task to run, and triggerAsyncSync returns without
        // storing anything.
        HostDatabase.rows("sch_job").clear();
        sync.triggerAsyncSync();
        assertTrue(vectors().isEmpty());
    }

    @Test
    void modelChoicePrefersBgeAndIsSaved() {
        assertEquals(7002L, sync.findAvailableEmbeddingModel());
        assertEquals(7002L, sync.resolveEmbeddingModel());
        assertEquals(7002L, params.getParam("embeddingmodel_id"));
        assertEquals(8002L, sync.resolveEmbeddingConfigId(7002L));
        assertNull(sync.resolveEmbeddingConfigId(7004L));
    }

    @Test
    void modelDownFallsBackToAnotherUsableOne() {
        // A model marked down is passed over in favour of another usable one. With both 7002 and
        // 7001 down, none is found and doSync stores nothing.
        row("aicc_service", 7002).put("down", "1");
        assertEquals(7001L, sync.findAvailableEmbeddingModel());

        row("aicc_service", 7001).put("down", "1");
        assertNull(sync.findAvailableEmbeddingModel());
        assertFalse(sync.doSync());
        assertTrue(vectors().isEmpty());
    }

    @Test
    void contentIsCutToHalfTheChunkTokenOfTheConfigOrOfTheDefault() {
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            description.append("统计第").append(i).append("项");
        }
        JSONObject config = new JSONObject();
        config.put("description", JSONObject.parseObject("{\"zh_CN\": \"" + description + "\"}"));
        Map<String, Object> report = row("hrptmc_reportmanage", 10001);
        report.put("config", config);

        assertTrue(sync.doSync());
        String content = vectors().get(10001L).getContent();
        // The long description pushes the content past the cut. With config 8002 the first 256
        // characters are embedded. After clearing embeddingmodel_last_id to force a rebuild and
        // setting chunktoken to 0, the default gives 1000, which is half of 2000.
        assertEquals(embed(content.substring(0, 256)), vectors().get(10001L).getVector());

        row("aicc_embedding_config", 8002).put("chunktoken", 0);
        params.saveParam("embeddingmodel_last_id", null);
        assertTrue(sync.doSync());
        assertEquals(embed(content.substring(0, 1000)), vectors().get(10001L).getVector());
    }

    static Object embed(String text) {
        return new EmbeddingService(new DynamicEmbeddingModel(7002L)).embed(text).getVector();
    }
}
