/*
 * Intercepts WebView requests and navigations and routes them through URL mappings read from
 * UrlMappingDao once, in the constructor. A matching mapping is handed to AppUtils.handleUrlAction
 * together with the activity and WebView. shouldInterceptRequest answers js.api requests with the
 * handler's response, or with an empty script if nothing matches. shouldOverrideUrlLoading handles
 * every navigation itself: it launches an external app for mbspay links, runs mapped actions, and
 * reloads plain http(s) URLs in the same view. Load errors store the failing URL in
 * WebViewMy.errorUrl and show the bundled error page.
 */
package com.zenmemex.travel.android.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Routes js.api URLs (http, https or zenmemex scheme) through the stored URL mappings, and sends load
 * errors to the bundled error page.
 */
public class JsApiWebViewClient extends SslIgnoringWebViewClient {
    private WebViewMy webView;
    /**
     * urlMappings holds every row, and regexUrlMappings only the rows whose "match" column is
     * "regx". Both lists are fixed when the client is built, so later table changes are not seen
     * here.
     */
    private List<UrlMappingVo> urlMappings, regexUrlMappings;
    private UrlMappingDao urlMappingDao;
    private WebViewActivity activity;
    /**
     * A zero-length text/javascript response that this client returns wherever no mapping applies
     * or an exception is caught.
     */
    private WebResourceResponse emptyResponse;

    private String lastUrl = "";

    public JsApiWebViewClient(WebViewMy webView,WebViewActivity activity) {
        super();
        this.webView = webView;
        this.activity = activity;
        urlMappingDao = new UrlMappingDao(this.activity);
        urlMappings = urlMappingDao.findAll();
        regexUrlMappings = urlMappingDao.findByColumn("match", "regx");
        byte[] emptyBytes = new byte[0];
        emptyResponse = new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream(emptyBytes));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         super.onReceivedError(view, errorCode, description, failingUrl);
            // Later loads will use cached content whenever it exists. The setting stays on this
            // WebView after the error page is shown.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // The field is static, so the last failing URL is shared by every WebViewMy instance.
            WebViewMy.errorUrl = failingUrl;
             webView.loadUrl("file:///android_asset/neterror/error.html");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // On any certificate error the load is cancelled and the handler is never told to proceed,
        // so such pages do not load.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch the URL itself. A js.api URL gets emptyResponse
        // from resolveResponse when no mapping matches, so it only falls through to super when
        // handleUrlAction returns null.
        WebResourceResponse response = null;
        try {
            if (url.startsWith("http://js.api/") || url.startsWith("zenmemex://js.api/") || url.startsWith("https://js.api/")) {
                response = resolveResponse(view, url, urlMappings);
            }
            if (response == null) {
                response = super.shouldInterceptRequest(view, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one thrown by the mapped action, answers the request with the
            // empty script and does not let the exception escape into the WebView.
            response = emptyResponse;
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The VIEW intent is started only if the package has a launch intent, meaning it is
        // installed, and this activity then finishes. Otherwise nothing happens and the WebView
        // stays where it is.
        if (url.startsWith("mbspay://")) {
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(
                    "com.chinamworld.main");
            if (intent != null) {
                intent = new Intent(
                        "android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(intent);
                activity.finish();
            }
        } else if (url.startsWith("http://js.api/") || url.startsWith("zenmemex://js.api/") || url.startsWith("https://js.api/")) {
            // The returned response is discarded; here only the side effects of handleUrlAction
            // matter.
            resolveResponse(view, url, urlMappings);
        } else {
            // The match is tested against the full mapping list, but the action is then resolved
            // against the regex-only list. If no regex row matches, resolveResponse does nothing.
            UrlMappingVo mappingUrl = UrlMappingVo.getUrlAction(urlMappings, url);
            if (mappingUrl != null) {
                resolveResponse(view, url, regexUrlMappings);
            } else if (url.startsWith("http")) {
                // Only URLs starting with "http" are reloaded; any other scheme is dropped.
                view.loadUrl(url);
            }
        }
        // Returning true in every branch stops the WebView from navigating on its own, so each
        // load happens only through the calls above.
        return true;
    }

    /**
     * The parameter shadows the field of the same name. The result is emptyResponse unless a
     * mapping in the given list matches.
     */
    private WebResourceResponse resolveResponse(WebView view, String url, List<UrlMappingVo> urlMappings) {
        WebResourceResponse response = emptyResponse;
        UrlMappingVo mappingUrl = UrlMappingVo.getUrlAction(urlMappings, url);
        if (mappingUrl != null) {
            response = AppUtils.handleUrlAction(this.activity, this.webView, emptyResponse, url, mappingUrl, urlMappings);
        }
        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Once the page named by pendingUrl finishes, the marker is reset to an empty string.
        if (url.equals(this.webView.pendingUrl)) {
            this.webView.pendingUrl = "";
        }
    }
}
