/*
 * Drives the report save and delete event plugins against vectors written by a full sync. Each
 * event carries report ids as text keys: a save replaces that report's vector, a delete removes
 * it, and other reports keep theirs. Both plugins do nothing when no embedding model is available.
 */
package kd.hros.hraic.business.service;

import static kd.hros.hraic.business.service.ReportConfigSyncServiceTest.vectors;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.HostDatabase;
import kd.bos.bec.model.EntityEvent;
import kd.hros.hraic.HostTest;

class ReportEventPluginTest extends HostTest {

    private static EntityEvent event(String... keys) {
        return new EntityEvent(Arrays.asList(keys));
    }

    @Test
    void saveReplacesEachReportsVectorWithItsCurrentConfig() {
        ReportConfigSyncService.getInstance().doSync();
        JSONObject config = (JSONObject)row("hrptmc_reportmanage", 10003).get("config");
        // The description is changed in the live row before the event. Afterwards the content is
        // the config as JSON rather than the labelled text a sync writes.
        config.getJSONObject("description").put("zh_CN", "按职级列出员工");

        new ReportSaveEventPlugin().handleEvent(event("10003"));

        String content = vectors().get(10003L).getContent();
        assertEquals("按职级列出员工", JSONObject.parseObject(content).getJSONObject("description").get("zh_CN"));
        assertEquals("在职员工花名册", JSONObject.parseObject(content).getJSONObject("name").get("zh_CN"));
        assertTrue(vectors().get(10001L).getContent().startsWith("报表名称："));
    }

    @Test
    void saveSkipsReportWithoutConfig() {
        ReportConfigSyncService.getInstance().doSync();
        row("hrptmc_reportmanage", 10003).remove("config");

        // Report 10003 has no config and keeps its synced text, 10004 is replaced by its JSON
        // config, and the unknown 10009 adds nothing.
        new ReportSaveEventPlugin().handleEvent(event("10003", "10004", "10009"));

        assertTrue(vectors().get(10003L).getContent().startsWith("报表名称：在职员工花名册"));
        assertTrue(vectors().get(10004L).getContent().startsWith("{"));
        assertEquals(4, vectors().size());
    }

    @Test
    void deleteRemovesEachReportsVector() {
        ReportConfigSyncService.getInstance().doSync();
        new ReportDeleteEventPlugin().handleEvent(event("10004", "10001"));
        assertEquals(Arrays.asList(10002L, 10003L), Arrays.asList(vectors().keySet().toArray()));
    }

    @Test
    void deleteOfNonNumericKeyThrows() {
        ReportConfigSyncService.getInstance().doSync();
        // The non-numeric x1 throws, but 10004 ahead of it is already removed, so keys are handled
        // in order with no rollback.
        assertThrows(RuntimeException.class, () -> new ReportDeleteEventPlugin().handleEvent(event("10004", "x1")));
        assertFalse(vectors().containsKey(10004L));
    }

    @Test
    void eventsSkipWithoutModel() {
        HostDatabase.rows("aicc_service").clear();
        new ReportSaveEventPlugin().handleEvent(event("10001"));
        // With no aicc_service rows there is no model, so even the non-numeric key x1 passes
        // without an error.
        new ReportDeleteEventPlugin().handleEvent(event("x1"));
        assertTrue(vectors().isEmpty());
    }
}
