/*
 * Puts a plain platform WebView inside a SwipeRefreshLayout and passes itself as the
 * WebViewCallback to a ChromeClient and a WebClient. setup creates the view and the preference and
 * network session objects, then calls configureWebView, which installs both clients and a
 * JavaScript bridge under Urls.bridgeName. onPageStarted injects theme CSS; onPageFinished
 * schedules scripts that rewrite links, the composer input and inline videos so taps call into the
 * page's adv object instead of navigating. shouldOverrideUrl chooses per URL whether to open
 * another app or activity, load a message thread, or let the WebView continue, and it branches on
 * whether the context is an Activity.
 */
package com.mivatia.customeView.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatia.activity.DetailsOtherLinkActivity;
import com.mivatia.activity.MainActivity;
import com.mivatia.facebook.Urls;
import com.mivatia.facebook.WebUtils;
import com.mivatia.service.ChatHeadService;
import com.mivatia.attachment.WebViewCallback;
import com.mivatia.webbridge.NotificationCountListener;
import com.mivatia.webbridge.WebViewBridge;
import com.mivatia.settings.AppPreferences;
import com.mivatia.settings.NetworkSession;

import java.net.URLDecoder;

public class FbView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, WebViewCallback, CustomWebView.ScrollCallback {
    private WebView webView;
    private ChromeClient chromeClient;
    private Context context;
    private AppPreferences cssProvider;
    private NetworkSession networkSession;
    /**
     * Set by onPageFinished and cleared by onLoadResource.
     */
    private boolean pageFinished;
    private boolean videosHandled;
    private int progress = 0;


    public FbView(Context context) {
        super(context);
        setup(context);

    }


    public FbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * context is stored before configureWebView, which hands it to ChromeClient and the bridge.
     */
    private void setup(Context context) {
        webView = new WebView(context);
        this.context = context;
        addView(webView);
        pageFinished = false;
        cssProvider = new AppPreferences(context);
        networkSession = new NetworkSession(context, cssProvider);
        configureWebView();

    }

