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

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {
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

    private static Friend friend(String id, String name, boolean pinned) {
        Friend friend = new Friend();
        friend.setId(id);
        friend.setTitle(name);
        ReflectionHelpers.setField(friend, "flagged", pinned);
        return friend;
    }

    private void showFriends() {
        shadowOf(activity).clickMenuItem(R.id.action_friends);
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.recyclerView);
    }

    // Row names once the background load has ended and shown the expected number of rows.
    private List<String> names(int expected) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && (i == 0 || names.size() != expected || list.getAdapter().getItemCount() != expected
                || ThreadPoolHolder.getExecutor().getActiveCount() > 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            names.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.txtFriendName);
                if (name != null) names.add(name.getText().toString());
            }
        }
        return names;
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static String lastUrl(ViewGroup fbView) {
        for (int i = 0; i < fbView.getChildCount(); i++) {
            if (fbView.getChildAt(i) instanceof WebView) return shadowOf((WebView) fbView.getChildAt(i)).getLastLoadedUrl();
        }
        return null;
    }

    @Test
    public void savedListShowsPinnedFirstFiltersAndOpensThread() throws Exception {
        SAVED.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(SAVED))) {
            out.writeObject(new ArrayList<>(Arrays.asList(friend("11", "Jo Black", false),
                    friend("12", "Ann Jones", false), friend("13", "Bojo", true))));
        }
        WebUtils.account = new Account("500", "Me", "c_user=500");
        showFriends();
        assertTrue(activity.findViewById(R.id.friendsContainer).isShown());
        assertEquals(Arrays.asList("Bojo", "Jo Black", "Ann Jones"), names(3));

        // All three contain "jo" in some case; the one that starts with it comes first.
        type("Jo");
        assertEquals("Jo Black", names(3).get(0));
        type("AN");
        assertEquals(Arrays.asList("Ann Jones"), names(1));
        type("");
        assertEquals(Arrays.asList("Bojo", "Jo Black", "Ann Jones"), names(3));

        list.getChildAt(1).findViewById(R.id.click).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.facebook.com/messages/thread/11", lastUrl(activity.findViewById(R.id.fbView)));
        assertFalse(activity.findViewById(R.id.friendsContainer).isShown());
    }

    @Test
    public void refreshWithoutAccountDoesNothing() throws Exception {
        WebUtils.account = null;
        showFriends();
        assertEquals(0, names(0).size());
        FriendsFragment fragment = (FriendsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.friendsContainer);
        fragment.onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(((LoadMoreAdapter) list.getAdapter()).loading);
        assertEquals(Urls.facebookHomeUrl, lastUrl(activity.findViewById(R.id.fbView)));
    }
}
