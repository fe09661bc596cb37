/*
 * Null-tolerant emptiness checks for strings, ints and lists: each notEmpty negates an emptiness
 * test, so a null string or list counts as empty instead of throwing.
 */
package earth.rasull.forestgrass.util;

import java.util.List;

public class ValidateUtil {
    /** Null or "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean notEmpty(String value) {
        return !isEmpty(value);
    }

    /** Non-zero (ids, resource ids). */
    public static boolean notEmpty(int value) {
        return value != 0;
    }

    public static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
