/*
 * Base for tests that need the host data; subclasses inherit the per-test reset and a lookup of
 * live table rows by id.
 */
package kd.hros.hraic;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import host.HostDatabase;
import kd.bos.context.RequestContext;

/**
 * Each test starts on a fresh copy of stubs/data.json, logged in as user 2001 (employee 3001).
 */
public abstract class HostTest {

    @BeforeEach
    void loadHost() {
        HostDatabase.load(HostDatabase.DEFAULT_DATA);
        RequestContext.getOrCreate().setCurrUserId(2001L);
        RequestContext.getOrCreate().setLang(null);
    }

    /**
     * Ids are compared as text, so an int argument matches an id stored as a number or as a
     * string. The map returned is the live row, so putting into it changes what the code under
     * test reads. An absent id throws NoSuchElementException from get.
     */
    protected static Map<String, Object> row(String table, Object id) {
        List<Map<String, Object>> rows = HostDatabase.rows(table);
        return rows.stream().filter(row -> row.get("id").toString().equals(id.toString())).findFirst().get();
    }
}
