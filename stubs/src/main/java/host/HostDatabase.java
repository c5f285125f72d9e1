/*
 * Stand-in for the host platform's storage: the database (stubs/data.json or another file, table
 * name to rows) and the in-memory stores of app parameters and vectors, all emptied by load.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.orm.query.QFilter;

public final class HostDatabase {
    public static final String DEFAULT_DATA = "stubs/data.json";

    /** App parameters: app, view type and org to key and value. */
    public static final Map<String, Map<String, Object>> PARAMS = new HashMap<>();

    /** Vectors: collection name to chunk id and chunk. */
    public static final Map<String, Map<Object, VectorChunk>> VECTORS = new LinkedHashMap<>();

    private static Map<String, List<Map<String, Object>>> tables;

    private HostDatabase() {
    }

    public static void load(String path) {
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
                Feature.OrderedField);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        tables = new HashMap<>();
        for (String table : data.keySet()) {
            List<Map<String, Object>> rows = rows(table);
            for (Object row : data.getJSONArray(table)) {
                Map<String, Object> copy = new LinkedHashMap<>();
                ((JSONObject)row).forEach((key, value) -> copy.put(key, value instanceof JSONObject
                    && ((JSONObject)value).containsKey("zh_CN") ? JSON.parseObject(value.toString(), LocaleString.class) : value));
                rows.add(copy);
            }
        }
        PARAMS.clear();
        VECTORS.clear();
    }

    /** The table's rows, loading the default data first if none is loaded. */
    public static List<Map<String, Object>> rows(String table) {
        if (tables == null) {
            load(DEFAULT_DATA);
        }
        return tables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    /**
     * Copies of the rows that match every filter, with id and the fields asked: "x" brings x and
     * "x.*", blank brings all.
     */
    public static List<Map<String, Object>> find(String table, String fields, QFilter[] filters) {
        List<String> asked = new ArrayList<>();
        for (String field : (fields == null ? "" : fields).split(",")) {
            if (!field.trim().isEmpty()) {
                asked.add(field.trim());
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                Map<String, Object> copy = new LinkedHashMap<>();
                row.forEach((key, value) -> {
                    if (asked.isEmpty() || "id".equals(key)
                        || asked.stream().anyMatch(field -> key.equals(field) || key.startsWith(field + "."))) {
                        copy.put(key, value);
                    }
                });
                found.add(copy);
            }
        }
        return found;
    }
}
