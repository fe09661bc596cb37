/*
 * Static helpers that build delimited strings from arrays or lists and shuffle a list in place.
 */
package earth.rasull.forestgrass.util;

import java.util.Collections;
import java.util.List;

public class ArrayUtil {

    /**
     * A null array returns an empty string. Otherwise the delimiter goes only between items, so
     * {1, 2, 3} with "," gives "1,2,3", and a single item gives no delimiter.
     */
    public static String join(long[] array, String delimiter) {
        String s = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) s += delimiter;
                s += String.valueOf(array[i]);
            }
        }
        return s;
    }

    public static String join(String[] array, String delimiter) {
        String s = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (i > 0) s += delimiter;
                s += array[i];
            }
        }
        return s;
    }

    public static String joinString(List<String> array, String delimiter) {
        String s = "";
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) s += delimiter;
                s += array.get(i);
            }
        }
        return s;
    }

    /**
     * Items are added by string concatenation, so each one becomes its toString() form and a null
     * item becomes "null".
     */
    public static <T> String join(List<T> array, String delimiter) {
        String s = "";
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) s += delimiter;
                s += array.get(i);
            }
        }
        return s;
    }

    /**
     * The list passed in is shuffled in place and returned as the same object. A null list returns
     * null unchanged.
     */
    public static <T> List shuffle(List<T> array) {
        if (array != null) {
            Collections.shuffle(array);
        }
        return array;
    }


}
