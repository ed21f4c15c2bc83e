/*
 * Static entry point over one shared TravelHttpClient with a ten-second timeout; get and post only
 * forward to it. dismissLoading is called by LoadingResponseHandler when a request ends. It
 * removes one entry for the activity from TravelHttpClient.activeActivities. When that leaves the
 * list empty, it fills the global progress bar, hides it 400 ms later on the UI thread, and
 * dismisses the global loading dialog.
 */
package com.zenmemex.travel.android.net;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenmemex.travel.android.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class HttpHelper {
    public static TravelHttpClient client;

    static {
        // Runs once when the class loads, so every call shares this client; its constructor also
        // builds the static user agent.
        client = new TravelHttpClient();
        // The timeout is in milliseconds: 10 * 1000 is ten seconds.
        client.setTimeout(10 * 1000);
    }

    public static void get(Context context, String url, Request_Params params, LoadingResponseHandler loadingResponseHandler) {
        client.get(context, url, params, loadingResponseHandler);
    }

    public static void post(Context context, String url, Request_Params params, LoadingResponseHandler loadingResponseHandler) {
        client.post(context, url, params, loadingResponseHandler);
    }

    /**
     * 去掉栈中的当前的activity,并判断是否关闭progressbar或者dialog
     */
    public static void dismissLoading(final Activity activity) {
        // List.remove drops only the first matching entry. LoadingResponseHandler can add the same
        // activity more than once, so each finished request removes one of its entries, and the
        // bar completes only when all of them are gone.
        if (TravelHttpClient.activeActivities != null && TravelHttpClient.activeActivities.size() > 0) {
            TravelHttpClient.activeActivities.remove(activity);
            if (TravelHttpClient.activeActivities.size() == 0) {
                if (AppConfig.progressBar != null) {
                    // 进度条直接跳到 100%
                    int max = AppConfig.progressBar.getMax();
                    AppConfig.progressBar.setProgress(max);
                    // 延迟0.4秒移除进度条
                    final Timer timer = new Timer();
                    // The Timer has a 1000 ms period, but the task cancels it on its first run, so
                    // it fires once after 400 ms. The work is posted with runOnUiThread because
                    // the Timer thread may not touch views. The bar is checked for null again
                    // since it may be cleared before the delay ends.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppConfig.progressBar != null) {
                                        AppConfig.progressBar.setVisibility(View.GONE);
                                        AppConfig.progressBar = null;
                                    }
                                    timer.cancel();
                                }
                            });
                        }
                    }, 400, 1000);
                }
            }
        }

        // This block also runs when the list was already empty before the call. If the activity is
        // null or finishing, the dialog is left showing and the field keeps its reference.
        if (TravelHttpClient.activeActivities == null || TravelHttpClient.activeActivities.size() == 0) {
            if (AppConfig.loadingDialog != null && AppConfig.loadingDialog.isShowing() && activity != null &&
                    !activity.isFinishing()) {
                AppConfig.loadingDialog.dismiss();
                AppConfig.loadingDialog = null;
            }
        }

    }
}
