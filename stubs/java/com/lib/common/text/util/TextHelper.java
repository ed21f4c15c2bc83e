// Stand-in for com.lib.common.text.util.TextHelper (unavailable common library): string checks.
package com.lib.common.text.util;

public class TextHelper {

    /** True for a null or empty string. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
