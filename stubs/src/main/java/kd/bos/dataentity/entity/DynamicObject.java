/*
 * Stand-in for the host's data entity: one row of a table of stubs/data.json, a flat map in which
 * a reference is written "x.id" (and "x.number" where read) and a multi-language text is a
 * LocaleString.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final Map<String, Object> row;

    public DynamicObject(Map<String, Object> row) {
        this.row = row;
    }

    public Object get(String name) {
        return row.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /** A missing value reads as 0. */
    public int getInt(String name) {
        return (int)getLong(name);
    }

    /** A missing value reads as 0. */
    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number)value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public LocaleString getLocaleString(String name) {
        return (LocaleString)get(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(row);
    }

    @Override
    public String toString() {
        return row.toString();
    }
}
