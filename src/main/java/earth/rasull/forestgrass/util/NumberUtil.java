/*
 * Parses numbers from strings without throwing. Each method returns the given default when the
 * input is null or cannot be parsed, overflow included.
 */
package earth.rasull.forestgrass.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

    /**
     * Takes only the digits at the very start: "42px" gives 42. "-5", "px42" or an empty string
     * give the default, because no match leaves an empty string, which fails to parse.
     */
    public static int parseIntFromString(String s, int defaultValue) {
        if (s == null) return defaultValue;
        int res = defaultValue;
        try {
            Pattern pattern = Pattern.compile("(^\\d+)");
            Matcher matcher = pattern.matcher(s);
            String intResult = "";
            if (matcher.find()) {
                intResult = matcher.group(1);
            }
            res = Integer.parseInt(intResult);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Works on any type through its string form, so both Integer 7 and "7" parse, but 3.5 gives
     * the default.
     */
    public static <T> int parseInt(T s, int defaultValue) {
        if (s == null) return defaultValue;
        int res = defaultValue;
        try {
            res = Integer.parseInt(String.valueOf(s));
        } catch (Exception e) {
        }
        return res;
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) return defaultValue;
        long res = defaultValue;
        try {
            res = Long.parseLong(s);
        } catch (Exception e) {
        }
        return res;
    }

    public static float parseFloat(String s, float defaultValue) {
        if (s == null) return defaultValue;
        float res = defaultValue;
        try {
            res = Float.parseFloat(s);
        } catch (Exception e) {
        }
        return res;
    }

    public static double parseDouble(String s, double defaultValue) {
        if (s == null) return defaultValue;
        double res = defaultValue;
        try {
            res = Double.parseDouble(s);
        } catch (Exception e) {
        }
        return res;
    }
}
