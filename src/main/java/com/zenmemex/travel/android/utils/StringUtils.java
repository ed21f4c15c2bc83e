/*
 * Static helpers for null-tolerant string tests and for splitting on a set of separator
 * characters.
 */
package com.zenmemex.travel.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String checks used across the screens.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "" or whitespace only.
     */
    public static boolean isBlank(String str) {
        // trim removes characters up to and including the space, so control characters count as
        // blank too.
        return str == null || str.trim().length() == 0;
    }

    /**
     * equals that also accepts null: two nulls are equal, null and a string are not.
     */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when the text is non-empty and made only of the digits 0-9.
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits at every character of separatorChars; runs of separators count as one, so no empty
     * parts are returned. Null text gives null.
     */
    public static String[] splitByChars(String str, String separatorChars) {
        if (str == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        // -1 means "not inside a part"; otherwise start is the index where the current part began.
        int start = -1;
        // The loop runs one step past the end, so the last part is closed without a separate step
        // after the loop.
        for (int i = 0; i <= str.length(); i++) {
            // Traced on "a,,b" with ",": part "a" closes at index 1, index 2 is skipped, and "b"
            // closes at index 4 (the end), giving ["a","b"]. Text of only separators, or "", gives
            // an empty array.
            boolean separator = i == str.length() || separatorChars.indexOf(str.charAt(i)) >= 0;
            if (separator && start >= 0) {
                parts.add(str.substring(start, i));
                start = -1;
            } else if (!separator && start < 0) {
                start = i;
            }
        }
        return parts.toArray(new String[0]);
    }
}
