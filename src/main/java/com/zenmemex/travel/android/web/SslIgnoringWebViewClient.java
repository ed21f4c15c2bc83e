/*
 * A WebViewClient that passes certificate errors to the platform's default handling and returns
 * without action on page load errors.
 */
package com.zenmemex.travel.android.web;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SslIgnoringWebViewClient extends WebViewClient {

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// the default implementation cancels loading on certificate errors
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Every error code reaches the default branch and returns, so load errors are neither
		// handled here nor passed to the superclass.
		switch (errorCode) {
		default:
			return;
		}
	}

}
