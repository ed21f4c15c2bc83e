/*
 * Extends WebView with fixed settings, a progress bar and back handling. The constructor turns on
 * scripting and DOM storage and adds the bar. init must then be called to bind the hosting
 * activity, the bar to drive and the start URL, and to install the two clients, which receive this
 * view and the activity. handleBack relies on init having run, since the activity is only set
 * there.
 */
package com.zenmemex.travel.android.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.zenmemex.travel.android.Constants;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.common.NumberProgressBar;

/**
 * The app's WebView: JavaScript on, a progress bar drawn over its top edge, and (after init) the
 * js.api URL bridge and the progress/title chrome client.
 */
public class WebViewMy extends WebView {

    /** URL of the last page that failed to load (the error page is shown instead). */
    public static String errorUrl = "";

    /** URL expected to load next; cleared when that page has finished. */
    public String pendingUrl = "";

    public NumberProgressBar progressBar;

    /** JS function a web page gave for the result of a payment it started; called once. */
    public String jsPayCallback = "";

    private WebViewActivity activity;

    public WebViewMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The bar is created here and published for the hosting screen to style and pass to init.
        // It stays hidden until a page reports progress.
        progressBar = new NumberProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // WebView is an AbsoluteLayout, so these params pin the bar at x 0, y 0, full width, over
        // the page.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        // The static field points at the bar of the most recently built view, so with several of
        // these views alive it refers to the last one.
        Constants.webProgressBar = progressBar;
    }

    public void init(WebViewActivity activity, String url, NumberProgressBar progressBar) {
        this.activity = activity;
        // Replaces the field with the bar passed in, while the bar added in the constructor stays
        // a child of this view; passing this view's own progressBar keeps the two the same.
        this.progressBar = progressBar;
        this.pendingUrl = url;
        setWebViewClient(new JsApiWebViewClient(this, activity));
        setWebChromeClient(new ProgressChromeClient(this, activity));
    }

    /** Back goes through the page history, then closes the screen. */
    public void handleBack() {
        if (canGoBack()) {
            goBack();
        } else {
            activity.finish();
        }
    }
}
