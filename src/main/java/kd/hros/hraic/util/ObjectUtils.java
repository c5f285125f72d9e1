/*
 * Null-safe reading of loosely typed values: emptiness of texts, collections, maps and arrays, and
 * conversion of numbers and numeric text to long.
 */
package kd.hros.hraic.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * null, empty text, an empty collection, map or array.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence)obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>)obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>)obj).isEmpty();
        }
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * A number's long value, or numeric text parsed; null and blank text give 0.
     */
    public static long getLongValOfObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number)obj).longValue();
        }
        if (obj == null || obj.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(obj.toString().trim());
    }

    public static String getStringValOfObject(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
