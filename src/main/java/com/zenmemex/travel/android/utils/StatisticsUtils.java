/*
 * Counts a named event with Umeng's MobclickAgent and writes the full event record to the app log.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics through Umeng.
 */
public class StatisticsUtils {

    /**
     * fields[0] is the event id, the rest describe the occurrence (e.g. the announcement id). The
     * event is counted under its id; the whole record goes to the log.
     */
    public static void recordEvent(Context context, String[] fields) {
        // fields must hold at least one element. Only the id is sent to Umeng; the other fields
        // reach only the log line, joined with "|", for example "e1|42".
        MobclickAgent.onEvent(context, fields[0]);
        Logger.logInfo("event: " + TextUtils.join("|", fields));
    }
}
