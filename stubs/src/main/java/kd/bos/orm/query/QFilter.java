/*
 * Stand-in for the host's query filter: "property = value", with further filters ANDed on. Values
 * are compared as text, and a filter on x also matches the row's x.id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QFilter {
    private final String property;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    /** Only "=" is served here. */
    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("QFilter " + cp);
        }
        this.property = property;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public boolean test(Map<String, Object> row) {
        Object actual = row.containsKey(property) ? row.get(property) : row.get(property + ".id");
        return actual != null && value != null && actual.toString().equals(value.toString())
            && ands.stream().allMatch(filter -> filter.test(row));
    }
}
