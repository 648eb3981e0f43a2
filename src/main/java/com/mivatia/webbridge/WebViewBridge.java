/*
 * Gives page JavaScript a set of methods; only those marked @JavascriptInterface can be called
 * from script once the object is added to a WebView. Some return fixed strings (device type,
 * window level, name list, settings, sample ad). Others forward notification counts to
 * NotificationCountListener, open video or photo activities from page HTML or URLs, route links to
 * MainActivity or ChatHeadService, and serve asset files as script text. Many of the rest only log
 * or do nothing. The WebView calls these methods on its own background thread, not the main
 * thread.
 */
package com.mivatia.webbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mivatia.activity.MainActivity;
import com.mivatia.activity.PhotoViewerActivity;
import com.mivatia.activity.VideoActivity;
import com.mivatia.service.ChatHeadService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebViewBridge {

    private Context context;
    /**
     * Must be non-null, because getNumberNoti calls it without a check.
     */
    private NotificationCountListener listener;

    public WebViewBridge(Context context, NotificationCountListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String loadAsset(String path) {
        path = path.replace("file:///android_asset/", "");
        String data = null;
        try {
            data = readStream(context.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @JavascriptInterface
    public String _windowLevel() {
        return "other";
    }

    /**
     * Not annotated, so page script cannot call it. The "\\A" delimiter matches only the start of
     * input, so one next() returns the whole stream; an empty stream gives "". Closing the Scanner
     * also closes the stream.
     */
    public String readStream(InputStream stream) {
        // convert stream to string
        Scanner s = new Scanner(stream).useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

    @JavascriptInterface
    public String deviceType() {
        return "android";
    }

    @JavascriptInterface
    public void getNumberNoti(String arg1, String arg2, String arg3, String arg4) {
        this.listener.onNotiNumber(arg1, arg2, arg3, arg4);
    }

    @JavascriptInterface
    public void getimgInsta(String html) {
        // Any video element wins. Elements.attr returns src from the first matched element that
        // has it.
        Document doc = Jsoup.parse(html);
        Elements elements = doc.getElementsByTag("video");
        if (elements != null && elements.size() > 0) {
            String linkVideo = elements.attr("src");
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("VideoUrl", linkVideo);
            intent.putExtra("VideoName", "Video");
            context.startActivity(intent);
        } else {
            // With no video element, this takes src from the first img that has a srcset. If there
            // is none, the result is "", which is still sent as a one-item photo list starting at
            // position 0.
            String linkImg = doc.select("img[srcset]").attr("src");
            Intent intent = new Intent(context, PhotoViewerActivity.class);
            ArrayList<String> photoList = new ArrayList<>();
            photoList.add(linkImg);
            intent.putExtra("photo_url", photoList);
            intent.putExtra("start_position", 0);
            intent.putExtra("title_key", "Photo");
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void handleHtml(String data) {
        Log.e("WebBridge", "handleHtml " + data);
        // Messenger links that are not attachments go whole to the chat head. Attachments and
        // every other link close the chat head and open MainActivity with the INTENT_NOTIFIRE
        // action.
        if (data.contains("/messages/")) {
            if (!data.contains("facebook.com/messages/attachment")) {
                ChatHeadService.startChatHead(context, data, false);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("INTENT_NOTIFIRE");
                // NEW_TASK is needed because context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Everything after the first "urlEnd" marker is dropped. For example,
                // "a/burlEndxyz" gives data "a/b"; with no marker, the whole string is used.
                intent.setData(Uri.parse(data.split("urlEnd")[0]));
                ChatHeadService.startChatHead(context, "VALUE_CLOSECHATHEAD", false);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("INTENT_NOTIFIRE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(data.split("urlEnd")[0]));
            ChatHeadService.startChatHead(context, "VALUE_CLOSECHATHEAD", false);
            context.startActivity(intent);

        }


    }

    @JavascriptInterface
    public void handleSearchResult(String args1, String args2) {
        Log.e("WebBridge", "handleSearchResult " + args1 + " " + args2);
    }

    /**
     * These empty handlers let page scripts call these names without a JavaScript error.
     */
    @JavascriptInterface
    public void hideMenu() {
    }

    @JavascriptInterface
    public String jsMapping() {
        // A JSON array of names, returned as a string for the page script to parse.
        String listjsclass = "[\"_windowLevel\", \"_isDebug\", \"json_settings\",\"logAd_json\",\"logAdGroup_json\",\"_fb\",\"_session\",\"_photoViewer\",\"_nativeAds\"]";
        return listjsclass;
    }

    @JavascriptInterface
    public String json_settings() {

        String json = "{\"colors\": \"white\"}";
        return json;
    }

    @JavascriptInterface
    public void log(String message) {
        Log.e("WebBridge", message);
    }

    @JavascriptInterface
    public void logAdGroup_json(String ads) {
        Log.e("WebBridgeAds", "logAdGroup_json " + ads);
    }

    @JavascriptInterface
    public void logAd_json(String ads) {
        Log.e("WebBridgeAds", "logAd_json " + ads);
    }

    @JavascriptInterface
    public void onUrlChange(String url) {
        Log.e("WebBridge", "onUrlChange " + url);
    }

    @JavascriptInterface
    public void onclickNativeAds(String event) {
    }

    @JavascriptInterface
    public void openFriendlySettings() {
    }

    @JavascriptInterface
    public void openTabSharer(String o) {
        Log.e("WebBridge", "openTabSharer " + o);
    }

    @JavascriptInterface
    public void openTabWithRefresh(String newUrl) {
        Log.e("WebBridge", "openTabWithRefresh " + newUrl);
    }

    @JavascriptInterface
    public void pageReady() {
    }

    @JavascriptInterface
    public String pickNativeAd() {
        Log.e("WebBridgeAds", "renderAdAfter pickNativeAd ");
        // Always returns this one fixed JSON ad object; no ad is actually chosen.
        String ds = "  {\n" +
                "    \"icon_url\":\"https://lh3.googleusercontent.com/IjCalg4cI2AsSPjmxaeSKaP1709CjanAzwYpCNORxPbsC2OtxhtptnPdJojiOJe2NSA=w300-rw\",\n" +
                "    \"banner_url\":\"https://lh3.googleusercontent.com/IjCalg4cI2AsSPjmxaeSKaP1709CjanAzwYpCNORxPbsC2OtxhtptnPdJojiOJe2NSA=w300-rw\",\n" +
                "    \"click_url\":\"https://play.google.com/store/apps/details?id=com.nbnstudio.facebooklite\",\n" +
                "    \"header\":\"header test\",\n" +
                "    \"description\":\"des test\",\n" +
                "    \"title\":\"title test\"\n" +
                "  }";
        return ds;
    }

    @JavascriptInterface
    public void preferencesLoaded() {
    }

    @JavascriptInterface
    public void processVideo(String url, String videoId) {
        // videoId must have at least 8 characters, or substring throws
        // StringIndexOutOfBoundsException. For example, "1234567890" gives the name "12345678".
        String videoName = videoId.substring(0, 8);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("VideoUrl", url);
        intent.putExtra("VideoName", videoName);
        // The chat head is closed before the video activity starts.
        ChatHeadService.startChatHead(context, "VALUE_CLOSECHATHEAD", false);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void setfocus() {
        Log.e("WebBridgeAds", "setfocus");
    }

    @JavascriptInterface
    public void showHTML(String html) {
        Log.e("WebBridge", html);

        Log.e("WebBridge", 0 + " dsfsd");
    }

    @JavascriptInterface
    public String userscript(String name, String extension) {
        // Builds name plus extension under the asset prefix; loadAsset then strips the prefix. For
        // example, ("inject", "js") reads assets/inject.js. The result is null if the asset is
        // missing.
        String js = loadAsset("file:///android_asset/" + name + "." + extension);
        return js;
    }

}
