/*
 * Tests the story screen: it closes with no saved accounts, a failed load clears the list and the
 * cookies, parsed stories show and open the right viewer, and a query comparator orders names.
 * Saved accounts live in a file under the app's files directory, which tearDown deletes so each
 * test starts with none. startWithFailedLoad saves one account, sets cookies, builds the screen,
 * then waits until the failed load has cleared the cookies.
 */
package com.mivatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatia.account.AccountList;
import com.mivatia.facebooklite.R;
import com.mivatia.helper.QueryComparator;
import com.mivatia.helper.StoryLoader;
import com.mivatia.model.Account;
import com.mivatia.model.StoryItem;
import com.mivatia.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {
    /**
     * Deleting this file removes every saved account, which is how tests start with an empty list.
     */
    private static final File LIST = new File("/data/data/com.mivatia.facebooklite/files/user/LIST_USER_FILE_NAME.txt");
    private static final String URL = "https://m.facebook.com";
    /**
     * A sample response with a for (;;); prefix before the JSON, which parseStories is expected to
     * skip; it holds one photo story and one video story.
     */
    private static final String MADE = "for (;;);{\"stories\":["
            + "{\"type\":\"Photo\",\"name\":\"Ann\",\"photo_url\":\"http://127.0.0.1:9/p.jpg\"},"
            + "{\"type\":\"Video\",\"name\":\"Bob\",\"photo_url\":\"http://127.0.0.1:9/v.jpg\",\"video_url\":\"http://127.0.0.1:9/v.mp4\"}]}";

    @After
    public void tearDown() {
        LIST.delete();
    }

    @Test
    public void closesWithoutSavedAccounts() {
        LIST.delete();
        assertTrue(Robolectric.buildActivity(StoryActivity.class).setup().get().isFinishing());
    }

    // The cookie carries a byte no request header may hold, so the load fails here without any network.
    private StoryActivity startWithFailedLoad() throws Exception {
        LIST.delete();
        new AccountList().addAccount(new Account("100", "Ann", "c_user=100"));
        // Polls up to 500 times, 10 ms apart (about five seconds), until the saved account can be
        // read back, since the list may be written off the main thread.
        for (int i = 0; i < 500 && new AccountList().getAccounts().isEmpty(); i++) Thread.sleep(10);
        CookieManager.getInstance().setCookie(URL, "c_user=100");
        CookieManager.getInstance().setCookie(URL, "xs=\u00e9");
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Waits up to five seconds, running the main looper, until the failed load's handling has
        // removed the cookies for the address.
        for (int i = 0; i < 500 && CookieManager.getInstance().getCookie(URL) != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void failedLoadWithNetworkClearsListAndCookies() throws Exception {
        StoryActivity activity = startWithFailedLoad();
        assertNull(CookieManager.getInstance().getCookie(URL));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gridView)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.pullView)).isRefreshing());
    }

    @Test
    public void parsedStoriesShowAndOpen() throws Exception {
        ArrayList<StoryItem> parsed = AppUtils.parseStories(MADE);
        assertEquals(2, parsed.size());
        assertEquals("Ann", parsed.get(0).getName());
        assertEquals("Photo", parsed.get(0).getType());
        assertEquals("http://127.0.0.1:9/p.jpg", parsed.get(0).getPhotoUrl());
        assertEquals("Video", parsed.get(1).getType());
        assertEquals("http://127.0.0.1:9/v.mp4", parsed.get(1).getVideoUrl());

        StoryActivity activity = startWithFailedLoad();
        // Replaces the private loader field with one that returns MADE at once, so loadStories(0)
        // fills the grid without any network.
        ReflectionHelpers.setField(activity, "loader", new StoryLoader(activity, "c_user=100", new ArrayList<>(Arrays.asList("100"))) {
            @Override
            public void load(LoadCallback callback) {
                callback.onResult(true, MADE, false);
            }
        });
        activity.loadStories(0);
        RecyclerView grid = activity.findViewById(R.id.gridView);
        // Measuring and laying out at 800 by 800 pixels makes the RecyclerView create its item
        // views, which exist only after layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        assertEquals(2, grid.getChildCount());
        assertEquals("Bob", ((TextView) grid.getChildAt(1).findViewById(R.id.txtStoryName)).getText().toString());

        // The photo item opens the photo viewer with a list of one address; the video item opens
        // the player with its video address.
        grid.getChildAt(0).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(Collections.singletonList("http://127.0.0.1:9/p.jpg"), photo.getStringArrayListExtra("photo_url"));
        grid.getChildAt(1).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/v.mp4", video.getStringExtra("VideoUrl"));
    }

    @Test
    public void queryComparatorPutsPrefixMatchesFirst() {
        ArrayList<StoryItem> items = new ArrayList<>();
        // Expected order: names that start with the query regardless of case (anna, then Annie)
        // come first, then Bob Anna, which contains it only after a space, then Carl with no
        // match.
        for (String name : new String[]{"Bob Anna", "anna", "Carl", "Annie"}) items.add(new StoryItem("Photo", name, null, null));
        Collections.sort(items, new QueryComparator("An"));
        ArrayList<String> names = new ArrayList<>();
        for (StoryItem item : items) names.add(item.getName());
        assertEquals(Arrays.asList("anna", "Annie", "Bob Anna", "Carl"), names);
    }
}
