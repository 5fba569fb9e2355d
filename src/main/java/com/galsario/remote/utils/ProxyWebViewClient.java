/*
 * Stops the WebView from passing link navigations to another app.
 */
package com.galsario.remote.utils;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page load inside the WebView instead of handing links to a browser.
 */
public class ProxyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false tells the WebView to load the request itself.
        return false;
    }
}
