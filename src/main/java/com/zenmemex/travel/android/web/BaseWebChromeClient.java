package com.zenmemex.travel.android.web;

import android.webkit.WebChromeClient;

/**
 * Base of the app's chrome clients; subclasses show page progress and titles.
 */
public abstract class BaseWebChromeClient extends WebChromeClient {
}
