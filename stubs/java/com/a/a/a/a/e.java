// Stand-in for the string helper class com.a.a.a.a.e of an unavailable library (obfuscated name kept as the callers use it).
package com.a.a.a.a;

public class e {

    /** True for a null or empty string. */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
