/*
 * Robolectric tests of the account picker shown from MainActivity: saving accounts, listing them,
 * picking one, removing the active one and working out the current account. AccountDialog writes
 * its list on ThreadPoolHolder's pool. Tests use holdPool to freeze that pool, or awaitWrites to
 * wait for queued writes before reading the stored list. Each test starts with the list file
 * deleted, no active WebUtils account and no cookies.
 */
package com.mivatia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivatia.activity.MainActivity;
import com.mivatia.crypto.ThreadPoolHolder;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Account;
import com.mivatia.settings.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogTest {
    /**
     * The account list file. Deleting it before and after each test keeps saved accounts from
     * carrying across tests.
     */
    private static final File LIST = new File("/data/data/com.mivatia.facebooklite/files/user/LIST_USER_FILE_NAME.txt");
    private static final String URL = "https://m.facebook.com";
    // CookieHelper.setFacebookCookies sets the saved cookies on this domain.
    private static final String DOMAIN = ".facebook.com";

    private MainActivity activity;
    private AccountDialog accountDialog;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        LIST.delete();
        // WebUtils.account is static, so without this reset it would survive from one test to the
        // next.
        WebUtils.account = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is a private field of the activity, so it is read by reflection.
        accountDialog = ReflectionHelpers.getField(activity, "accountDialog");
        prefs = new AppPreferences(activity);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        LIST.delete();
    }

    // Both pool threads held by these two tasks means every write queued before has ended; none
    // queued after runs until the returned latch is released.
    public static CountDownLatch holdPool() throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(2);
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            ThreadPoolHolder.getExecutor().execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));
        return release;
    }

    private static void awaitWrites() throws InterruptedException {
        // Releasing right away only waits until both holders have started, that is, until earlier
        // writes are done.
        holdPool().countDown();
    }

    private void saveTwo() throws InterruptedException {
        accountDialog.addAccount(new Account("1", "One", "c_user=1; xs=one"));
        awaitWrites();
        accountDialog.addAccount(new Account("2", "Two", "c_user=2; xs=two"));
        awaitWrites();
    }

    private RecyclerView openPicker() {
        shadowOf(activity).clickMenuItem(R.id.action_accounts);
        // Idling the main looper lets the dialog show and lay out its rows before the list is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.rcvAccount);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtAccountName)).getText().toString();
    }

    @Test
    public void listsSavedAccounts() throws Exception {
        saveTwo();
        RecyclerView list = openPicker();
        // Rows appear in the order the accounts were saved.
        assertEquals(2, list.getChildCount());
        assertEquals("One", name(list, 0));
        assertEquals("Two", name(list, 1));
    }

    @Test
    public void accountsItemListsNewLoginOnSameTap() throws Exception {
        saveTwo();
        CountDownLatch release = holdPool();
        CookieManager.getInstance().setCookie(URL, "c_user=9");
        // The pool is still held here, so the third row, taken from the live login cookie, must
        // appear without waiting for any write.
        RecyclerView list = openPicker();
        release.countDown();
        assertEquals(3, list.getChildCount());
        assertEquals("9", name(list, 2));
        awaitWrites();
        // The new account is known only by its cookie id, so it is stored with that id as its
        // name.
        assertEquals("9", accountDialog.findAccount("9").getUserName());
    }

    @Test
    public void loginsSavedInQuickSuccessionAreBothStored() throws Exception {
        // Both saves are queued while the pool is held, so they run back to back. Neither may drop
        // the other's account.
        CountDownLatch release = holdPool();
        accountDialog.addAccount(new Account("1", "One", "c_user=1"));
        accountDialog.addAccount(new Account("2", "Two", "c_user=2"));
        release.countDown();
        awaitWrites();
        assertEquals("One", accountDialog.findAccount("1").getUserName());
        assertEquals("Two", accountDialog.findAccount("2").getUserName());
    }

    @Test
    public void selectingStoresCurrentUserAppliesCookiesAndCloses() throws Exception {
        saveTwo();
        // Row 1 is the second account saved, with id 2.
        openPicker().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getCurrentUser());
        assertEquals("2", WebUtils.account.getUserId());
        assertTrue(CookieManager.getInstance().getCookie(DOMAIN).contains("xs=two"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removingActiveAccountResetsCurrentUserAndSignsOut() throws Exception {
        saveTwo();
        openPicker().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", prefs.getCurrentUser());

        RecyclerView list = openPicker();
        list.getChildAt(0).findViewById(R.id.btnRemoveAccount).performClick();
        ShadowLooper.idleMainLooper();
        // "current_user" is the value the preferences hold when no user is chosen, as the last
        // test shows by setting it back.
        assertEquals("current_user", prefs.getCurrentUser());
        assertNull(WebUtils.account);
        // MainActivity was told null: it cleared the cookies.
        assertNull(CookieManager.getInstance().getCookie(DOMAIN));
        // The open list drops the removed row at once.
        assertEquals(1, list.getChildCount());
        assertEquals("Two", name(list, 0));
        awaitWrites();
        assertNull(accountDialog.findAccount("1"));
    }

    @Test
    public void addingSavedIdWritesNothing() throws Exception {
        saveTwo();
        // A known modification time shows whether the next add rewrites the file.
        assertTrue(LIST.setLastModified(1000));
        accountDialog.addAccount(new Account("2", "Other", "c_user=2"));
        awaitWrites();
        assertEquals(1000, LIST.lastModified());
        // The earlier name stays, because the duplicate id did not replace it.
        assertEquals("Two", accountDialog.findAccount("2").getUserName());
    }

    @Test
    public void currentAccountComesFromLiveCookieThenStoredUser() throws Exception {
        saveTwo();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(URL, "c_user=2");
        // c_user is set before xs here and after it below, so the id must be found whatever the
        // cookie order.
        cookies.setCookie(URL, "xs=two");
        assertEquals("2", accountDialog.getCurrentAccount().getUserId());

        cookies.removeAllCookies(null);
        cookies.setCookie(URL, "xs=one");
        cookies.setCookie(URL, "c_user=1");
        assertEquals("1", accountDialog.getCurrentAccount().getUserId());

        cookies.removeAllCookies(null);
        // With no cookies, the stored current user decides, and the "current_user" value means no
        // account.
        prefs.setCurrentUser("2");
        assertEquals("2", accountDialog.getCurrentAccount().getUserId());
        prefs.setCurrentUser("current_user");
        assertNull(accountDialog.getCurrentAccount());
    }
}
