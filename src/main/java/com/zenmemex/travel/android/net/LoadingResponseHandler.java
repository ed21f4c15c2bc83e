/*
 * An AsyncHttpResponseHandler that ties a request to the shared loading UI and reduces the
 * library's callbacks to simple string forms. When showDefaultLoading is set, the constructor
 * records the activity in TravelHttpClient.activeActivities and shows the progress bar; for the
 * first entry it also shows the loading dialog. Each success or failure callback first calls
 * HttpHelper.dismissLoading. It then decodes the body and passes it down the overloads to
 * onSuccess(String) or onFailure(Throwable, String), which subclasses override.
 */
package com.zenmemex.travel.android.net;

import android.app.Activity;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmemex.travel.android.AppConfig;

import cz.msebera.android.httpclient.Header;

/**
 * 自定义ResponseHandler,可以控制dialog在网络请求的数量为0时关闭
 */
public class LoadingResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Stays null when no loading UI was requested; dismissLoading then receives null and skips the
     * dialog.
     */
    private Activity activity;
    public LoadingResponseHandler() {
    }

    /**
     * showDefaultLoading 为 true 时显示加载进度
     */
    public LoadingResponseHandler(Activity activity, boolean showDefaultLoading) {
        if (showDefaultLoading) {
            initDlg(activity);
        }
    }

    private void initDlg(Activity activity) {
        this.activity = activity;
        // The activity is added only when the list is empty or already holds it. A request from a
        // different activity while others are pending is not counted.
        if (TravelHttpClient.activeActivities.size() == 0 || TravelHttpClient.activeActivities.contains(this.activity)) {
            TravelHttpClient.activeActivities.add(this.activity);
        }

        if (AppConfig.progressBar != null) {
            AppConfig.progressBar.setStatus(1);
            if (AppConfig.progressBar.getVisibility() == View.GONE) {
                AppConfig.progressBar.setVisibility(View.VISIBLE);
            }
        }

        // The dialog is shown only when this is the sole entry, which means the first pending
        // request.
        if (TravelHttpClient.activeActivities.size() == 1) {
            AppConfig.showLoadingDialog(this.activity);
        }
    }

    public void onSuccess(String content) {

    }

    public void onFailure(Throwable error, String content) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        HttpHelper.dismissLoading(activity);
        // The body is decoded with the platform default charset; a null or empty body becomes "".
        onSuccess(statusCode, headers, responseBody != null && responseBody.length > 0 ? new String(responseBody) : "");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        HttpHelper.dismissLoading(activity);
        onFailure(statusCode, headers, responseBody != null && responseBody.length > 0 ? new String(responseBody) : "", error);
    }

    /**
     * Each overload drops arguments and calls the next one, so overriding any level stops the
     * chain below it.
     */
    public void onSuccess(int statusCode, String response) {
        onSuccess(response);
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        onSuccess(statusCode, response);
    }

    public void onFailure(int statusCode, Header[] headers, String errMsg, Throwable error) {
        onFailure(error, errMsg);
    }
}
