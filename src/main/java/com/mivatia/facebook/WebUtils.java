/*
 * Groups static helpers for a WebView client of Facebook's mobile site: sorting URLs into page
 * types, reading the session cookie, choosing a user agent, pulling ids out of HTML, loading
 * bundled text and downloading images. The class keeps no instance state. Mutable static fields
 * such as userAgent, useFirefoxAgent, account and lastPageType are shared with the rest of the
 * program instead. setUserAgent reads the agent fields and extractUserId reads account, so those
 * fields must be set before these calls depend on them.
 */
package com.mivatia.facebook;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.mivatia.crypto.KeyProvider;
import com.mivatia.model.Account;
import com.mivatia.settings.AesCrypt;
import com.mivatia.update.ads.AdManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {

	public static String jsonHijackPrefix = "for (;;);";

	public static String mobileUserAgent = "Mozilla/5.0 (Android 6.0; Mobile; rv46.0) AppleWebKit/537.36 (KHTML, like Gecko) Gecko/46.0 Firefox/46.0";
	public static String desktopUserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36";
	/**
	 * When true, setUserAgent ignores its flag and always installs a fixed Firefox mobile string.
	 */
	public static boolean useFirefoxAgent = false;
	/**
	 * Starts as null; setUserAgent copies it into the WebView whenever the mobile agent is
	 * requested, so it should be assigned before then.
	 */
	public static String userAgent;

	// Page types returned by getPageType
	public static int pageHome = 0;
	public static int pageFriends = 1;
	public static int pageWatch = 2;
	public static int pageMessages = 3;
	public static int pageNotifications = 4;
	public static int pageBookmarks = 5;
	public static int pageOther = 5;
	/**
	 * Starts as pageHome; nothing in this class updates it.
	 */
	public static int lastPageType = pageHome;

	/**
	 * When non-null, extractUserId treats an id equal to this account's id as a miss and searches
	 * for a different number.
	 */
	public static Account account;
	public static AdManager session;

	/**
	 * Zero-argument action that runAfterDelay invokes.
	 */
	public static interface Callback {
		void execute();
	}

	/**
	 * Returns false both when there is no active network and when one exists but is not connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Null-safe; true when the URL contains any of five mobile page paths, matched as substrings
	 * anywhere in the URL.
	 */
	public static boolean isFacebookPage(String url){

		if (url == null) return false;

		return (url.contains("facebook.com/home") ||
				url.contains("facebook.com/friends/center/requests") ||
				url.contains("facebook.com/notifications") ||
				url.contains("facebook.com/messages") ||
				url.contains("facebook.com/bookmarks"));

	}

	public static String getProfilePictureUrl(String uid){

		return String.format("http://graph.facebook.com/%s/picture?type=normal", uid);

	}

	/**
	 * Checks run in order and the first match wins, so a home URL containing bookmarks gives
	 * pageBookmarks before the plain home check is reached. For example, home.php?sk=h_chr has no
	 * bookmarks and no sharer-dialog.php, so it falls through to pageHome. A null URL throws
	 * NullPointerException.
	 */
	public static int getPageType(String url){

		if (url.contains("facebook.com/home") && url.contains("bookmarks")){
			return WebUtils.pageBookmarks;
		} else if (url.contains("facebook.com/friends/center/requests")){
			return WebUtils.pageFriends;
		} else if (url.contains("facebook.com/facebookwatch/")){
			return WebUtils.pageWatch;
		} else if (url.contains("facebook.com/notifications")){
			return WebUtils.pageNotifications;
		} else if (url.contains("facebook.com/messages")){
			return WebUtils.pageMessages;
		} else if (url.contains("facebook.com/home") && !url.contains("sharer-dialog.php")){
			return WebUtils.pageHome;
		} else {
			return WebUtils.pageOther;
		}

	}

	/**
	 * Unlike isFacebookPage, this does not accept null.
	 */
	public static boolean isNotificationsUrl(String url){

		if (url.contains("facebook.com/notifications")){
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Null-safe; requires both the messages path and the text read somewhere in the URL.
	 */
	public static boolean isMessagesReadUrl(String url){

		if (url == null) return false;

		return (url.contains("facebook.com/messages") && url.contains("read"));

	}

	/**
	 * Returns the cookie header for the mobile site only when it includes the c_user cookie,
	 * otherwise null, so a non-null result always carries c_user.
	 */
	public static String getFacebookCookies(Context context) {

		// Older platforms need a CookieSyncManager instance to exist before CookieManager is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}

		CookieManager cookieManager = CookieManager.getInstance();

		String cookieString = cookieManager.getCookie("https://m.facebook.com");

		if (cookieString != null && !cookieString.contains("c_user")){
			cookieString = null;
		}

		return cookieString;

	}

	/**
	 * Builds a fresh list of 17 codenames on each call, so callers may change it freely.
	 */
	public static ArrayList<String> getDeviceCodenames(){
		ArrayList<String> stringList = new ArrayList<String>();
		stringList.add("kyleprods");
		stringList.add("baffin");
		stringList.add("baffinlite");
		stringList.add("m0");
		stringList.add("kylepro");
		stringList.add("goldenvess3g");
		stringList.add("goldenve3g");
		stringList.add("logan");
		stringList.add("loganrelte");
		stringList.add("logandsdtv");
		stringList.add("cs02ve3gdtv");
		stringList.add("ha3g");
		stringList.add("m3");
		stringList.add("crater");
		stringList.add("afyonlte");
		stringList.add("hwY330-U05");
		stringList.add("gardaltetmo");

		return stringList;
	}

	/**
	 * Returns the diagonal in inches. Width and height in pixels are divided by the per-axis dpi
	 * and combined by Pythagoras, with the navigation bar height added to heightPixels, which can
	 * leave it out. Example: 1080 px at 400 xdpi gives 2.7, and 1776 plus 144 px at 400 ydpi gives
	 * 4.8, so the result is about 5.51. Any failure returns 0.
	 */
	public static double getScreenDiagonal(Context context){

		try {
			// Determine device screen diagonal measurement
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			int statusBarHeight = 0;
			int navigationBarHeight = 0;
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
			resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}

			return Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) +
					Math.pow((dm.heightPixels + navigationBarHeight) / dm.ydpi, 2));

		} catch (Throwable throwable){
			return 0d;
		}

	}

	/**
	 * Decodes the asset's bytes with the platform charset, sizing the buffer from available();
	 * returns null if opening or reading fails.
	 */
	public static String readAsset(String name, Context context){

		AssetManager assetManager = context.getAssets();

		try {

			InputStream inputStream = assetManager.open(name);

			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);

			inputStream.close();

			return new String(buffer);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Does nothing for null and only logs an IOException from close, so it can be used in cleanup
	 * without its own try block.
	 */
	public static void closeQuietly(Closeable closeable) {

		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Unlike readAsset, this swallows every failure and returns an empty string instead of null.
	 */
	public static String readRawResource(int id, Context context){

		String text = "";

		try {

			InputStream ins = context.getResources().openRawResource(id);
			byte[] buffer = new byte[ins.available()];

			ins.read(buffer);

			text = new String(buffer);

			ins.close();

		} catch (Exception e) {

		}

		return text;

	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called on a thread that
	 * has one. The callback then runs on that same thread after delay milliseconds.
	 */
	public static void runAfterDelay(int delay, final Callback callback){

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				callback.execute();

			}
		}, delay);

	}

	/**
	 * Keeps the last cid.g. or cid.c. number in the HTML, falling back to the last fbid= number.
	 * If the result equals the signed-in account's id, it is replaced with the first number of
	 * four or more digits after a colon or %3A. Example: cid.g.111 followed by cid.c.222 yields
	 * 222. Returns null when nothing matches.
	 */
	public static String extractUserId(String html){

		String userId = null;

		if (html != null){

			Matcher matcher = Pattern.compile("cid\\.[gc]\\.(\\d+)").matcher(html);

			// The loop has no break, so the last match is kept, not the first.
			while (matcher.find()){
				userId = matcher.group(1);
			}

			if (TextUtils.isEmpty(userId)){

				matcher = Pattern.compile("fbid=(\\d+)").matcher(html);

				while (matcher.find()){
					userId = matcher.group(1);
				}

			}

		}

		if (account != null && account.getUserId().equals(userId)){

			// Use the first number of more than three digits that follows a separator instead
			Matcher matcher = Pattern.compile("(?:%3A|:)(\\d+)").matcher(html);
			while (matcher.find()){
				String candidate = matcher.group(1);
				if (candidate != null && candidate.length() > 3){
					userId = candidate;
					break;
				}
			}

		}

		return userId;

	}

	/**
	 * Returns capturing group 1 of the first match, or an empty string when there is no match; the
	 * regex must contain at least one group or group(1) throws.
	 */
	public static String extractGroup(String page, String regex){

		Matcher matcher = Pattern.compile(regex).matcher(page);

		String group = "";

		if (matcher.find()){
			group = matcher.group(1);
		}

		return group;

	}

	/**
	 * The Firefox override wins; otherwise the mobile choice uses userAgent. Desktop mode picks a
	 * Chrome string on Jelly Bean and later and a Firefox string on older versions, and sets it
	 * only when it differs from the current value.
	 */
	@SuppressWarnings("deprecation")
	public static void setUserAgent(WebView webView, boolean useMobileUserAgent){

		if (useFirefoxAgent){
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
		} else {

			String oldUserAgent = webView.getSettings().getUserAgentString();

			if (useMobileUserAgent){
				webView.getSettings().setUserAgentString(WebUtils.userAgent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				if (!oldUserAgent.equals("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")){
					webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36");
				}
			} else {
				if (!oldUserAgent.equals("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0")){
					webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0");
				}
			}

		}

	}

	/**
	 * Never returns null: it tries the platform extension lookup first, then .png or .jpg/.jpeg
	 * anywhere in the URL, then falls back to text/plain.
	 */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(extension);
		// Fall back on the URL for common image types
		if (type == null && url.contains(".png")){
			type = "image/png";
		}
		if (type == null && (url.contains(".jpg") || url.contains(".jpeg"))){
			type = "image/jpeg";
		}
		if (type == null){
			type = "text/plain";
		}
		return type;
	}

	/**
	 * Unescapes the URL, fetches it with a 20 s connect timeout and 120 s read and write timeouts,
	 * then decodes the body. Returns null on any exception or when the bytes are not an image.
	 */
	public static Bitmap downloadBitmap(String url){

		url = unescapeUrl(url);

		Bitmap bitmap = null;

		try {
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(20L, TimeUnit.SECONDS)
					.readTimeout(120L, TimeUnit.SECONDS)
					.writeTimeout(120L, TimeUnit.SECONDS)
					.build();
			Request request = new Request.Builder()
					.url(url)
					.build();
			Response response = client.newCall(request).execute();

			byte[] bytes = response.body().bytes();

			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	/**
	 * Turns CSS-style hex escapes (a backslash, two hex digits and a space) back into their
	 * characters. The trailing space is part of the pattern, so an escape without it is left
	 * unchanged.
	 */
	public static String unescapeUrl(String url){

		return url.replace("\\3a ", ":") // :
				.replace("\\3d ", "=") // =
				.replace("\\26 ", "&")
				.replace("\\25 ", "%"); // %

	}

	/**
	 * Reads the params.txt asset, decrypts the whole text with the key from KeyProvider and splits
	 * it into lines. Any failure is logged and the list built so far, usually empty, is returned.
	 */
	public static ArrayList<String> readParams(Context context){

		ArrayList<String> paramList = new ArrayList<String>();

		try {
			AssetManager assetManager = context.getAssets();
			InputStream ins = assetManager.open("params.txt");
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);
			String text = new String(buffer);
			text = AesCrypt.decrypt(KeyProvider.getKey(context), text);
			BufferedReader reader = new BufferedReader(new StringReader(text));
			String line = reader.readLine();
			while (line != null){
				paramList.add(line);
				line = reader.readLine();
			}
			reader.close();
			ins.close();
		} catch (Exception e){
			e.printStackTrace();
		}

		return paramList;

	}

}
