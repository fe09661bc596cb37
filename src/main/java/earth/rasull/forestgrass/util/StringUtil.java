/*
 * String helpers that treat only the plain space character as whitespace, and return an empty
 * string rather than null for null input.
 */
package earth.rasull.forestgrass.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
    /**
     * Skips spaces until the first other character and keeps everything after it, then walks back
     * from the end the same way, so inner spaces stay: "  a b  " becomes "a b". Tabs and newlines
     * are kept.
     */
    public static String trim(String s) {
        String newString = "";

        if (s != null) {
            boolean isLeadingSpace = true;

            String frontMoved = "";

            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (!(c == ' ' && isLeadingSpace)) {
                    isLeadingSpace = false;
                    frontMoved += c;
                }

            }
            boolean isTrailingSpace = true;
            for (int i = frontMoved.length() - 1; i >= 0; i--) {
                char c = frontMoved.charAt(i);
                if (!(c == ' ' && isTrailingSpace)) {
                    isTrailingSpace = false;
                    newString = c + newString;
                }
            }

        }

        return newString;
    }

    /**
     * Pads the value's string form with fillInStr in front or behind, adding it once per missing
     * character, so a longer fill pads by more than fullLength. Null pads an empty string, and a
     * value already long enough is returned unchanged. Example: value 7, length 3, fill "0" in
     * front gives "007".
     */
    public static <T> String fullString(T data, int fullLength, String fillInStr, boolean writeFront) {
        String s = "";
        if (data == null) {
            s = "";
        } else {
            s = String.valueOf(data.toString());
        }

        int count = fullLength - s.length();

        for (int i = 0; i < count; i++) {
            if (writeFront) {
                s = fillInStr + s;
            } else {
                s += fillInStr;
            }
        }

        return s;

    }

    public static String trimAllSpaces(String s) {
        String newString = "";

        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (!(c == ' ')) {
                    newString += c;
                }

            }

        }

        return newString;
    }

    public static boolean isContent(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * With no more words than partsCount, each word becomes its own part. Otherwise words are
     * appended with no separator until a part reaches the string length divided by partsCount, and
     * the last word always closes a part. Example: "aa bb cc dd" into 2 parts has a target of 11/2
     * = 5, giving "aabbcc" and "dd".
     */
    public static List<String> getEqualsPartsByWhitespaces(String str, int partsCount) {
        List<String> parts = new ArrayList<String>();

        if (str == null) return parts;

        String[] allWords = str.split(" ");
        if (allWords.length <= partsCount) {
            for (int i = 0; i < allWords.length; i++) {
                parts.add(allWords[i]);
            }
            return parts;
        }
        int charCount = (int) Math.ceil(str.length() / partsCount);
        String part = "";
        for (int i = 0; i < allWords.length; i++) {
            part += allWords[i];
            if (part.length() >= charCount || i == allWords.length - 1) {
                parts.add(part);
                part = "";
            }
        }

        return parts;
    }
}
