/*
 * An AsyncHttpClient subclass that puts a shared User-Agent on every request and logs each
 * request. It also holds the static activeActivities list, which LoadingResponseHandler adds to
 * and HttpHelper removes from, to track requests showing the loading UI. dismissLoading cancels
 * one activity's requests and resets that shared state at once.
 */
package com.zenmemex.travel.android.net;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.Logger;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.ArrayList;
import java.util.List;

public class TravelHttpClient extends AsyncHttpClient {
    /**
     * This is static, so it is shared by every client and handler, not held per instance.
     */
    public static List<Activity> activeActivities = new ArrayList<>();
    public static String userAgent = "";

    /**
     * The static userAgent is rebuilt each time a client is constructed, as "ZenmeMex/<versionCode>
     * (Linux, Android <os>; <cpu>; <language>) ", including the trailing space.
     */
    public TravelHttpClient() {
        // The language part comes from the application's current locale, for example "en".
        userAgent = "ZenmeMex/".concat(DeviceInfo.getVersionCode(ApplicationWeekend.getInstance()).toString())
                .concat(" (")
                .concat("Linux, Android " + DeviceInfo.getOsVersion() + "; " + DeviceInfo.getCpuModel() + "; "
                        + ApplicationWeekend.getInstance().getResources().getConfiguration().locale.getLanguage()).concat(") ");
        Logger.logError("uset-agent: " + userAgent);
    }


    @Override
    protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest httpUriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {

        // setHeader replaces any User-Agent already on the request.
        httpUriRequest.setHeader("User-Agent", userAgent);
        // getQuery returns null when the URI has no query, so POST requests whose parameters
        // travel in the body log null here.
        Logger.logInfo("网络请求url=" + httpUriRequest.getURI().toString() + "||请求方法=" + httpUriRequest.getMethod() + "||请求参数=" + httpUriRequest.getURI().getQuery());
        // Each request gets its own context over the shared one (cookies stay shared): requests running at once
        // must not overwrite each other's connection in it.
        return super.sendRequest(httpClient, new BasicHttpContext(httpContext), httpUriRequest, contentType, responseHandler, context);
    }

    /**
     * 取消该activity的网络请求，关闭对话框并清空请求栈
     */
    public void dismissLoading(boolean isSuccess, Activity activity) {
        // isSuccess is passed to cancelRequests as its mayInterruptIfRunning flag.
        cancelRequests(activity, isSuccess);
        if (AppConfig.loadingDialog != null && AppConfig.loadingDialog.isShowing() && activity != null && !activity.isFinishing()) {
            AppConfig.loadingDialog.dismiss();
            AppConfig.loadingDialog = null;
        }
        if (activeActivities != null) {
            // Clears all entries, including those of other activities, which resets the pending
            // count.
            activeActivities.clear();
        }
    }
}
