// Stand-in for com.shared.commons.lang.text.StringCheck (unavailable commons library): string checks.
package com.shared.commons.lang.text;

public class StringCheck {

    /** True for a null or empty string. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
