package com.mivatia.util;

import android.content.Context;

import com.mivatia.account.AccountList;
import com.mivatia.facebook.WebUtils;
import com.mivatia.model.Account;
import com.mivatia.model.StoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public interface OpenHandler {
        void onOpen();
    }

    /**
     * Told each time a story is opened; null unless someone sets it.
     */
    public static OpenHandler openHandler;

    /**
     * The user ids of the saved accounts, or null when none is saved.
     */
    public static ArrayList<String> getAccounts(Context context) {
        List accounts = new AccountList().getAccounts();
        if (accounts.isEmpty()) {
            return null;
        }

        ArrayList<String> ids = new ArrayList<>();
        for (Object account : accounts) {
            ids.add(((Account) account).getUserId());
        }
        return ids;
    }

    /**
     * Reads the stories out of a StoryLoader answer: after the site's JSON guard, an object whose
     * "stories" array holds items with "type", "name", "photo_url" and "video_url". Missing keys
     * give null; an answer that does not parse gives the items read so far.
     */
    public static ArrayList<StoryItem> parseStories(String result) {
        ArrayList<StoryItem> stories = new ArrayList<>();
        if (result == null) {
            return stories;
        }

        if (result.startsWith(WebUtils.jsonHijackPrefix)) {
            result = result.substring(WebUtils.jsonHijackPrefix.length());
        }

        try {
            JSONArray items = new JSONObject(result).getJSONArray("stories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                stories.add(new StoryItem(item.optString("type", null), item.optString("name", null),
                        item.optString("photo_url", null), item.optString("video_url", null)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stories;
    }
}
