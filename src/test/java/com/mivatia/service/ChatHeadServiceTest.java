/*
 * Exercises ChatHeadService under Robolectric, with overlay permission granted unless a test turns
 * it off. Each URL goes through startChatHead, and the captured intent is fed to onStartCommand.
 * The private fields chatHeadController and chatHeadViews are read by reflection to see the heads
 * and which content view is attached. create must run before start, because start calls the
 * service held in the field.
 */
package com.mivatia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;

import com.mivatia.facebook.WebUtils;
import com.mivatia.model.Account;
import com.mivatia.model.ChatHead;
import com.mivatia.service.chathead.ui.ChatHeadItem;
import com.mivatia.service.chathead.ui.container.ChatHeadController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    /**
     * Thread URL prefix. Tests append an id, and repeating an id sends the start to the existing
     * head.
     */
    private static final String THREAD = "https://mobile.facebook.com/messages/read/?tid=cid.c.";
    private Application app;
    private ChatHeadService service;

    @Before
    public void setUp() {
        // Profile pictures are fetched through a closed local proxy, so no test reaches the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is on by default. The permission test turns it off before calling
        // create.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void create() {
        service = Robolectric.buildService(ChatHeadService.class).create().get();
    }

    // Starts the service as FbView and WebViewBridge do, handing it the intent they send.
    private int start(String url) {
        // The intent is taken from the shadow application instead of letting Robolectric start
        // anything. It is then handed to the already created service with start id 1.
        ChatHeadService.startChatHead(app, url, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        int result = service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
        return result;
    }

    @SuppressWarnings("unchecked")
    private <V> V field(String name) throws Exception {
        // Reads a private field of the service by name. The cast to V is unchecked, so a wrong
        // type only fails where the caller uses the value.
        java.lang.reflect.Field f = ChatHeadService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (V) f.get(service);
    }

    private List<ChatHeadItem<ChatHead>> heads() throws Exception {
        return this.<ChatHeadController<ChatHead>>field("chatHeadController").getChatHeads();
    }

    /**
     * A head's content view has a parent only while that head is open, so a null parent means the
     * head is not shown.
     */
    private View content(int head) throws Exception {
        return this.<Map<ChatHead, View>>field("chatHeadViews").get(heads().get(head).getKey());
    }

    @Test
    public void addsSelectsAndLimitsHeadsInForeground() throws Exception {
        // The heads' icons come from WebUtils' http picture address.
        assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        create();
        // The foreground notification with id 1100 is set on create, before any start.
        assertEquals(1100, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        start(THREAD + "1001");
        start(THREAD + "2002");
        // Two thread starts give three heads, one more than the number of threads.
        assertEquals(3, heads().size());
        // Opening the second thread detaches the first thread's content.
        assertNull(content(1).getParent());
        // The same tid with a trailing parameter selects head 1 instead of adding a head. This
        // attaches head 1's content and detaches head 2's.
        start(THREAD + "1001&extra");
        assertEquals(3, heads().size());
        assertNotNull(content(1).getParent());
        assertNull(content(2).getParent());
        start(THREAD + "3003");
        start(THREAD + "4004");
        assertEquals(5, heads().size());
        start(THREAD + "5005");
        // A sixth head is refused with a toast, and the count stays at five.
        assertEquals(5, heads().size());
        assertEquals("You only use up to 5 chatheads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeHidesOpenHead() throws Exception {
        create();
        start(THREAD + "1001");
        assertNotNull(content(1).getParent());
        // The close value detaches the open content but keeps both heads.
        start("VALUE_CLOSECHATHEAD");
        assertNull(content(1).getParent());
        assertEquals(2, heads().size());
    }

    @Test
    public void removingLastHeadStopsService() throws Exception {
        create();
        start(THREAD + "1001");
        // Each long click removes one head. The service stops itself only after the last one is
        // gone.
        heads().get(0).view.performLongClick();
        assertEquals(2, heads().size());
        heads().get(1).view.performLongClick();
        assertEquals(1, heads().size());
        assertFalse(Shadows.shadowOf(service).isStoppedBySelf());
        heads().get(0).view.performLongClick();
        assertTrue(heads().isEmpty());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionNothingIsCreated() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        create();
        // Without permission, onStartCommand still returns START_STICKY but creates no controller
        // and no notification.
        assertEquals(Service.START_STICKY, start(THREAD + "1001"));
        assertNull(field("chatHeadController"));
        assertNull(Shadows.shadowOf(service).getLastForegroundNotification());
        // Stopped, so a start once the permission is given finds a new, set-up service.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ownIdGivesWayToPartnersId() throws Exception {
        WebUtils.account = new Account("500", "Me", "c_user=500");
        try {
            create();
            // Both tids begin with the account's own id 500. Getting three heads shows that the
            // partner ids 7777 and 8888 tell the two threads apart.
            start("https://mobile.facebook.com/messages/read/?ref=931234&tid=cid.c.500%3A7777");
            start("https://mobile.facebook.com/messages/read/?ref=931234&tid=cid.c.500%3A8888");
            assertEquals(3, heads().size());
        } finally {
            // The account is static, so it is cleared even when an assertion fails.
            WebUtils.account = null;
        }
    }
}
