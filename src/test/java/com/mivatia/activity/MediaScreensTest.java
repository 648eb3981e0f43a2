/*
 * Covers the photo viewer, video player, live stream and video call screens, plus the call view's
 * touch handling and the permission helper. Each screen is built from an intent made by the intent
 * helper, and its callbacks (menu items, WebView clients, permission requests, touch events) are
 * then called directly. Results are read from Robolectric's records of downloads, toasts, intents
 * and audio mode, or from the player and stored flags. Network paths use loopback addresses on
 * port 1 that the checks do not need to reach, a local HttpServer for stylesheets, or a shadow
 * that answers video fetches with a fixed payload.
 */
package com.mivatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mivatia.attachment.HdVideoFetcher;
import com.mivatia.attachment.PermissionHelper;
import com.mivatia.customeView.view.CustomWebView;
import com.mivatia.facebooklite.R;
import com.mivatia.settings.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    private Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when the last key looks for its value.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    @Test
    public void photoViewerOpensStartPageAndDownloadsIt() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg", "http://127.0.0.1:1/c.jpg"));
        // start_position 1 selects the second of the three photos, b.jpg, which the pager and the
        // download both must use.
        Intent i = intent(PhotoViewerActivity.class, "title_key", "Album").putStringArrayListExtra("photo_url", urls).putExtra("start_position", 1);
        PhotoViewerActivity a = Robolectric.buildActivity(PhotoViewerActivity.class, i).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // A page shows its whole photo until it is touched.
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) pager.findViewById(R.id.image)).getScaleType());
        // The download item enqueues one request, for the current page's address urls.get(1).
        a.onOptionsItemSelected(new RoboMenuItem(R.id.download));
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(urls.get(1)), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void videoPlaysHttpsAtOnceElseFetchesOrAsksLogin() throws Exception {
        // An https VideoUrl goes straight into the player, and the download button shows.
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "VideoUrl", "https://127.0.0.1:1/v.mp4")).setup().get();
        assertEquals(Uri.parse("https://127.0.0.1:1/v.mp4"), a.player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnDownload).getVisibility());

        // A value with no scheme, 12345, is taken as a video id; with no sign-in cookie yet, the
        // screen toasts asking to log in.
        Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "VideoUrl", "12345")).setup();
        assertEquals("Please login again!", ShadowToast.getTextOfLatestToast());

        // Signed in, but without the hidden params the fetch reports failure.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=7");
        a = Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "VideoUrl", "12345")).setup().get();
        // The fetch finishes off the main thread, so the test polls up to 100 times, 20 ms apart
        // (about two seconds), running the main looper each time so the toast gets posted.
        for (int k = 0; k < 100 && !"Load Video Failse!".equals(ShadowToast.getTextOfLatestToast()); k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Load Video Failse!", ShadowToast.getTextOfLatestToast());
        // After a failed fetch the download button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnDownload).getVisibility());
    }

    /** Answers every video fetch at once with the payload a test sets. */
    @Implements(HdVideoFetcher.class)
    public static class PayloadShadow {
        /**
         * Static, so each test sets the payload before building the screen.
         */
        static String json;

        @Implementation
        protected void fetch(HdVideoFetcher.FetchCallback callback, String video) {
            // Answers success on the calling thread, so the player is set up before setup()
            // returns.
            callback.onResult(true, json, false);
        }
    }

    @Test
    @Config(shadows = PayloadShadow.class, instrumentedPackages = "com.mivatia.attachment")
    public void fetchedVideoWithoutHdSourcePlaysSdSource() {
        // The sign-in cookie sends the id down the fetch path instead of the login toast.
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=7");
        // The payload holds only sd_src, so the screen is expected to fall back to it.
        PayloadShadow.json = "{\"payload\": {\"sd_src\": \"https://127.0.0.1:1/sd.mp4\"}}";
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent(VideoActivity.class, "VideoUrl", "12345")).setup().get();
        assertEquals(Uri.parse("https://127.0.0.1:1/sd.mp4"), a.player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void liveStreamAppendsOtherCssToFirstSheetOfEachLoad() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the base address is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers with the same small stylesheet.
        server.createContext("/", ex -> {
            byte[] body = "div{color:red}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            LiveStreamActivity a = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
            WebView web = a.findViewById(R.id.webView);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Each page start rearms the injection: in this load the .js request is refused, the
            // first .css comes back with other.css appended, and a second .css gets null, which
            // leaves the WebView to fetch it itself.
            client.onPageStarted(web, base, null);
            assertFalse(a.shouldInjectCss(base + "/app.js"));
            WebResourceResponse r = client.shouldInterceptRequest(web, base + "/a.css");
            // The "\\A" delimiter makes the whole stream a single token.
            String css = new Scanner(r.getData(), "UTF-8").useDelimiter("\\A").next();
            String other = new Scanner(a.getAssets().open("other.css"), "UTF-8").useDelimiter("\\A").next();
            assertEquals("text/css", r.getMimeType());
            // The appended form is the fetched body, a newline and a space, then the asset's text.
            assertEquals("div{color:red}\n " + other, css);
            assertNull(client.shouldInterceptRequest(web, base + "/b.css"));
            // After a new page start the next stylesheet is injected again, and the one after it
            // is not.
            client.onPageStarted(web, base, null);
            assertTrue(a.shouldInjectCss(base + "/c.css"));
            assertFalse(a.shouldInjectCss(base + "/d.css"));
        } finally {
            // stop(0) sits in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void videoCallLoadsPartnerAndGrantsOnlyCallOrigin() {
        VideoCallActivity a = Robolectric.buildActivity(VideoCallActivity.class,
                intent(VideoCallActivity.class, "partner_id_key", "42", "title_key", "Ann")).setup().get();
        WebView web = a.findViewById(R.id.videoCall);
        // The partner id goes into the peer_id query, and the title is built from title_key.
        assertEquals("https://www.facebook.com/videocall/incall/?peer_id=42", shadowOf(web).getLastLoadedUrl());
        assertEquals("Calling Ann", a.getTitle().toString());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Only the call site's origin gets the camera; any other origin is denied.
        assertEquals("granted", ask(chrome, "https://www.facebook.com/"));
        assertEquals("denied", ask(chrome, "https://evil.example/"));
        // No plain-http part of a page loads into the call page, nor into any other such view.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, new CustomWebView(a).getSettings().getMixedContentMode());
        // The call routes audio over the speaker until the screen closes.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // The audio mode is checked once during the call and again after finish().
        a.finish();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void callViewDraggedDownHandsParentWhatItConsumed() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] scrolled = new int[2];
        // This parent accepts every nested scroll and records the vertical distances consumed and
        // left over.
        FrameLayout parent = new FrameLayout(a) {
            @Override public boolean onStartNestedScroll(View child, View target, int axes) { return true; }
            @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
                scrolled[0] = dyConsumed;
                scrolled[1] = dyUnconsumed;
            }
        };
        CustomWebView web = new CustomWebView(a);
        parent.addView(web);
        // At the top, a 50-pixel drag down scrolls nothing: all of it is left to the parent.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Going from y 100 to 150 is a 50-pixel drag down; with nothing scrolled, the view reports
        // 0 consumed and -50 unconsumed, the downward drag given as a negative scroll.
        web.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 150, 0));
        assertArrayEquals(new int[]{0, -50}, scrolled);
    }

    private String ask(WebChromeClient chrome, String origin) {
        // Only a synchronous answer is seen; if the client answered later or never, this returns
        // null.
        final String[] answer = {null};
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "granted"; }
            @Override public void deny() { answer[0] = "denied"; }
        });
        return answer[0];
    }

    @Test
    public void permissionFlagFollowsGrantResults() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AppPreferences prefs = new AppPreferences(a);
        PermissionHelper helper = new PermissionHelper(a, prefs);
        String[] perms = {Manifest.permission.CAMERA};
        // Asking does not set the flag; only results change it.
        helper.requestPermissions(perms);
        assertFalse(prefs.isPermission());
        // The request code the helper used is read from the shadow so the results match its
        // request.
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        helper.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.isPermission());
        // A later denial clears a flag that was granted before.
        helper.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.isPermission());
        // onResume rechecks the permission itself, picking up a grant made outside the request
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        helper.onResume();
        assertTrue(prefs.isPermission());
    }
}
