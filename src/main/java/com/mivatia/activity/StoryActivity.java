/*
 * Shows a two-column grid of stories fetched with the browser session cookie for the accounts
 * returned by AppUtils, and closes at once when there are none. Startup runs setupRefresh, which
 * builds the list and adapter, then startLoading, which reads the cookie and creates the loader.
 * loadStories is the only path that fills the lists, and its callback merges results on the UI
 * thread. Searching rebuilds the displayed list from the full copy, and a tap opens the tapped
 * entry in a video or photo viewer.
 */
package com.mivatia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;
import com.mivatia.adapter.StoryAdapter;
import com.mivatia.facebook.WebUtils;
import com.mivatia.helper.StoryLoader;
import com.mivatia.helper.QueryComparator;
import com.mivatia.model.StoryItem;
import com.mivatia.util.AppUtils;
import com.mivatia.facebooklite.R;

import java.util.ArrayList;
import java.util.Collections;

/*
* @desc
 * An {@link Activity} which displays list of facebook stories
 * We need login and get cookie to load list of facebook stories.
 *
 * We get the stories by using implementation of {@link StoryLoader}.
 *
 * To display them we use {@link StoryAdapter}.
*/

/*
 * @desc
 *
 * Màn hình hiển thị danh sách stories.
 *
 * Cần phải đăng nhập facebook thì mới xem được Stories
 *
 * Sử dụng {@link StoryLoader} để lấy list story
 *
 * Sử dụng {@link StoryAdapter} để hiển thị danh sách
 *
 */
