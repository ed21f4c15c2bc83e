/*
 * Drives the NumberProgressBar owned by WebViewMy from page-load progress and copies each page
 * title to the activity. Below 100 the bar is shown and updated. At 100 it is filled and then
 * hidden 400 ms later on the UI thread. A page titled "404 Not Found" stops loading and is
 * replaced by the bundled error page.
 */
package com.zenmemex.travel.android.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.common.NumberProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressChromeClient extends BaseWebChromeClient {
    private WebViewActivity activity;
    private NumberProgressBar progressBar;
    private WebViewMy webView;
    public ProgressChromeClient(WebViewMy webView, WebViewActivity activity) {
        super();
        this.activity = activity;
        this.webView = webView;
        // The bar is read from webView once, so it must already be set when this client is
        // constructed.
        progressBar = this.webView.progressBar;
    }

    @Override
    public void onProgressChanged(final WebView view, int newProgress) {
        if (newProgress == 100) {
            progressBar.setProgress(progressBar.getMax());
            // A new Timer is created each time progress reaches 100. It would repeat every 1000
            // ms, but its first run cancels it, so it fires once.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {//延迟关闭进度条
                @Override public void run() {
                    // The timer runs on its own thread, so the view's context is cast to Activity
                    // to post the hide onto the UI thread. A non-Activity context throws
                    // ClassCastException.
                    Activity activity = (Activity) view.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            timer.cancel();
                        }
                    });
                }
            }, 400, 1000);

        }else{
            // A bar hidden by an earlier load is shown again when a new load reports progress.
            if (progressBar.getVisibility()== View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.setTitle(title);
        // The comparison ignores case; the current load is stopped before the error page is
        // loaded.
        if(title.equalsIgnoreCase("404 Not Found")){
            webView.stopLoading();
            webView.loadUrl("file:///android_asset/neterror/error.html");
        }
    }

}
