/*
 * Declares the callbacks a WebView host reports to its listener: resource interception and
 * loading, page start and finish, URL overrides, geolocation prompts, progress, errors, titles,
 * readiness and closing. Implementers supply the behaviour for each event.
 */
package com.mivatia.attachment;

import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewCallback {
    WebResourceResponse shouldInterceptRequest(String url);
    void onLoadResource(WebView view, String url);
    void onPageStarted(WebView view, String url);
    void onPageFinished(WebView view, String url);
    boolean shouldOverrideUrl(WebView view, String url);
    void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);
    void onProgressChanged(int newProgress);
    void onWebViewReady(WebView webView);
    void onReceivedError(WebView view, String description);
    void onClosed();
    void onReceivedTitle(WebView view, String title);
}
