/*
 * Reads, writes and clears WebView cookies through the process-wide CookieManager, and switches
 * cookie acceptance on at construction. Getters return the raw "name=value; ..." string for the
 * Facebook mobile site or Instagram. The session checks give null unless "_user" or "sessionid"
 * appears. Setters split a stored string on ";" and set each piece, and below Lollipop a
 * CookieSyncManager instance is created before cookies are touched.
 */
package com.mivatia.account;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {

    private Context context;
    private CookieManager cookieManager;

    public CookieHelper(Context context) {
        this.context = context;
        this.cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    public String getRawFacebookCookies() {
        // Older WebView versions need a CookieSyncManager before cookies can be read
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        return cookieManager.getCookie("https://m.facebook.com");
    }

    public void setFacebookCookies(String cookieStr) {
        // For "a=1; b=2" the pieces are "a=1" and " b=2", the second passed with its leading
        // space; empty pieces, as after a trailing ";", are skipped. A null string throws
        // NullPointerException.
        String[] cookies = cookieStr.split(";");
        for (int i = 0; i < cookies.length; i++) {
            String cookie = cookies[i];
            if (!cookie.isEmpty()) {
                cookieManager.setCookie(".facebook.com", cookie);
            }
        }
    }

    public String getFacebookUserCookie() {
        String cookie = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        cookie = cookieManager.getCookie("https://m.facebook.com");
        if (cookie == null || !cookie.contains("_user")) {
            cookie = null;
        }

        return cookie;
    }

    public void setInstagramCookies(String cookieStr) {
        String[] cookies = cookieStr.split(";");
        for (int i = 0; i < cookies.length; i++) {
            String cookie = cookies[i];
            if (!cookie.isEmpty()) {
                cookieManager.setCookie("https://www.instagram.com", cookie);
            }
        }
    }

    public String getInstagramSessionCookie() {
        String cookie = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        cookie = cookieManager.getCookie("https://www.instagram.com");
        if (cookie == null || !cookie.contains("sessionid")) {
            cookie = null;
        }

        return cookie;
    }

    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // From API 22 the removal runs asynchronously with no callback, and flush writes the
            // store to disk.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            // On older versions the removal is wrapped in a sync session, and sync then pushes the
            // change to storage.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