    /**
     * Runs the script through WebUtils.runAfterDelay(100, ...), using evaluateJavascript on KitKat
     * and newer and a javascript: URL load before that; a null view is skipped when the callback
     * runs. evaluateJavascript reads the javascript: prefix as a statement label, so the same
     * string works on both paths.
     */
    private void runJavascript(final WebView view, final String script) {
        WebUtils.runAfterDelay(100, new WebUtils.Callback() {
            @Override
            public void execute() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (view != null) {
                        view.evaluateJavascript(script, null);
                    }
                } else {
                    if (view != null) view.loadUrl(script);
                }
            }
        });
    }


    // Routes link clicks, composer focus and inline videos through the JS bridge
    private void injectScripts() {
        // Posted 100 ms later on the UI thread, after the finish callback has returned.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl("javascript: (window.progressHandClick = function progressHandClick() {var links = document.getElementsByTagName('a');\n" +
                        "for (var i = 0; i < links.length; i++) {\n" +
                        "    if (links[i].hasAttribute(\"href\") && !links[i].getAttribute(\"href\").endsWith(\"#\") && !links[i].hasAttribute(\"linkmess\")) {\n" +
                        "        links[i].setAttribute(\"linkmess\", links[i].getAttribute(\"href\"));\n" +
                        "        links[i].removeAttribute(\"href\");\n" +
                        "        links[i].onclick = function(event) {\n" +
                        "            adv.handleHtml((/^\\w+:/.test(this.getAttribute(\"linkmess\")) ? \"\" : \"https://m.facebook.com\")+this.getAttribute(\"linkmess\") + \"urlEnd \" + this.innerHTML);\n" +
                        "        }\n" +
                        "\n" +
                        "    }\n" +
                        "}})()");


                // The function above has already run once; this also assigns it to window.onload.
                webView.loadUrl("javascript:(function() { window.onload=progressHandClick; })()");

                // Each #composerInput gets an empty linkmess once, so its focus handler calling
                // adv.setfocus is attached only on the first run.
                webView.loadUrl("javascript: (window.progressFocus = function progressFocus() {var links = document.querySelectorAll('#composerInput');\n" +
                        "for (var i = 0; i < links.length; i++) {\n" +
                        "    if ( !links[i].hasAttribute(\"linkmess\")) {\n" +
                        "        links[i].setAttribute(\"linkmess\", \"\");\n" +
                        "        links[i].onfocus = function(event) {\n" +
                        "            adv.setfocus();\n" +
                        "        }\n" +
                        "    }\n" +
                        "}})()");

                webView.loadUrl("javascript:(function() { window.onload=progressFocus; })()");

                // Inline video containers lose data-sigil so a later run skips them; their
                // data-store JSON gives src and videoID for an onClick that calls
                // adv.processVideo.
                webView.loadUrl("javascript:(window.prepareVideo = function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'adv.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
                webView.loadUrl("javascript:(function() { window.onload=prepareVideo; })()");

            }
        }, 100);
    }


    private void injectPageScripts() {
        // The lock covers only posting the runnable; the scripts run later on the UI thread
        // outside it.
        synchronized (this) {
            injectScripts();
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        // Returns null for every URL, which for WebView means no replacement response.
        return null;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only hides the spinner; the page is not reloaded.
        setRefreshing(false);
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onScrollChange(int oldScrollY, int scrollY) {

    }

    @Override
    public void onWebViewReady(WebView webView) {

    }

    @Override
    public void onPageStarted(WebView view, String url) {
        injectCustomCss();
    }

    @Override
    public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {

    }

    public void loadPage(String url) {
        // URLs containing facebook.com/messages/ pass false to setUserAgent and all others true;
        // the spinner stays until onPageFinished clears it.
        WebUtils.setUserAgent(webView, !url.contains("facebook.com/messages/"));

        setRefreshing(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        try {
            // With an Activity context, URLs are routed inside the app; otherwise the else branch
            // starts activities in a new task or uses the chat head.
            if (context instanceof Activity) {
                // Most checks below use the percent-decoded form, so a target encoded inside a
                // redirect link is still matched.
                String decode = URLDecoder.decode(url, "UTF-8");
                // Any of these substrings anywhere in the raw URL sends it to whichever app
                // handles ACTION_VIEW for it.
                if (url.contains("youtube.com") || url.contains("youtu.be") || url.contains("market://")
                        || url.contains("mailto:") || url.contains("tel:") || url.contains("vid:") || url.contains("fbsbx.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                } else if (decode.contains("https://scontent") && decode.contains("fb")) {
                    return true;
                } else if (decode.contains("intent://")) {
                    if (decode.contains("video")) {
                        Toast.makeText(context, "Funtion not support!", Toast.LENGTH_LONG).show();
                    } else {
                        if (decode.contains("user/") && decode.contains("/?vc")) {
                            WebUtils.setUserAgent(view, false);
                            String threadId = decode.substring(decode.indexOf("user/") + 5, decode.indexOf("/?vc"));
                            view.loadUrl("https://m.facebook.com/messages/thread/" + threadId);
                        }
                    }

                    return true;
                } else if (decode.contains(Urls.redirectPrefix) || !decode.contains("facebook.com")) {

                    if (decode.contains(Urls.redirectPrefix)) {
                        // The target is the text after the redirect prefix, cut at '&h=' when
                        // present: prefix + 'target&h=token' yields 'target'.
                        int start = decode.indexOf(Urls.redirectPrefix);
                        int end = decode.indexOf("&h=");
                        decode = decode.substring(start + Urls.redirectPrefix.length(), end < 0 ? decode.length() : end);
                    } else {
                        // Off-site links pass the raw, still-encoded url, not the decoded form.
                        decode = url;
                    }

                    Intent intent = new Intent(context, DetailsOtherLinkActivity.class);
                    intent.putExtra("other_link", decode);
                    context.startActivity(intent);
                    return true;
                } else if (decode != null) {
                    // Every path here returns false, so remaining site URLs load in this WebView;
                    // a null host throws, and the catch below also ends in false.
                    if (!Uri.parse(decode).getHost().endsWith("facebook.com")) {
                        if (!Uri.parse(decode).getHost().endsWith("m.facebook.com") && !url.contains(".gif")) {
                            return false;
                        }
                    }
                    return false;
                }

            } else {
                // Message URLs go to the chat head; other site URLs reopen MainActivity with
                // action INTENT_NOTIFIRE and the URL as data; anything else opens MainActivity
                // with an other_link extra. The last two also send VALUE_CLOSECHATHEAD.
                // FLAG_ACTIVITY_NEW_TASK is needed because a non-Activity context has no task to
                // start into.
                if (url.contains("/messages/")) {
                    ChatHeadService.startChatHead(context, url, false);
                } else if (url.contains("facebook.com")) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("INTENT_NOTIFIRE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    ChatHeadService.startChatHead(context, "VALUE_CLOSECHATHEAD", false);

                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("other_link", url);
                    context.startActivity(intent);
                    ChatHeadService.startChatHead(context, "VALUE_CLOSECHATHEAD", false);
                }

                return true;
            }

        } catch (Exception e) {
            // Any failure, such as a malformed percent sequence rejected by URLDecoder, is printed
            // and falls through to false, so the WebView loads the URL itself.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hides the spinner shown by loadPage and schedules the link, composer and video scripts.
        setRefreshing(false);
        pageFinished = true;
        injectPageScripts();


    }

    public void configureWebView() {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport with overview mode fits pages to the screen width; pinch zoom stays
        // available while the on-screen buttons are hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        chromeClient = new ChromeClient(context, this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebClient(this));

        // Only a MainActivity context is cast to NotificationCountListener, so MainActivity must
        // implement it or the cast fails; other contexts get a null listener.
        if (context instanceof MainActivity) {
            webView.addJavascriptInterface(new WebViewBridge(context, (NotificationCountListener) context), Urls.bridgeName);
        } else {
            webView.addJavascriptInterface(new WebViewBridge(context, null), Urls.bridgeName);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Runs for every resource load, not only a new page, resetting progress and marking the
        // page unfinished.
        progress = 0;
        pageFinished = false;
    }


    // The page's file chooser answers through the activity's result.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // chromeClient is set in configureWebView during construction, so it is present here.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public void onResumeView() {
        webView.onResume();
    }


    @Override
    public void onReceivedError(WebView view, String url) {
        // Re-runs the same scripts as onPageFinished, without the lock injectPageScripts takes.
        if (!videosHandled) {
            injectScripts();
        }
    }

    public void onPauseView() {
        webView.onPause();
    }


    public void destroyView() {
        // Stops and hides the WebView before releasing it; destroy runs only on Jelly Bean MR2 and
        // newer, and after it the WebView must not be used.
        webView.stopLoading();
        webView.onPause();
        webView.clearHistory();
        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroyDrawingCache();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.destroy();
        }

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    public void injectCustomCss() {
        // Reads the file named by the theme preference, falling back to defaultcss.css only when
        // cssProvider is null, and replaces every user_name with the account's user name when an
        // account is set.
        String extracss = WebUtils.readAsset((cssProvider != null) ? cssProvider.getTheme() : "defaultcss.css", context);
        if (WebUtils.account != null) {
            extracss = extracss.replace("user_name", WebUtils.account.getUserName());
        }
        // Escaping keeps quotes and newlines in the CSS from ending the single-quoted JS string
        // below.
        extracss = org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(extracss);

        // Appends the CSS to the head as a new style element with id lmstyle.
        String js = "javascript:(function(){" +
                "var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.id = 'lmstyle'; style.innerHTML = '';style.innerHTML += '" + extracss
                + "'; parent.appendChild(style);" + "})();";
        webView.loadUrl(js);
    }

    public void prepareVideos(WebView view) {

        // Same video rewrite as injectScripts, but the onClick calls the bridge by Urls.bridgeName
        // and both scripts go through runJavascript's delay.
        runJavascript(view, "javascript:(window.prepareVideo = function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', '" + Urls.bridgeName + ".processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
        runJavascript(view, "javascript:(function() { window.onload=prepareVideo; })()");


    }

    public void setUserAgent(boolean mobile) {
        WebUtils.setUserAgent(webView, mobile);
    }


}
