/*
 * Hosts a web-based video call with one peer in a WebView. onCreate configures the WebView, builds
 * the call address from intent extras and loads it, and on Android M and later asks for camera and
 * microphone through PermissionHelper. The nested chrome client grants the page's media requests
 * only for the call URL's own scheme and host, switching audio to in-call speaker mode, and shows
 * fullscreen custom views in a separate container. finish restores normal audio, clears web
 * storage and destroys the WebView, so the audio mode set by a grant lasts only as long as the
 * activity.
 */
package com.mivatia.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivatia.attachment.PermissionHelper;
import com.mivatia.settings.AppPreferences;
import com.mivatia.customeView.view.CustomWebView;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;

public class VideoCallActivity extends AppCompatActivity {

    /**
     * The peer id is appended directly, e.g. a partner id of 42 loads this address ending in
     * peer_id=42.
     */
    private static final String CALL_URL = "https://www.facebook.com/videocall/incall/?peer_id=";

    View customView;
    int pageState;
    private CustomWebView webView;
    private PermissionHelper permissionHelper;
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Set together with customView in onShowCustomView and called back when that view is hidden.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer;
    private String partnerId;

    @Override
    public void finish() {
        super.finish();
        WebStorage webStorage = WebStorage.getInstance();
        // Clears all data held through the WebView storage API, not only the call page's.
        webStorage.deleteAllData();
        // The call's audio routing ends with the call
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(false);

        // The WebView is destroyed here, so it must not be used after finish returns.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed finishes the activity, so the overridden finish has
        // already torn down the WebView before the session is told the call ended.
        super.onBackPressed();
        if (WebUtils.session != null){
            WebUtils.session.onCallEnded();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.videoCall);
        customViewContainer =  findViewById(R.id.customContener);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(new GestureTouchListener(new GestureDetector (this, new DoubleTapFilter())));
        webView.getSettings().setAllowFileAccess (true);
        webView.getSettings ().setJavaScriptCanOpenWindowsAutomatically (true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs (true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode (WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Only devices below API 18 get these settings, e.g. API 17 applies them and API 18 skips
        // them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState (WebSettings.PluginState.ON);
            webView.getSettings().setRenderPriority (WebSettings.RenderPriority.HIGH);
            webView.getSettings().setAppCacheMaxSize (1024*1024*5);
        }

        // Hardware layers are used from KitKat (API 19) on, and older devices render the WebView
        // in software.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType( View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.JELLY_BEAN) {
            // Lets call media start playing without a user tap, applied on API 17 and later.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebViewClient(new CallWebViewClient ());
        webView.setWebChromeClient(new CallWebChromeClient());
        webView.getSettings().setAllowFileAccess (true);
        webView.getSettings ().setJavaScriptCanOpenWindowsAutomatically (true);

        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        if (getIntent() != null){
            partnerId = getIntent().getStringExtra("partner_id_key");
            setTitle( "Calling " + getIntent().getStringExtra("title_key"));
            // Runs after the fixed desktop user agent above, so whatever agent this helper sets
            // takes precedence.
            WebUtils.setUserAgent(webView, false);
            webView.loadUrl( CALL_URL + partnerId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The helper exists only on M and later, and onActivityResult and onResume check for
            // that before using it.
            permissionHelper = new PermissionHelper(this, new AppPreferences(this));
            permissionHelper.requestPermissions(permissions);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()){
            case android.R.id.home :
                // The toolbar's up arrow runs the same teardown in finish, but only the back path
                // also calls onCallEnded.
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper.onResume();
        }
    }


    class CallWebChromeClient extends WebChromeClient{

        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            // Page console output goes to the error log with its source line, and returning true
            // marks the message handled.
            Log.e("MyApplication", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId() );
            return true ;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            try {
                if (customView != null) {
                    customView.setVisibility(View.GONE);
                    customViewContainer.setVisibility(View.GONE);

                    // Hide the custom view.
                    customViewContainer.removeView(customView);
                    // Tells the WebView the custom view is gone, and clearing customView
                    // afterwards lets the next show request through.
                    customViewCallback.onCustomViewHidden();

                    customView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only the call page's own origin may use the camera and microphone
            if (!isCallOrigin(request.getOrigin())) {
                request.deny();
                return;
            }
            // Route audio as a call over the speaker, then grant every requested resource
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(true);
            // The grant is posted to the UI thread with every resource the page asked for, e.g.
            // both video capture and audio capture.
            runOnUiThread(new PermissionGrantRunnable(request));
        }

        private boolean isCallOrigin(Uri origin) {
            if (origin == null) {
                return false;
            }
            Uri call = Uri.parse(CALL_URL);
            // Both values come from the fixed call URL, so getScheme and getHost are non-null
            // here, and a null origin has already returned false.
            return call.getScheme().equalsIgnoreCase(origin.getScheme())
                    && call.getHost().equalsIgnoreCase(origin.getHost());
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // Only one custom view is shown at a time, and a second request is refused by
                // reporting it hidden straight away.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // Stash the custom view
                customView = view;
                // Finally show the custom view container.
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(customView);
                customViewCallback = callback;
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        class PermissionGrantRunnable implements Runnable {
            final PermissionRequest request;

            PermissionGrantRunnable(PermissionRequest request) {
                this.request = request;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public  void run() {
                // Grants exactly the resources listed in the request, nothing more.
                request.grant(request.getResources());
            }
        }
    }

    class CallWebViewClient extends WebViewClient {



        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets pageState whenever a new page load begins.
            pageState = 0;
        }
    }

    class GestureTouchListener implements  View.OnTouchListener{

        final GestureDetector detector;

        GestureTouchListener(GestureDetector gestureDetector) {
            this.detector = gestureDetector;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500L);
            // The detector's result decides whether the WebView sees the event, and
            // DoubleTapFilter makes double taps report as handled.
            return detector.onTouchEvent(event);
        }
    }

    public class DoubleTapFilter extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning true consumes the double tap, so onTouch keeps it from the WebView, while
            // single taps still pass because onDown stays false.
            return true;
        }
    }
}
