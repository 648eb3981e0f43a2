/*
 * Runs floating chat heads as a started foreground service. onCreate checks the setting and
 * overlay permission, builds storage and controller in initChatHeads, opens the messages home head
 * and posts an ongoing notification; later ACTION_CHATHEAD intents add, select or close heads.
 * Each head's content view is inflated once and cached per ChatHead, paused on detach and
 * destroyed on removal, and removing the last cached view stops the service.
 */
package com.mivatia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.mivatia.attachment.PermissionHelper;
import com.mivatia.account.AccountList;
import com.mivatia.settings.AppPreferences;
import com.mivatia.customeView.view.FbView;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.ChatHead;
import com.mivatia.service.chathead.ui.ChatHeadAdapter;
import com.mivatia.service.chathead.ui.ChatHeadChange;
import com.mivatia.service.chathead.ui.ChatHeadItem;
import com.mivatia.service.chathead.ui.ChatHeadListener;
import com.mivatia.service.chathead.ui.ChatHeadType;
import com.mivatia.service.chathead.ui.IconBuilder;
import com.mivatia.service.chathead.ui.TextBuilder;
import com.mivatia.service.chathead.ui.container.ChatHeadController;
import com.mivatia.service.chathead.ui.container.ChatHeadStorage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class ChatHeadService extends Service {

    private ChatHeadController<ChatHead> chatHeadController;
    private ChatHeadStorage chatHeadStorage;
    /**
     * Filled by createView and emptied by onRemove; its size drives both the five-head cap in
     * addChatHead and the shutdown in onRemove.
     */
    private Map<ChatHead, View> chatHeadViews;
    private AccountList accountList;
    /**
     * Lets both onCreate and onStartCommand re-check the chat head setting on every start.
     */
    private AppPreferences appSettings;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the check so onStartCommand, which may still run after stopSelf is
        // requested, can read it even when nothing else was set up.
        appSettings = new AppPreferences(this);
        // When disabled or lacking overlay permission, nothing is initialised, and the later null
        // checks in onDestroy depend on that; the service stops, so a later start creates it anew.
        if (appSettings.isChatHeadEnabled() && PermissionHelper.hasOverlayPermission(this)) {
            chatHeadViews = new HashMap<>();
            accountList = new AccountList();
            // An account already set elsewhere is kept; only a null one is filled from the saved
            // current user.
            if (WebUtils.account == null)
                WebUtils.account = accountList.findAccount(appSettings.getCurrentUser());
            initChatHeads();
            addChatHead(new ChatHead("https://mobile.facebook.com/messages/?refid=7&_rdc=1&_rdr"));
            showForegroundNotification();
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatHeadViews != null)
            chatHeadViews.clear();
        if (chatHeadStorage != null)
            chatHeadStorage.close();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Setting and permission are re-checked on every start; when either fails the intent is
        // ignored, but the service is not stopped here.
        if (appSettings.isChatHeadEnabled() && PermissionHelper.hasOverlayPermission(this)) {
            // A null intent arrives when the system recreates the sticky service.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_CHATHEAD")) {

                String value = intent.getStringExtra("VALUE_INTENT");
                boolean showBadge = intent.getBooleanExtra("NUMBER_INTENT", false);

                // value is dereferenced unchecked, so callers must always put VALUE_INTENT; the
                // notification passes an empty string for that reason.
                if (value.contains("/messages/")) {
                    // Everything from urlEnd onward is dropped: a value of the form A + urlEnd + B
                    // becomes A.
                    if (value.contains("urlEnd"))
                        value = value.split("urlEnd")[0];
                    ChatHead chatHead = new ChatHead(value);
                    // The badge flag only ever sets a count of 1, which createIcon draws as text.
                    if(showBadge)
                        chatHead.badgeCount = 1;
                    addChatHead(chatHead);
                } else if (value.equals("VALUE_CLOSECHATHEAD")) {
                    chatHeadStorage.closeChatHead();
                } else if (TextUtils.isEmpty(value)) {
                    // The home URL itself contains /messages/ and goes through the first branch,
                    // so this one only catches the empty value the notification sends.
                    addChatHead(new ChatHead("https://mobile.facebook.com/messages/?refid=7&_rdc=1&_rdr"));
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    private Drawable createIcon(ChatHead chatHead) {
        Random random = new Random();
        int color = Color.argb(0xFF, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        IconBuilder iconBuilder = new IconBuilder();
        // Only an exact match with the home URL counts as the home head; every other head is
        // treated as a conversation with one user.
        boolean homeTab = chatHead.url.equals("https://mobile.facebook.com/messages/?refid=7&_rdc=1&_rdr");

        if (homeTab) {
            if (chatHead.bitmap == null)
                chatHead.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_start_conversation);
            iconBuilder.setImages(chatHead.bitmap);
        } else {
            if (chatHead.bitmap == null)
                chatHead.bitmap = WebUtils.downloadBitmap(WebUtils.getProfilePictureUrl(WebUtils.extractUserId(chatHead.url)));
            iconBuilder.setImages(chatHead.bitmap != null ? chatHead.bitmap : BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_start_conversation));
        }
        TextBuilder textBuilder = new TextBuilder();
        if (chatHead.badgeCount != 0)
            textBuilder.setText(String.valueOf(chatHead.badgeCount));
        textBuilder.setRotation(135).setColors(Color.WHITE, Color.RED);
        iconBuilder.setTextBuilder(textBuilder);
        iconBuilder.setBorder(Color.WHITE, 3f);
        return iconBuilder;
    }

    /**
     * url must be non-null because onStartCommand calls contains on it; the extras match the names
     * onStartCommand reads.
     */
    public static void startChatHead(Context context, String url, boolean showBadge) {
        Intent intent = new Intent(context, ChatHeadService.class);
        intent.putExtra("VALUE_INTENT", url);
        intent.setAction("ACTION_CHATHEAD");
        intent.putExtra("NUMBER_INTENT", showBadge);
        context.startService(intent);
    }

    /**
     * Deduplicates against the open heads: the home URL matches only an identical URL, and any
     * other URL matches an open head whose URL contains the same extracted user id. On a match
     * that head is selected and nothing is added, so a second request for an open conversation
     * only selects it.
     */
    private void addChatHead(ChatHead newChatHead) {
        boolean exists = false;
        Iterator<ChatHeadItem<ChatHead>> items = chatHeadController.getChatHeads().iterator();
        while (items.hasNext()) {
            ChatHeadItem<ChatHead> item = items.next();
            ChatHead chatHead = item.getKey();
            String chatHeadID = WebUtils.extractUserId(newChatHead.getUrl());
            if ((newChatHead.getUrl().contains("https://mobile.facebook.com/messages/?refid=7&_rdc=1&_rdr") && newChatHead.getUrl().equals(chatHead.getUrl())) || (chatHeadID != null && chatHead.getUrl().contains(chatHeadID))) {
                exists = true;
                chatHeadController.selectChatHead(item);
                break;
            }
        }

        if (!exists) {
            // The cap counts cached content views, not controller entries, so a head whose view
            // has not yet been created does not count.
            if (chatHeadViews.size() >= 5)
                Toast.makeText(this, "You only use up to 5 chatheads", Toast.LENGTH_LONG).show();
            else {
                boolean homeTab = newChatHead.getUrl().equals("https://mobile.facebook.com/messages/?refid=7&_rdc=1&_rdr");
                // The two calls differ only in the second argument, which is true for the home
                // head.
                if (homeTab)
                    chatHeadController.addChatHead(newChatHead, true, true);
                else
                    chatHeadController.addChatHead(newChatHead, false, true);
                chatHeadController.selectChatHead(chatHeadController.findChatHeadByKey(newChatHead));
            }
        }
    }

    /**
     * Tapping the notification sends ACTION_CHATHEAD with an empty VALUE_INTENT, which
     * onStartCommand turns into opening the messages home head.
     */
    public void showForegroundNotification() {

        Intent notificationIntent = new Intent(this, ChatHeadService.class);
        notificationIntent.putExtra("VALUE_INTENT", "");
        notificationIntent.setAction("ACTION_CHATHEAD");
        notificationIntent.putExtra("NUMBER_INTENT", false);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);

        String CHANNEL_ID = "uploading_channel";
        // From Android O a notification must name an existing channel; it is created before
        // startForeground posts the notification, and creating it again with the same id on later
        // calls does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Uploading";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Face Lite")
                    .setContentText("Opening Chathead")
                    .setSmallIcon(R.drawable.ic_menu_start_conversation)
                    .setChannelId(CHANNEL_ID)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            startForeground(1100, notification);

        } else {
            startForeground(1100, new NotificationCompat.Builder(this)
                    .setContentTitle("Face Lite")
                    .setContentText("Opening Chathead")
                    .setSmallIcon(R.drawable.ic_menu_start_conversation)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build());
        }
    }

    public void initChatHeads() {
        // Created first because the controller takes it in its constructor; onDestroy closes it.
        chatHeadStorage = new ChatHeadStorage(this);
        chatHeadController = new ChatHeadController<ChatHead>(this, chatHeadStorage);
        chatHeadController.setListener(new ChatHeadListener() {

            @Override
            public void onChatHeadRemoved(Object key, boolean userTriggered) {
                // Clearing the field after recycling makes createIcon decode or download a fresh
                // bitmap if the same ChatHead is shown again.
                ChatHead chatHead = (ChatHead) key;
                if (chatHead.bitmap != null && !chatHead.bitmap.isRecycled()) {
                    chatHead.bitmap.recycle();
                    chatHead.bitmap = null;
                }
            }

            @Override
            public void onChatHeadAdded(Object key) {

            }

            @Override
            public void onChatHeadAnimateStart(ChatHeadItem item) {
            }

            @Override
            public void onChatHeadAnimateEnd(ChatHeadItem item) {
            }

            @Override
            public void onChatHeadArrangementChanged(ChatHeadChange to, ChatHeadChange from) {

            }
        });
        chatHeadController.setAdapter(new ChatHeadAdapter<ChatHead>() {
            @Override
            public Drawable getIcon(ChatHead key) {
                return createIcon(key);
            }

            @Override
            public View createView(ChatHead key, ChatHeadItem<ChatHead> item, ViewGroup parent) {
                // Only the first createView for a key loads the URL; later ones resume the cached
                // view, so its loaded page is kept.
                View chatContentView = chatHeadViews.get(key);
                if (chatContentView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    chatContentView = inflater.inflate(R.layout.content_headchat, parent, false);
                    FbView fbChatHead = chatContentView.findViewById(R.id.fbchatHead);
                    fbChatHead.onResumeView();
                    fbChatHead.loadPage(key.url);
                    chatHeadViews.put(key, chatContentView);
                } else {
                    FbView fbChatHead = chatContentView.findViewById(R.id.fbchatHead);
                    fbChatHead.onResumeView();
                }
                parent.addView(chatContentView);
                return chatContentView;
            }

            @Override
            public void detachView(ChatHead key, ChatHeadItem<? extends Serializable> item, ViewGroup parent) {
                // Detaching pauses the page and takes the view off screen but leaves it cached for
                // the next createView.
                View cachedView = chatHeadViews.get(key);
                if (cachedView != null) {
                    FbView fbChatHead = cachedView.findViewById(R.id.fbchatHead);
                    fbChatHead.onPauseView();
                    parent.removeView(cachedView);
                }
            }

            @Override
            public void onRemove(ChatHead key, ChatHeadItem<? extends Serializable> item, ViewGroup parent) {
                View cachedView = chatHeadViews.get(key);
                if (cachedView != null) {
                    // Removal destroys the page and drops the cache entry, so a later head with
                    // this key gets a fresh view.
                    chatHeadViews.remove(key);
                    FbView fbChatHead = cachedView.findViewById(R.id.fbchatHead);
                    fbChatHead.destroyView();
                    parent.removeView(cachedView);
                }
                // last chat head gone: shut the service down
                if (chatHeadViews.size() == 0) {
                    // Passing true also removes the ongoing notification before the service stops.
                    stopForeground(true);
                    stopSelf();
                }
            }
        });
        chatHeadController.registerType(ChatHeadType.class, null);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only the map is cleared, without pausing or destroying the views; afterwards onRemove
        // finds no cached view and an empty map, so the next removal stops the service.
        if (chatHeadViews != null)
            chatHeadViews.clear();
        Log.e("quyet", "onTaskRemoved");
    }
}
