package com.mivatia.attachment;

import android.text.TextUtils;

import com.mivatia.account.AccountStorage;
import com.mivatia.facebook.WebUtils;
import com.mivatia.model.Account;
import com.mivatia.model.Friend;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Friends of the current account (WebUtils.account): the list saved through AccountStorage, and
 * a new one read from the site's friends page with the account's cookies. The link handler is
 * the screen that opens a friend's page.
 */
public class FriendLoader {
    private static final String FRIENDS_URL = "https://m.facebook.com/friends/center/friends/";

    private FriendLinkHandler linkHandler;

    public interface FriendLinkHandler {
        void openUrl(String url);
    }

    public FriendLoader(FriendLinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    private static String fileName(Account account) {
        return "LIST_FRIEND_" + account.getUserId() + ".txt";
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Friend> savedFriends() {
        Account account = WebUtils.account;
        if (account == null) {
            return null;
        }
        return (ArrayList<Friend>) AccountStorage.loadObject(fileName(account));
    }

    /**
     * True while no list is saved for the current account.
     */
    public boolean isFresh() {
        return savedFriends() == null;
    }

    /**
     * The saved list, or an empty one when none is saved.
     */
    public ArrayList<Friend> loadSavedFriends() {
        ArrayList<Friend> friends = savedFriends();
        return friends == null ? new ArrayList<Friend>() : friends;
    }

    /**
     * Reads every friend link (user id and name) from the friends page and saves the list.
     * Returns null when there is no account or cookie, the page cannot be fetched or it lists no
     * friend (a login page), so a saved list is kept.
     */
    public ArrayList<Friend> fetchFriends() {
        Account account = WebUtils.account;
        if (account == null || account.getCookies() == null) {
            return null;
        }
        try {
            Document page = Jsoup.connect(FRIENDS_URL)
                    .userAgent(WebUtils.mobileUserAgent)
                    .timeout(30000)
                    .header("Cookie", account.getCookies())
                    .get();

            ArrayList<Friend> friends = new ArrayList<>();
            HashSet<String> ids = new HashSet<>();
            for (Element link : page.select("a[href]")) {
                String href = link.attr("href");
                String id = WebUtils.extractUserId(href);
                if (TextUtils.isEmpty(id)) {
                    id = WebUtils.extractGroup(href, "[?&](?:uid|id)=(\\d+)");
                }
                String name = link.text();
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || id.equals(account.getUserId()) || !ids.add(id)) {
                    continue;
                }
                Friend friend = new Friend();
                friend.setId(id);
                friend.setTitle(name);
                friend.setUrl(link.absUrl("href"));
                friends.add(friend);
            }
            if (friends.isEmpty()) {
                return null;
            }
            AccountStorage.saveObject(fileName(account), friends);
            return friends;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
