/*
 * Shows the friend list with a search box and pull-to-refresh. loadFriends reads the saved list on
 * the shared executor. When the loader's isFresh is true, it follows up with refreshFriends, which
 * fetches over the network on its own HandlerThread at most once a minute. Both hand results to
 * the UI thread, which refills the adapter's single list in place and keeps a full copy in
 * allFriends for the name filter. Taps open a message thread through the hosting activity.
 */
package com.mivatia.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivatia.adapter.FriendAdapter;
import com.mivatia.adapter.LoadMoreAdapter;
import com.mivatia.attachment.FriendLoader;
import com.mivatia.crypto.ThreadPoolHolder;
import com.mivatia.update.ads.NativeAdLoader;
import com.mivatia.settings.AppPreferences;
import com.mivatia.facebook.PrefixComparator;
import com.mivatia.facebook.WebUtils;
import com.mivatia.facebooklite.R;
import com.mivatia.model.Friend;

import droidninja.filepicker.views.DividerItemDecoration;
import droidninja.filepicker.views.NpaGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The one list object the adapter shows; every update clears and refills it on the UI thread.
     */
    private ArrayList<Friend> friends;
    private FriendLoader.FriendLinkHandler linkListener;
    private FriendLoader friendLoader;
    private FriendAdapter adapter;
    private EditText searchInput;

    /**
     * Unfiltered copy used by the search filter; null until the first load, and filtering does
     * nothing before then.
     */
    private ArrayList<Friend> allFriends;
    private ArrayList<Friend> visibleFriends;
    private Handler mainHandler;
    private Handler loaderHandler;
    /**
     * Starts at 0, so the first refresh passes the one-minute check.
     */
    private long lastRefreshTime;
    private ViewGroup adContainer;
    /**
     * Set by loadFriends and cleared only by clearLoadingFlag; while it is set, loadFriends
     * returns at once.
     */
    private boolean loading;
    private boolean initialized = false;
    private HandlerThread loaderThread;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Quitting drops any fetch still queued on the loader thread.
        loaderThread.quit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_friends_layout, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.pullView);
        adContainer = rootView.findViewById(R.id.adnaviveFriendList);
        swipeRefresh.setOnRefreshListener(this);

        // Starts with one null entry, which the adapter shows as the loading row until the list
        // loads.
        friends = new ArrayList<>();
        friends.add(null);
        adapter = new FriendAdapter(getActivity(), visibleFriends);
        visibleFriends = friends;
        // The adapter now holds the list with the placeholder row.
        adapter.setFriends(visibleFriends);
        adapter.setOnItemClickListener(this);

        NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(layoutManager));

        searchInput = rootView.findViewById(R.id.input);
        searchInput.setHint(Html.fromHtml("<i>&#128269; Search friend...</i>"));

        // Bound to the main thread, where onCreateView runs, so filtering happens there.
        mainHandler = new Handler();
        // The hosting activity must implement FriendLinkHandler, or this cast throws
        // ClassCastException.
        linkListener = (FriendLoader.FriendLinkHandler) getActivity();
        friendLoader = new FriendLoader(linkListener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Drops filter runs still pending so only the newest text is filtered.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        filterFriends(s.toString());
                    }
                });
            }
        });

        // Network fetches get their own thread, apart from the shared two-thread pool used for the
        // saved list.
        loaderThread = new HandlerThread("load friend");
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());

        loadAds();
        loadFriends();

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while the adapter is busy or nobody is logged in; an empty list gets a
        // full load, otherwise a network refresh.
        if (adapter.loading || WebUtils.account == null) {
            return;
        }
        if (friends.size() == 0) {
            loadFriends();
        } else {
            refreshFriends();
        }
    }

    public void clearLoadingFlag() {
        loading = false;
    }

    public void loadFriends() {
        // adapter is null before onCreateView, so an early call does nothing.
        if (loading || adapter == null) {
            return;
        }

        loading = true;
        if (!initialized) {
            initialized = true;
        }

        ThreadPoolHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.loading = true;
                    boolean fresh = friendLoader.isFresh();
                    ArrayList<Friend> loadedFriends = friendLoader.loadSavedFriends();
                    // The saved list is sorted pinned-first here only when isFresh is false.
                    if (!fresh) {
                        Collections.sort(loadedFriends, new FriendOrderComparator());
                    }
                    // The adapter's list changes on the UI thread only.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            friends.clear();
                            friends.addAll(loadedFriends);
                            visibleFriends = friends;
                            adapter.setFriends(visibleFriends);
                            adapter.loading = false;
                            // A separate copy, so refilling friends during a search leaves the
                            // full list intact.
                            allFriends = new ArrayList<>(loadedFriends);
                            if (adapter != null && swipeRefresh != null) {
                                swipeRefresh.setRefreshing(false);
                                adapter.refresh();
                                // When isFresh is true, a network refresh also starts, still bound
                                // by the one-minute limit.
                                if (fresh) {
                                    refreshFriends();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * lastRefreshTime only changes after a successful fetch, so after a failure a pull can fetch
     * again at once.
     */
    public void refreshFriends() {
        // Fetch again only when logged in and at most once a minute
        if (WebUtils.account == null || WebUtils.account.getCookies() == null || System.currentTimeMillis() - lastRefreshTime < 60 * 1000) {
            // Every early return stops the spinner. Example: refreshed at t and pulled again at
            // t+30 s gives 30000 < 60000, so there is no fetch.
            swipeRefresh.setRefreshing(false);
            return;
        }

        // A fetch queued but not yet started is dropped, so only the newest one runs.
        loaderHandler.removeCallbacksAndMessages(null);
        adapter.loading = true;
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Friend> fetchedFriends = friendLoader.fetchFriends();

                    if (fetchedFriends != null) {
                        // Collections.sort is stable, so friends keep their fetched order within
                        // the pinned and unpinned groups.
                        Collections.sort(fetchedFriends, new FriendOrderComparator());
                        // A null result leaves the list unchanged.
                        lastRefreshTime = System.currentTimeMillis();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fetchedFriends != null) {
                                allFriends = new ArrayList<>(fetchedFriends);
                                friends.clear();
                                friends.addAll(fetchedFriends);
                                visibleFriends = friends;
                                adapter.setFriends(visibleFriends);
                            }
                            adapter.loading = false;
                            swipeRefresh.setRefreshing(false);
                            adapter.refresh();
                        }
                    });
                } catch (Exception e) {
                    // Without the screen there is nothing to show; a later pull fetches again.
                    e.printStackTrace();
                }
            }
        });
    }
    public void loadAds(){
        try{
            new NativeAdLoader(getActivity(),adContainer,new AppPreferences(getContext()));
        } catch (Exception ignored){}
    }

    /**
     * Case-insensitive substring match on the name, skipping friends without one: "AN" becomes
     * "an", which matches "Joan" and "Ann" but not "Bob". An empty filter shows all friends again,
     * and matches are ordered by PrefixComparator with the typed text.
     */
    public void filterFriends(String filter) {
        List<Friend> list = new ArrayList<>();
        String filterLower = filter.toLowerCase();
        if (allFriends != null) {
            if (filter.length() > 0) {
                for (Friend friend : allFriends) {
                    if (friend.getName() != null && friend.getName().toLowerCase().contains(filterLower)) {
                        list.add(friend);
                    }
                }
                Collections.sort(list, new PrefixComparator(filter));
            } else {
                list = allFriends;
            }
            // friends is refilled in place by copying from allFriends, which itself is never
            // changed here.
            friends.clear();
            friends.addAll(list);
            visibleFriends = friends;
            adapter.setFriends(visibleFriends);
            adapter.refresh();
        }
    }

    @Override
    public void onClick(Object item, View view) {
        Friend friend = (Friend) item;
        // Only taps on the view with id click open the friend's message thread through the
        // activity.
        if (view.getId() == R.id.click) {
            linkListener.openUrl("https://m.facebook.com/messages/thread/" + friend.getId());
        }
    }

    /**
     * Puts pinned friends first and treats all other pairs as equal. Example: compare(unpinned B,
     * pinned A) returns 1, so B sorts after A.
     */
    private class FriendOrderComparator implements Comparator<Friend> {

        @Override
        public int compare(Friend friend1, Friend friend2) {
            if (friend2.isPinned() && !friend1.isPinned()) {
                return 1;
            } else if (friend1.isPinned() && !friend2.isPinned()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
