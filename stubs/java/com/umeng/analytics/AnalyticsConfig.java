// Stand-in for Umeng analytics 5.x (com.umeng.analytics.AnalyticsConfig): keeps the settings it is given.
package com.umeng.analytics;

public class AnalyticsConfig {

    private static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
