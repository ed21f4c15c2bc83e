/*
 * Posts a column id to the content list endpoint and passes the raw response body to a
 * caller-supplied callback, on success and on failure alike.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;

public class ColumnRequester {

    public interface ColumnCallback {
        void onColumnLoaded(String content);
        void onColumnFailed(String content);
    }

    public static boolean loading = false;

    /**
     * context must be an Activity, because it is cast for the loading handler. The superclass
     * handler runs before the callback in both outcomes, and callback must not be null.
     */
    public static void requestColumn(final Context context, String columnId, final ColumnCallback callback) {
        Request_Params params = new Request_Params(false);
        params.put("column_id", columnId);
        HttpHelper.post(context, AppConfig.contentListUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                callback.onColumnLoaded(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callback.onColumnFailed(content);
            }
        });
    }
}
