/*
 * Extends the platform WebView with preset settings, default request headers, a weak reference to
 * the hosting activity, and nested vertical scrolling so it can sit inside a scrolling parent. The
 * three-argument constructor builds the header map and hostname list and then runs init, which
 * sets focus, storage, JavaScript, mixed-content and cookie options. It then creates the
 * NestedScrollingChildHelper; the helper must exist before setNestedScrollingEnabled, which the
 * constructor calls last. Touch moves are offered to the parent before and after the WebView
 * scrolls, and scroll changes go to an optional ScrollCallback.
 */
package com.mivatia.customeView.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomWebView extends WebView implements NestedScrollingChild {

    /**
     * Package names of known browsers
     */
    protected static final String[] BROWSER_PACKAGES = {"org.mozilla.firefox", "com.android.chrome",
            "com.opera.browser", "org.mozilla.firefox_beta", "com.chrome.beta", "com.opera.browser.beta"};

    /**
     * Sets both file-URL access flags together, so a page loaded from a file: URL gets either both
     * permissions or neither; below Jelly Bean the method does nothing because those setters do
     * not exist there.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected static void setFileUrlAccess(WebSettings settings, boolean access) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(access);
            settings.setAllowUniversalAccessFromFileURLs(access);
        }
    }

    /**
     * Headers added to every loadUrl call; protected and final, so subclasses fill this one map in
     * place. While it is empty, the one-argument super.loadUrl is used.
     */
    protected final Map<String, String> extraHeaders;
    /**
     * getPermittedHostnames returns this live list, so callers change it directly.
     */
    protected final List<String> permittedHostnames;
    protected ChromeClient chromeClient;
    /**
     * MIME filter for uploads, defaulting to every type; only setUploadableFileTypes replaces it.
     */
    protected String uploadableFileTypes = "*/*";
    /**
     * Out-arrays reused for every helper call, so a move event allocates nothing; index 1 holds
     * the vertical window shift reported by the parent.
     */
    private final int[] nestedOffset = new int[2];
    /**
     * Index 1 holds how much of the offered vertical delta the parent consumed in a pre-scroll.
     */
    private final int[] nestedConsumed = new int[2];
    /**
     * Weak, so the view does not keep a finished activity alive; filled from an Activity context
     * in init or by setListener.
     */
    protected WeakReference<Activity> activityRef;
    private NestedScrollingChildHelper scrollHelper;
    /**
     * Touch Y of the previous event, corrected by the parent's window shift, used to compute each
     * move's delta.
     */
    private int lastY;
    /**
     * Total vertical shift the parent applied to this view since ACTION_DOWN; added to each event
     * so the WebView sees coordinates that ignore that shift.
     */
    private int scrollOffset;
    private ScrollCallback scrollCallback;


    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fields are assigned before init so an overriding init can use them; the helper is created
     * after init, so init must not call the nested-scrolling methods.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.permittedHostnames = new LinkedList<>();
        this.extraHeaders = new HashMap<>();
        init(context);
        this.scrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * Does nothing until a ChromeClient has been stored by setWebChromeClient.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init(Context context) {
        // An application or service context leaves activityRef null.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        setSaveEnabled(true);

        // The database directory is a sibling of the files directory: a files path of
        // /data/data/pkg/files gives /data/data/pkg/databases.
        String filesDir = context.getFilesDir().getPath();
        String databaseDirectory = filesDir.substring(0, filesDir.lastIndexOf("/")) + "/databases";

        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(true);
        // File access stays on, while cross-origin access from file: pages is turned off.
        setFileUrlAccess(webSettings, false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Render priority is only applied below Jelly Bean MR2; the setter is deprecated from that
        // level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // The database path is only set below KitKat
        webSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath(databaseDirectory);
        }

        // Mixed content starts blocked; setMixedContentAllowed can change that later.
        applyMixedContentMode(webSettings, false);
        setThirdPartyCookiesEnabled(true);

    }


    @SuppressLint("NewApi")
    protected void applyMixedContentMode(WebSettings webSettings, boolean allow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and newer, true maps to ALWAYS_ALLOW and false to NEVER_ALLOW; older
            // versions keep the platform default.
            final int mixedContentMode = allow ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            webSettings.setMixedContentMode(mixedContentMode);
        }
    }

    // Nested scrolling is delegated to the helper
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public List<String> getPermittedHostnames() {
        return permittedHostnames;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void loadUrl(String url) {
        // The header check and the load run under the view's monitor; with no extra headers the
        // call behaves like a plain WebView load.
        synchronized (this) {
            if (extraHeaders.size() > 0) {
                super.loadUrl(url, extraHeaders);
            } else {
                super.loadUrl(url);
            }
        }

    }

    @Override
    public void loadUrl(final String url, Map<String, String> additionalHttpHeaders) {
        // A null map is replaced by extraHeaders; a given map has extraHeaders merged into it in
        // place, so on a duplicate name the extra header's value wins.
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = extraHeaders;
        } else {
            if (extraHeaders.size() > 0)
                additionalHttpHeaders.putAll(extraHeaders);
        }

        super.loadUrl(url, additionalHttpHeaders);
    }


    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

    }


    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Forwarded only on Honeycomb and newer, where WebView.onPause exists; on older versions
        // the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Only the vertical positions reach the callback, old value first.
        if (scrollCallback != null) {
            scrollCallback.onScrollChange(oldY, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = MotionEventCompat.getActionMasked(ev);

        // A new gesture starts with no accumulated shift.
        if (action == MotionEvent.ACTION_DOWN) {
            scrollOffset = 0;
        }

        // y is read before the shift is applied, so lastY and deltaY follow the raw finger
        // position while the WebView receives shifted coordinates.
        final int y = (int) ev.getY();
        ev.offsetLocation(0, this.scrollOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(ev);
                lastY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(ev);
                stopNestedScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastY 500 and y 480 give deltaY 20.
                int deltaY = lastY - y;
                int oldY = getScrollY();

                // Called on every move; once a parent has accepted, the helper returns true
                // without searching again.
                startNestedScroll(WebView.SCROLL_AXIS_VERTICAL);

                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, nestedConsumed, nestedOffset)) {
                    // The parent's share is removed: deltaY 20 with 15 consumed leaves 5 for the
                    // page; the event is moved back by the parent's shift so that shift is not
                    // read as a drag.
                    deltaY -= nestedConsumed[1];
                    ev.offsetLocation(0, -nestedOffset[1]);
                    scrollOffset += nestedOffset[1];
                }

                result = super.onTouchEvent(ev);
                // Subtracting the shift keeps the next delta relative to the view's new position.
                lastY = y - nestedOffset[1];

                // NestedScroll
                if (deltaY < 0) {
                    final int newScrollY = Math.max(0, oldY + deltaY);
                    final int dyConsumed = newScrollY - oldY;
                    final int dyUnconsumed = deltaY - dyConsumed;
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, nestedOffset)) {
                        ev.offsetLocation(0, nestedOffset[1]);
                        scrollOffset += nestedOffset[1];
                        lastY -= nestedOffset[1];
                    }
                }
                break;
        }

        return result;
    }

    public void setCookiesEnabled(boolean enabled) {
        // Applies app-wide through the shared CookieManager, not only to this view.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setListener(Activity activity) {
        // Null clears the reference instead of wrapping null.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        } else {
            activityRef = null;
        }
    }

    public void setMixedContentAllowed(boolean allowed) {
        final WebSettings settings = getSettings();
        // Has no effect below Lollipop.
        applyMixedContentMode(settings, allowed);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnScrollChangedCallback(ScrollCallback onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }

    @SuppressLint("NewApi")
    public void setThirdPartyCookiesEnabled(boolean enabled) {
        // Scoped to this WebView; skipped below Lollipop, where the per-view setting does not
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptThirdPartyCookies(this, enabled);
        }
    }

    public void setUploadableFileTypes(String mimeType) {
        this.uploadableFileTypes = mimeType;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any client is installed, but only a ChromeClient is kept for onActivityResult; setting
        // another kind leaves the earlier ChromeClient stored.
        super.setWebChromeClient(client);
        if (client instanceof ChromeClient) {
            this.chromeClient = (ChromeClient) client;
        }
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }

    /**
     * Receives vertical scroll positions from onScrollChanged, old value first.
     */
    public interface ScrollCallback {
        void onScrollChange(int oldScrollY, int scrollY);
    }


}
