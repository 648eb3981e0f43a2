/*
 * Drives the friends screen inside MainActivity under Robolectric. A friend list saved by
 * serialization for account 500 is loaded on the shared thread pool, shown in a RecyclerView,
 * filtered by the search box and opened as a message thread in the web view. Because the load runs
 * off the UI thread and reaches the adapter only through a main-looper post, the helpers poll both
 * the looper and the pool executor. The saved file and the static WebUtils.account outlive a
 * single test, so setUp and tearDown delete the file and tearDown clears the account.
 */
package com.mivatia.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivatia.account.AccountDialogTest;
import com.mivatia.activity.MainActivity;
import com.mivatia.adapter.LoadMoreAdapter;
import com.mivatia.crypto.ThreadPoolHolder;
import com.mivatia.facebook.Urls;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Account;
import com.mivatia.model.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {
    /**
     * Holds the saved list for the account whose id is 500. saveThree writes it, and it is deleted
     * around each test so that no run sees another run's list.
     */
    private static final File SAVED = new File("/data/data/com.mivatia.facebooklite/files/user/LIST_FRIEND_500.txt");

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        SAVED.delete();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No profile pictures are fetched from the network in tests.
        Glide.with(activity.getApplicationContext()).pauseRequests();
    }

    @After
    public void tearDown() {
        SAVED.delete();
        WebUtils.account = null;
    }

    /**
     * Builds a friend with the given id and name. The pin flag is written by reflection into the
     * field named flagged, and a pinned friend is expected to sort first.
     */
    private static Friend friend(String id, String name, boolean pinned) {
        Friend friend = new Friend();
        friend.setId(id);
        friend.setTitle(name);
        ReflectionHelpers.setField(friend, "flagged", pinned);
        return friend;
    }

    private void showFriends() {
        // Opening the screen through the activity's menu item attaches the fragment as a tap
        // would. Idling the main looper runs the fragment transaction before the list is looked
        // up.
        shadowOf(activity).clickMenuItem(R.id.action_friends);
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.recyclerView);
    }

    // Row names once the background load has ended and shown the expected number of rows.
    private List<String> names(int expected) throws InterruptedException {
        // The loop runs at least once and polls every 10 ms for at most 200 rounds, about two
        // seconds. It stops once the visible names, the adapter count and the expected count all
        // agree and no pool thread is busy. If the limit is reached it returns whatever is
        // showing, so the caller's assertion reports the mismatch.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && (i == 0 || names.size() != expected || list.getAdapter().getItemCount() != expected
                || ThreadPoolHolder.getExecutor().getActiveCount() > 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            names.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.txtFriendName);
                // Rows without a name view are skipped, so a loading row never counts as a name.
                if (name != null) names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Setting the input text triggers the fragment's filter, and idling the main looper applies
     * the filtered list to the rows.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the URL last loaded by the first WebView child of the container, or null if the
     * container has no WebView child.
     */
    private static String lastUrl(ViewGroup fbView) {
        for (int i = 0; i < fbView.getChildCount(); i++) {
            if (fbView.getChildAt(i) instanceof WebView) return shadowOf((WebView) fbView.getChildAt(i)).getLastLoadedUrl();
        }
        return null;
    }

    private static void saveThree() throws Exception {
        SAVED.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(SAVED))) {
            // The list is written as an ArrayList in the order Jo Black (11), Ann Jones (12), Bojo
            // (13), and only Bojo is pinned.
            out.writeObject(new ArrayList<>(Arrays.asList(friend("11", "Jo Black", false),
                    friend("12", "Ann Jones", false), friend("13", "Bojo", true))));
        }
    }

    @Test
    public void savedListShowsPinnedFirstFiltersAndOpensThread() throws Exception {
        saveThree();
        WebUtils.account = new Account("500", "Me", "c_user=500");
        // The pool's two threads wait until the screen is up; the load queued behind them then runs.
        CountDownLatch release = AccountDialogTest.holdPool();
        showFriends();
        // Releasing the pool only after the screen is shown lets the queued load run while the
        // fragment is already attached.
        release.countDown();
        assertTrue(activity.findViewById(R.id.friendsContainer).isShown());
        // The loaded list reaches the adapter on the UI thread, not before.
        while (ThreadPoolHolder.getExecutor().getActiveCount() > 0 || !ThreadPoolHolder.getExecutor().getQueue().isEmpty()) {
            Thread.sleep(10);
        }
        // The pool is idle but the main looper has not yet run the posted result, so the adapter
        // still holds its single initial item.
        assertEquals(1, list.getAdapter().getItemCount());
        // Pinned Bojo leads, and the unpinned friends follow in their saved order.
        assertEquals(Arrays.asList("Bojo", "Jo Black", "Ann Jones"), names(3));

        // All three contain "jo" in some case; the one that starts with it comes first, the rest keep their order.
        type("Jo");
        assertEquals(Arrays.asList("Jo Black", "Bojo", "Ann Jones"), names(3));
        // AN matches only Ann Jones, which shows the match ignores case.
        type("AN");
        assertEquals(Arrays.asList("Ann Jones"), names(1));
        // Clearing the filter brings back the pinned-first order.
        type("");
        assertEquals(Arrays.asList("Bojo", "Jo Black", "Ann Jones"), names(3));

        // In the unfiltered list, row 1 is Jo Black with id 11. A tap therefore loads thread 11
        // and hides the friends container.
        list.getChildAt(1).findViewById(R.id.click).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.facebook.com/messages/thread/11", lastUrl(activity.findViewById(R.id.fbView)));
        assertFalse(activity.findViewById(R.id.friendsContainer).isShown());
    }

    @Test
    public void failedRefreshEndsLoading() throws Exception {
        // The friends page is fetched through a closed local proxy, so the fetch fails.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // The finally block clears both proxy properties so the setting does not carry into later
        // tests.
        try {
            saveThree();
            WebUtils.account = new Account("500", "Me", "c_user=500");
            showFriends();
            // The three saved rows must be on screen before the refresh starts.
            names(3);
            FriendsFragment fragment = (FriendsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.friendsContainer);
            LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
            fragment.onRefresh();
            // onRefresh sets loading at once, before the failing fetch returns.
            assertTrue(adapter.loading);
            // The loop polls for up to 500 rounds of 10 ms while the failure clears loading. The
            // saved rows must survive the failed refresh.
            for (int i = 0; i < 500 && adapter.loading; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(adapter.loading);
            assertEquals(3, names(3).size());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void refreshWithoutAccountDoesNothing() throws Exception {
        WebUtils.account = null;
        // The list lays out its loading row before the empty saved list reaches it.
        CountDownLatch release = AccountDialogTest.holdPool();
        showFriends();
        // While the pool is held, the only row laid out is the loading row.
        assertEquals(1, list.getChildCount());
        release.countDown();
        // Once the pool is released, the empty list replaces the loading row.
        names(0);
        assertEquals(0, list.getChildCount());
        FriendsFragment fragment = (FriendsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.friendsContainer);
        // Without an account, a refresh adds no loading row and leaves the web view on the home
        // page.
        fragment.onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
        assertFalse(((LoadMoreAdapter) list.getAdapter()).loading);
        assertEquals(Urls.facebookHomeUrl, lastUrl(activity.findViewById(R.id.fbView)));
    }
}
