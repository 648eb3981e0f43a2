/*
 * Shows a web page in a WebView and changes its first stylesheet. For the first .css request after
 * each page start, that stylesheet is fetched directly with OkHttp, the bundled asset other.css is
 * appended, and the combined text is returned to the WebView as the response. The counter
 * cssRequestCount is the shared state: onCreate and onPageStarted reset it to zero, and
 * shouldInjectCss increments it for each .css URL so that only the first one passes. A
 * WebChromeClient mirrors load progress in a progress bar.
 */
package com.mivatia.activity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class LiveStreamActivity extends AppCompatActivity {
    private  ProgressBar progressBar;

    private WebView webView;

    /**
     * Counts the .css URLs seen since the last page start. It is incremented from
     * shouldInterceptRequest, which WebView calls off the UI thread, and reset from UI-thread
     * callbacks, hence volatile.
     */
    private volatile int cssRequestCount=0;
    /**
     * Returns null for a non-.css URL or when fetching or reading fails; a null response makes the
     * WebView load the resource itself.
     */
    private WebResourceResponse loadCssResponse(String url) {
        if (url.contains(".css")) {
            //att css to webview

            try {
                OkHttpClient client = new OkHttpClient();
                Request webRequest = new Request.Builder().url(url).build();
                // A synchronous call, which is allowed here because this runs inside
                // shouldInterceptRequest, off the UI thread.
                String facebookCss = client.newCall(webRequest).execute().body().string();

                String otherCss = readStream(getAssets().open("other.css"));

                // The asset rules come after the fetched ones, so for selectors of equal
                // specificity they win in the cascade.
                String result = facebookCss +"\n "+otherCss;

                InputStream responseStream = new ByteArrayInputStream(result.getBytes("UTF-8"));
               return new WebResourceResponse("text/css", "UTF-8", responseStream);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    String readStream(InputStream is) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

    // true only for the first .css request since the page started loading
    public synchronized boolean shouldInjectCss(String url) {
        // The short-circuit order matters: a null or non-.css URL never reaches the increment.
        // After a reset, the first .css URL makes the count 1 and returns true; the second makes
        // it 2 and returns false.
        return url!=null && url.contains(".css") && ++cssRequestCount == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);

        webView = findViewById(R.id.webView);
        cssRequestCount = 0;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LiveStreamWebViewClient());
        webView.setWebChromeClient(new LiveStreamChromeClient());


        WebUtils.setUserAgent(webView, false);
        webView.loadUrl("https://www.facebook.com/livemap/");

        progressBar = findViewById(R.id.progress);


    }

    private class LiveStreamWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            cssRequestCount = 0;
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The default implementation passes the request URL on to the string overload below,
            // where the interception happens.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (shouldInjectCss(url)){
                // The URL has already been counted, so if loading fails and null is returned, no
                // later stylesheet on this page is tried.
                return loadCssResponse(url);
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    private class LiveStreamChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // Nothing here makes the bar visible again, so once hidden it stays hidden for later
            // loads.
            if (newProgress > 80) {
                progressBar.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    }

}
