/*
 * Fetches the newest notification and the newest message of the signed-in account from the mobile
 * web site and posts each one as a system notification. Work is enqueued through start. onCreate
 * loads preferences and a cookie source, then onHandleWork picks a cookie, calls fetchNotification
 * and fetchMessage, and passes each non-null result to postNotification. Last-posted keys stored
 * in the preferences keep the same item from being posted again on later runs. Once found, the
 * cookie is kept in a field and reused by later work on the same service instance.
 */
package com.mivatia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.mivatia.activity.LiteApplication;
import com.mivatia.activity.MainActivity;
import com.mivatia.account.AccountList;
import com.mivatia.account.CookieHelper;
import com.mivatia.settings.AppPreferences;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Account;
import com.mivatia.model.DocumentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class NotiService extends JobIntentService {

    private AppPreferences prefs;

    private AccountList accountList;

    /**
     * Every message notification uses this id, so a newer message replaces the earlier one instead
     * of stacking.
     */
    public static int defaultId = 100;

    /**
     * Session cookie string. Before KitKat it is read from preferences in onCreate; otherwise
     * onHandleWork fills it on first use.
     */
    private String cookie;

    private CookieHelper cookieStore;

    public static final void start(final Context context) {
        // The fixed job id 1000 puts every enqueue on the same work queue. The intent carries no
        // extras because onHandleWork reads everything from preferences.
        enqueueWork(context, NotiService.class, 1000, new Intent(context, NotiService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Nothing is fetched while notifications are turned off or while MainActivity reports
        // itself in the foreground.
        if (prefs.isNotificationsEnabled() && !MainActivity.isForeground) {
            if (WebUtils.isNetworkConnected(this)) {
                ArrayList<DocumentInfo> articleList = new ArrayList<>();

                // Cookie sources are tried in this order: a cookie already held, then the cookie
                // store's user cookie, then the current account's stored cookies. cookieStore is
                // null before KitKat or when CookieHelper failed to build.
                if (cookieStore != null && cookie == null) {
                    cookie = cookieStore.getFacebookUserCookie();
                }
                Account account = accountList.findAccount(prefs.getCurrentUser());
                if (account != null) {
                    // This publishes the current account through the static WebUtils.account
                    // field, which stays unchanged when no account matches.
                    WebUtils.account = account;
                }
                if (cookie == null && account != null) {
                    cookie = account.getCookies();
                }
                if (cookie != null) {
                    // Each fetch has its own try, so a failure in one, such as a missing element
                    // giving a NullPointerException, still lets the other be posted.
                    try {
                        DocumentInfo notification = fetchNotification(cookie);
                        if (notification != null) {
                            articleList.add(notification);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        DocumentInfo message = fetchMessage(cookie);
                        if (message != null) {
                            articleList.add(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Posting happens only after both fetches, with the notification first and then
                // the message.
                for (DocumentInfo article : articleList) {
                    postNotification(article);
                }
            }
        }
    }

    public void postNotification(DocumentInfo article)  {
        // Duplicate check before any download. "key" holds the item's key (the preview text
        // for messages, notif_id for notifications). It is compared with the last key posted of
        // the same kind, so an unchanged item is never posted twice.
        if (article.isMessage) {
            if (prefs.getLastMess().equals(article.key)) {
                return;
            } else {
                prefs.setLastMess(article.key);
            }
        } else {
            if (prefs.getLastNoti().equals(article.key)) {
                return;
            } else {
                prefs.setLastNoti(article.key);
            }
        }

        // The key above is stored before anything below runs, so an item counts as posted even if
        // the image download or notify fails later.
        NotificationManager notificationManager = (NotificationManager) LiteApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(LiteApplication.instance, MainActivity.class);
        intent.setAction("INTENT_NOTIFIRE");
        // The item's link becomes the intent's data URI, so MainActivity receives the page to open
        // together with the INTENT_NOTIFIRE action.
        intent.setData(Uri.parse(article.link));
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(article.imageUrl)) {
            // The image is downloaded on the work thread; a null bitmap just leaves the
            // notification without a large icon.
            bitmap = WebUtils.downloadBitmap(article.imageUrl);
        }

        NotificationCompat.Builder builder;
        // From Android O the builder needs a channel id; the channel itself is created further
        // down, just before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(LiteApplication.instance, "noti_channel");
        } else {
            builder = new NotificationCompat.Builder(LiteApplication.instance);
        }

        builder.setLargeIcon(bitmap)
                .setContentTitle(article.title)
                .setContentText(article.text)
                .setAutoCancel(true);
        if (article.isMessage) {
            builder.setSmallIcon(R.drawable.messenger);
            if (prefs.isMessagerSound()) {
                builder.setSound(Uri.parse(prefs.getMessageRingtone()));
            }
            if (!prefs.isMessageVibrate()) {
                // A single zero-length entry means no vibration. When vibration is enabled no
                // pattern is set, which leaves the default behaviour.
                builder.setVibrate(new long[]{0L});
            }
        } else {
            builder.setSmallIcon(R.drawable.notifications);
            if (prefs.isSoundEnabled()) {
                builder.setSound(Uri.parse(prefs.getNotificationRingtone()));
            }
            if (!prefs.isVibrate()) {
                builder.setVibrate(new long[]{0L});
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setVisibility(Notification.VISIBILITY_PRIVATE);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(LiteApplication.instance);
        stackBuilder.addNextIntent(intent);
        // The stack built from MainActivity makes a tap open that activity with the item's link as
        // data.
        builder.setContentIntent(stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT));
        // Foreground is checked again because the fetches and the image download take time, during
        // which MainActivity may have come to the front.
        if (!MainActivity.isForeground) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel whose id already exists does not change its importance, so
                // HIGH applies only from the first creation.
                NotificationChannel channel = new NotificationChannel("noti_channel", "Noti", importance);
                notificationManager.createNotificationChannel(channel);
            }
            // Messages always post under defaultId, while notifications post under their link's
            // hashCode, so different notification links show as separate entries.
            notificationManager.notify(article.notificationId, builder.build());
        }
        // Frees the downloaded bitmap's pixels once the notification has been built and handed to
        // the manager.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Loads the message list with a desktop user agent and strips the prefix. It then cuts the
     * first html string value out of the JSON text up to the next object boundary, unescapes it,
     * and takes the first list item. Only an item with class aclb yields a result; any other item
     * gives null.
     */
    public DocumentInfo fetchMessage(String cookie) throws IOException {

        String body = Jsoup.connect("https://m.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b").timeout(30000)
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.81 Safari/537.36")
                .cookie("https://m.facebook.com", cookie).get().getElementsByTag("body").first().text();
        // skip the prefix in front of the JSON payload
        body = body.substring(WebUtils.jsonHijackPrefix.length());
        String inner = WebUtils.extractGroup(body, Pattern.quote("\"html\":\"") + "(.*?)" + Pattern.quote("},{"));
        // Cuts the capture back to its last closing tag before a quote and re-adds the '>', so the
        // unescaped string holds only markup. If that sequence is absent, lastIndexOf returns -1
        // and substring throws.
        inner = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(inner.substring(0, inner.lastIndexOf(">\"")) + ">");
        Element info = Jsoup.parse(inner).select("ol._7k7.inner > li.item").first();
        DocumentInfo message = null;
        if (info.classNames().contains("aclb")) {
            Element anchor = info.select("a.touchable.primary[href]").first();
            String link = anchor.attr("href");
            // The image URL is the first url(...) found anywhere in the markup, not only inside
            // this item.
            String image = WebUtils.extractGroup(inner, Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")"));
            Element titleElement = anchor.select("div.content > div.lr > div.title").first();
            String title = titleElement.text();
            Element previewElement = anchor.select("div.content > div.oneLine.preview").first();
            String preview = previewElement.text();
            // The preview text serves as both the body and the duplicate key, so a new message
            // whose text matches the last one is not posted.
            message = new DocumentInfo(title, preview, "https://m.facebook.com" + link, preview, image, defaultId, true);
        }
        return message;
    }

    /**
     * Takes the first notification entry under a div with class aclb. A missing element, attribute
     * or notif_id throws, and onHandleWork logs it. The title is the app name, the body is the
     * entry's HTML converted to plain text, notif_id is the duplicate key, and the link's hashCode
     * is the notification id.
     */
    public DocumentInfo fetchNotification(String cookie) throws Exception {

        Element notificationsDoc = Jsoup.connect("https://m.facebook.com/notifications")
                .userAgent(
                        "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko)" +
                                " Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"
                )
                .timeout(30000)
                .cookie("https://m.facebook.com",
                        cookie)
                .get();

        Element info = notificationsDoc.select("div.aclb > div.touchable-notification").first();
        Element anchor = info.select("a[href]").first();
        JSONObject jsonObject =  new JSONObject(anchor.attr("data-store"));
        String notifId = jsonObject.getString("notif_id");
        String link = "https://m.facebook.com" + anchor.attr("href");
        String image = WebUtils.extractGroup(info.select("div.ib > i").first()
                .attr("style"), Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")"));
        return new DocumentInfo(LiteApplication.instance.getString(R.string.app_name), Html.fromHtml(info.select("div.ib > div.c").html()).toString(), link, notifId, image, link.hashCode(), false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and the account list are built here, before any work runs, because
        // onHandleWork uses both without null checks.
        prefs = new AppPreferences(getBaseContext());
        accountList = new AccountList();
        // From KitKat on, cookies come from CookieHelper; if building it fails, cookieStore stays
        // null and onHandleWork falls back to the account's cookies. Older versions read the
        // stored cookie once here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                cookieStore = new CookieHelper(LiteApplication.instance);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            cookie = prefs.getCookie();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
