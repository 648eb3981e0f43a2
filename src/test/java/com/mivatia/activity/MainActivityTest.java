/*
 * Exercises the main browser screen under Robolectric: what it loads at launch, how new intents
 * and link clicks go to other screens or to a service, calls coming through the JavaScript bridge,
 * the file chooser and a stored flag. Two helpers find the WebView inside the custom container and
 * read the last address it was told to load. Scripts the page is given are taken from those loads,
 * or from a shadow that records every load, and are run in Rhino against a small scripted
 * document, so their effect on the page can be checked from Java.
 */
package com.mivatia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivatia.customeView.view.FbView;
import com.mivatia.facebook.Urls;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Account;
import com.mivatia.service.ChatHeadService;
import com.mivatia.settings.AppPreferences;
import com.mivatia.update.ads.AdManager;
import com.mivatia.webbridge.WebViewBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first direct child that is a WebView, or null when there is none; deeper
     * descendants are not searched.
     */
    static WebView webViewOf(ViewGroup fbView) {
        for (int i = 0; i < fbView.getChildCount(); i++) {
            if (fbView.getChildAt(i) instanceof WebView) return (WebView) fbView.getChildAt(i);
        }
        return null;
    }

    /**
     * JavaScript loads count as loads here, so the value is only the page address until something
     * injects a script.
     */
    private static String lastUrl(MainActivity activity) {
        return shadowOf(webViewOf(activity.findViewById(R.id.fbView))).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsHomeAndRoutesIntents() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Setup both loads the home address and starts the loading screen, which the test
        // identifies by its class name.
        assertEquals(Urls.facebookHomeUrl, lastUrl(activity));
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the notification action, the page to open travels as the intent's data and is
        // loaded into the same WebView instead of starting a screen.
        Intent notify = new Intent(activity, MainActivity.class).setAction("INTENT_NOTIFIRE")
                .setData(Uri.parse("https://m.facebook.com/notifications.php"));
        controller.newIntent(notify);
        assertEquals("https://m.facebook.com/notifications.php", lastUrl(activity));

        // An other_link extra opens the details screen instead; that screen is then built from the
        // captured intent to show it loads the same address.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("other_link", "https://example.org/a"));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsOtherLinkActivity.class.getName(), details.getComponent().getClassName());
        DetailsOtherLinkActivity shown = Robolectric.buildActivity(DetailsOtherLinkActivity.class, details).setup().get();
        assertEquals("https://example.org/a", shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void splashShowsSessionAndClosesAfterTwoSeconds() {
        final int[] shown = {0};
        // Replaces the shared ad session with a subclass that counts show() calls, so the splash
        // screen's call is seen without any real ad.
        WebUtils.session = new AdManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void show() {
                shown[0]++;
            }
        };
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 1900 ms of main-looper time leaves the splash open; the next 200 ms bring the total to
        // 2100 ms, past two seconds, by which time it has finished and shown the session exactly
        // once.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(1, shown[0]);
    }

    @Test
    public void fbViewRoutesLinks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FbView fbView = activity.findViewById(R.id.fbView);
        // Drains the loading-screen intent started during setup, so each later read returns the
        // intent a link caused.
        shadowOf(activity).getNextStartedActivity();

        // A mail link is handed off as an ACTION_VIEW intent; the null view argument shows the
        // routing does not need the WebView.
        assertTrue(fbView.shouldOverrideUrl(null, "mailto:someone@example.org"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());

        assertTrue(fbView.shouldOverrideUrl(null, "https://lm.facebook.com/l.php?u=https%3A%2F%2Fexample.org%2Fp&h=AT1"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsOtherLinkActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://example.org/p", other.getStringExtra("other_link"));

        // A container built on the application context rather than an activity sends a
        // message-thread link to the chat-head service as its VALUE_INTENT extra, instead of
        // starting a screen.
        FbView headView = new FbView(RuntimeEnvironment.getApplication());
        assertTrue(headView.shouldOverrideUrl(null, "https://m.facebook.com/messages/thread/42"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://m.facebook.com/messages/thread/42", service.getStringExtra("VALUE_INTENT"));
    }

    @Test
    public void bridgeReachesScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewBridge bridge = new WebViewBridge(activity, activity);

        // handleHtml gets an address and a link text joined by the urlEnd marker; only the address
        // before the marker is expected as the started intent's data.
        bridge.handleHtml("https://m.facebook.com/profile.php?id=7urlEnd Someone");
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Other screens may be started first, so intents are skipped until one targets
        // MainActivity; if none does, page ends up null and the assertion throws.
        while (page != null && !MainActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://m.facebook.com/profile.php?id=7", page.getDataString());

        // A video address opens the video screen with that address as VideoUrl; the second
        // argument is not checked here.
        bridge.processVideo("https://video.example.org/v.mp4", "1234567890");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://video.example.org/v.mp4", video.getStringExtra("VideoUrl"));

        // The four counts are expected joined by " · " in the action bar subtitle, read only after
        // the main looper has been run.
        bridge.getNumberNoti("1", "2", "3", "4");
        ShadowLooper.idleMainLooper();
        assertEquals("1 · 2 · 3 · 4", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void pageStartInjectsThemeWithAccountName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup so the account is there when onPageStarted builds the theme script; the
        // apostrophe in the name checks it survives being placed inside the script.
        WebUtils.account = new Account("7", "O'Brien", "c_user=7");
        WebView webView = webViewOf(activity.findViewById(R.id.fbView));
        // Calls the client's callback directly; the theme goes in through loadUrl, so the last
        // loaded address is the javascript: script itself.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, Urls.facebookHomeUrl, null);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:"));
        // The scripted document keeps whatever element is passed to appendChild as style, whose
        // innerHTML must equal the asset CSS with user_name replaced by the account name.
        assertEquals(WebUtils.readAsset("defaultcss.css", activity).replace("user_name", "O'Brien"), runInPage(
                "var style = {}, document = {getElementsByTagName: function() { return {item: function() {"
                        + " return {appendChild: function(s) { style = s; }}; }}; }, createElement: function() { return {}; }};",
                js, "style.innerHTML"));
    }

    // Runs a script the page is given in Rhino, after a stand-in page's setup, and returns what the check reads.
    private static String runInPage(String setup, String script, String check) {
        Context js = Context.enter();
        try {
            // Level -1 makes Rhino interpret the scripts instead of compiling them to classes.
            js.setOptimizationLevel(-1);
            Scriptable page = js.initStandardObjects();
            // Making window the global scope lets a script that sets window.onload or other window
            // fields reach the same object the check reads later.
            js.evaluateString(page, "var window = this;" + setup, "page", 1, null);
            // The script must start with the javascript: prefix, since that many leading
            // characters are cut off without checking.
            js.evaluateString(page, script.substring("javascript:".length()), "script", 1, null);
            // Context.toString turns the check's result, such as a joined array, into a Java
            // string.
            return Context.toString(js.evaluateString(page, check, "check", 1, null));
        } finally {
            // Each enter must be matched by an exit on the same thread, which is why it sits in
            // finally.
            Context.exit();
        }
    }

    @Test
    public void removeAdsFollowsStoredFlag() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // On a fresh install of the app the flag reads false.
        assertFalse(prefs.checkRemoveAds());
        prefs.setRemoveAds(true);
        assertTrue(prefs.checkRemoveAds());
    }

    @Test
    public void fileChooserAnswersThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webViewOf(activity.findViewById(R.id.fbView));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri file = Uri.parse("content://media/external/images/media/1");

        // answers::add serves as the page's ValueCallback, so each chooser's answer is appended in
        // order.
        chrome.onShowFileChooser(webView, answers::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 51426; the result is delivered for
        // that same intent so the activity can pass it back to the page.
        assertEquals(51426, chooser.requestCode);
        // An OK result with data is expected to reach the page as an array holding just that Uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        chrome.onShowFileChooser(webView, answers::add, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled chooser still answers the page, with null, which is why answers grows to two
        // entries rather than one.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{file}, answers.get(0));
        assertNull(answers.get(1));
    }

    /** Keeps every address a WebView is told to load, scripts included. */
    @Implements(WebView.class)
    public static class LoadedUrlsShadow extends ShadowWebView {
        /**
         * Static and shared by every WebView in the test, so it is cleared just before the load
         * being captured.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps ShadowWebView's own record, so getLastLoadedUrl still works
            // under this shadow.
            super.loadUrl(url);
        }
    }

    // The scripts a finished page is given run on a page of one relative link, one absolute link and the composer.
    @Test
    @Config(shadows = LoadedUrlsShadow.class)
    public void pageScriptsWireLinksComposerAndOnload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = webViewOf(activity.findViewById(R.id.fbView));
        LoadedUrlsShadow.loaded.clear();
        // Some scripts may be posted after the page finishes; 200 ms of looper time lets them run
        // before the list is read.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Urls.facebookHomeUrl);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Each recorded script loses its prefix and is joined with ";\n" into one script under a
        // single javascript: prefix, the form runInPage expects.
        StringBuilder scripts = new StringBuilder("javascript:");
        for (String url : LoadedUrlsShadow.loaded) {
            scripts.append(url.substring("javascript:".length())).append(";\n");
        }

        // Expected trace: the relative link's click sends its absolute address, urlEnd and its
        // text to handleHtml; the outside link goes with its own address; focusing the composer
        // calls setfocus; and window.onload ends up a function. The adv object in the setup
        // records those calls in clicked.
        assertEquals("https://m.facebook.com/profile.php?id=7urlEnd Ann|https://lm.facebook.com/l.php?u=xurlEnd Out|focus|function", runInPage(
                "function Link(href, text) { this.attrs = {href: href}; this.innerHTML = text; }\n"
                        + "Link.prototype.hasAttribute = function(n) { return n in this.attrs; };\n"
                        + "Link.prototype.getAttribute = function(n) { return this.attrs[n]; };\n"
                        + "Link.prototype.setAttribute = function(n, v) { this.attrs[n] = v; };\n"
                        + "Link.prototype.removeAttribute = function(n) { delete this.attrs[n]; };\n"
                        + "var links = [new Link('/profile.php?id=7', 'Ann'), new Link('https://lm.facebook.com/l.php?u=x', 'Out')];\n"
                        + "var composer = new Link('', ''); delete composer.attrs.href;\n"
                        + "var document = {getElementsByTagName: function() { return links; },\n"
                        + "  getElementById: function(id) { return id == 'composerInput' ? composer : null; },\n"
                        + "  querySelectorAll: function(q) { return q == '#composerInput' ? [composer] : []; }};\n"
                        + "var clicked = [], adv = {handleHtml: function(d) { clicked.push(d); }, setfocus: function() { clicked.push('focus'); }};",
                scripts.toString(), "links[0].onclick(); links[1].onclick(); composer.onfocus(); clicked.push(typeof window.onload); clicked.join('|')"));
    }
}
