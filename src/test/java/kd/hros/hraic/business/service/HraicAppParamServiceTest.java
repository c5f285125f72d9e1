/*
 * Saves app parameters and reads them back. Values are kept per HR root organisation, blank text
 * reads as null, keys ending in _id are saved as long, and base data that is zero or has no id
 * reads as null.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.hros.hraic.HostTest;

class HraicAppParamServiceTest extends HostTest {
    private final HraicAppParamService params = HraicAppParamService.getInstance();

    @Test
    void valuesAreKeptPerHrRootOrg() {
        params.saveParam("timeout", 30000);
        assertEquals(30000, params.getParam("timeout"));

        // Moving the ishrroot flag from org 100000 to 100010 makes the value saved earlier
        // unreachable, so values are keyed by the org that currently holds the flag.
        row("bos_org", 100000).put("ishrroot", "0");
        row("bos_org", 100010).put("ishrroot", "1");
        assertNull(params.getParam("timeout"));
    }

    @Test
    void blankTextReadsAsNull() {
        params.saveParam("greeting", "   ");
        assertNull(params.getStringParam("greeting"));
        params.saveParam("greeting", " hello ");
        assertEquals("hello", params.getStringParam("greeting"));
    }

    @Test
    void idKeysAreSavedAsLongAndReadThroughTheKey() {
        params.saveParam("defaultorg_id", "100010");
        // The text 100010 saved under defaultorg_id reads back as a long, and getBaseDataParam of
        // defaultorg finds it through that _id key. Once defaultorg itself is saved, its value
        // 100000 wins over the _id key.
        assertEquals(100010L, params.getParam("defaultorg_id"));
        assertEquals(100010L, params.getBaseDataParam("defaultorg"));

        params.saveParam("defaultorg", "100000");
        assertEquals(100000L, params.getBaseDataParam("defaultorg"));
    }

    @Test
    void baseDataIdZeroReadsAsNull() {
        // A base-data value may be a bare id or a map holding an id. Id 0 and a map with no id
        // both read as null, and a text id inside the map is converted to long.
        params.saveParam("defaultorg", 0L);
        assertNull(params.getBaseDataParam("defaultorg"));
        params.saveParam("defaultorg", Collections.singletonMap("id", 0));
        assertNull(params.getBaseDataParam("defaultorg"));
        params.saveParam("defaultorg", Collections.singletonMap("name", "x"));
        assertNull(params.getBaseDataParam("defaultorg"));
        params.saveParam("defaultorg", Collections.singletonMap("id", "100010"));
        assertEquals(100010L, params.getBaseDataParam("defaultorg"));
    }
}