public class StoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its spinner is switched off at the end of every load callback, and also when a pull happens
     * while a load is still running.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Displays the stories through the adapter with a two-column grid layout.
     */
    private RecyclerView recyclerView;
    /**
     * stories is the list instance handed to the adapter, so it is only cleared and refilled,
     * never reassigned; allStories keeps every loaded item so a search can be undone.
     */
    private ArrayList<StoryItem> stories, allStories;

    private StoryAdapter adapter;

    private final String photoType = "Photo", videoType = "Video";

    private ArrayList<String> accounts;

    /**
     * Set by loadStories and read later inside its callback; 0 means the results replace the lists
     * instead of being appended.
     */
    private int pageStart = 0;

    /**
     * Stays null until startLoading runs, and while it is null loadStories does nothing.
     */
    private String cookie;

    private final int requestCode = 126;

    private StoryLoader loader;

    private SearchView searchView;

    /**
     * With no accounts the activity finishes before any view is set up or any load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.gridView);

        refreshLayout = findViewById(R.id.pullView);
        accounts = AppUtils.getAccounts(this);

        if (accounts != null) {
            setupRefresh();
            startLoading();

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, but only the home arrow acts, closing the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * Shows the spinner at once so the first load is visible, then builds the adapter and wires
     * pull-to-refresh.
     */
    private void setupRefresh() {
        refreshLayout.setRefreshing(true);
        stories = new ArrayList<>();
        allStories = new ArrayList<>();

        setupRecyclerView();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running load is ignored and only the spinner is stopped;
                // otherwise the search is collapsed first so a full reload is not hidden by an old
                // filter.
                if (!adapter.isLoading()) {
                    if (searchView != null) {
                        searchView.onActionViewCollapsed();
                    }

                    loadStories(0);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setupRecyclerView() {
        setTitle("List Stories");

        // This replaces the list created in setupRefresh, and the adapter is bound to this new
        // instance.
        stories = new ArrayList<>();

        adapter = new StoryAdapter(this, stories);

        adapter.hasFooter = true;

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        adapter.notifyDataChanged();

        // Runs before startLoading has set the cookie, so at this point the call returns without
        // loading.
        loadStories(stories.size());

        adapter.setOnItemClickListener(new StoryAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos) {
                if (AppUtils.openHandler != null)
                    AppUtils.openHandler.onOpen();

                // The position refers to the list currently shown, which may be a filtered one.
                openStory(pos);
            }
        });

        adapter.notifyDataChanged();
    }

    private void startLoading() {
        refreshLayout.setRefreshing(true);

        // The loader is built with this cookie and the accounts, so it must be read before
        // loadStories can start a request.
        cookie = fetchCookie();

        loader = new StoryLoader(this, cookie, accounts);

        loadStories(0);
    }

    public String fetchCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(this);

        String cookie = CookieManager.getInstance().getCookie("https://m.facebook.com");

        // A cookie without the logged-in user entry is treated as no session
        if (cookie == null || cookie.contains("c_user")) {
            return cookie;
        } else {
            return null;
        }
    }


    /**
     * Callers pass 0 for a full reload; the lists are changed only inside the callback, on the UI
     * thread.
     */
    public void loadStories(int start) {
        pageStart = start;

        if (cookie != null) {
            adapter.setLoading(true);
            loader.load(new StoryLoader.LoadCallback() {
                @Override
                public void onResult(final boolean success, final String result, final boolean cancelled) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setLoading(false);
                            if (success) {
                                // Drops the last entry before adding results; with five items,
                                // index 4 is removed and position 4 is notified.
                                if (stories.size() > 0) {
                                    stories.remove(stories.size() - 1);
                                    adapter.notifyItemRemoved(stories.size());
                                }

                                if (pageStart == 0) {
                                    stories.clear();
                                    allStories.clear();
                                }

                                // Parsed results go into both lists so later filtering sees them.
                                ArrayList<StoryItem> results = AppUtils.parseStories(result);

                                stories.addAll(results);
                                allStories.addAll(results);

                                adapter.notifyDataChanged();
                            } else if (!cancelled) {
                                // A failure while online ends the session: the list is emptied,
                                // the user is logged out, cookies are removed and the loader is
                                // reset. A failure while offline only shows a message and keeps
                                // the current items. A cancelled load changes nothing except the
                                // spinner.
                                if (WebUtils.isNetworkConnected(StoryActivity.this)) {
                                    stories.clear();
                                    adapter.notifyDataChanged();
                                    refreshLayout.setRefreshing(false);
                                    LoginManager.getInstance().logOut();
                                    CookieManager.getInstance().removeAllCookie();
                                    allStories = new ArrayList<>();
                                    loader.reset();
                                } else {
                                    Snackbar.make(recyclerView, "No Internet Connection!", Snackbar.LENGTH_SHORT).show();
                                }
                            }

                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }

    }

    private void openStory(int position) {
        StoryItem item = stories.get(position);

        // Only the type "Video" goes to the video player; every other type opens the photo viewer.
        if (item.getType().equals(videoType)) {
            Intent videoIntent = new Intent(this, VideoActivity.class);
            videoIntent.putExtra("IsStory", true);
            videoIntent.putExtra("VideoUrl", item.getVideoUrl());
            videoIntent.putExtra("VideoName", "");
            startActivity(videoIntent);
        } else {
            Intent photoIntent = new Intent(this, PhotoViewerActivity.class);
            ArrayList<String> photoUrl = new ArrayList<>();

            // The photo viewer gets a one-item list, which is why the start position is 0.
            photoUrl.add(item.getPhotoUrl());

            photoIntent.putExtra("photo_url", photoUrl);
            photoIntent.putExtra("start_position", 0);
            photoIntent.putExtra("title_key", "");
            startActivity(photoIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * An empty query restores all items in load order. Otherwise names are matched
     * case-insensitively as substrings, so "an" matches both "Anna" and "Dan". Items with a null
     * name are skipped, and the matches are sorted by QueryComparator using the query as typed.
     */
    private void filterStories(String query) {
        if (allStories != null) {
            String lowerQuery = query.toLowerCase();
            stories.clear();

            if (lowerQuery.length() == 0) {
                stories.addAll(allStories);
            } else {
                for (StoryItem item : allStories) {
                    if (item.getName() != null &&
                            item.getName().toLowerCase().contains(lowerQuery)) {
                        stories.add(item);
                    }
                }
                Collections.sort(stories, new QueryComparator(query));
            }
            adapter.setFilter(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) menuItem.getActionView();

        // Both submitting and typing filter the list, so it follows each keystroke; returning
        // false leaves the default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterStories(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                filterStories(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        // Back closes an open search first and leaves the screen only on the next press.
        if (searchView != null && !searchView.isIconified())
            searchView.onActionViewCollapsed();
        else
            super.onBackPressed();
    }
}
