// Stand-in for Umeng analytics 5.x (com.umeng.analytics.MobclickAgent): records the calls instead of reporting them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> calls = new ArrayList<>();

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onKillProcess(Context context) {
        record("onKillProcess");
    }

    public static void updateOnlineConfig(Context context) {
        record("updateOnlineConfig");
    }

    /** The calls so far, oldest first, e.g. "onEvent PAY_FAIL". */
    public static synchronized List<String> getRecordedCalls() {
        return new ArrayList<>(calls);
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }
}
