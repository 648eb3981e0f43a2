/*
 * Wraps the default SharedPreferences so the app can read and write its settings: notification
 * switches, ringtones, theme, cookies, the lock password, the current user and one-time flags.
 * Reads take typed defaults from each getter. Every setter writes through one shared Editor and
 * calls commit, which saves to disk synchronously before it returns. So calling a setter on the
 * main thread blocks it for the write.
 */
package com.mivatia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class AppPreferences {
    /**
     * Getters read this directly; nothing caches values.
     */
    SharedPreferences prefs;
    private Context context;
    /**
     * Created once and reused for every write, so all setters share the same pending-change buffer
     * until each commit.
     */
    private SharedPreferences.Editor editor;

    private final String themeKey = "pref_theme";
    private final String cookieKey = "KEY_COOKIE";
    private final String unzipKey = "unzip";
    private final String listFileKey = "list_file";

    private final String loadImageKey = "pref_load_image";

    // Notification
    private final String messageVibrateKey = "notifications_message_vibrate";
    private final String vibrateKey = "notifications_vibrate";
    private final String soundKey = "notifications_sound";
    private final String messagerSoundKey = "messager_sound";
    private final String ringtoneKey = "notifications_ringtone";
    private final String messageRingtoneKey = "notifications_message_ringtone";
    private final String enableNotificationsKey = "enable_notifications";

    private final String classicModeKey = "pref_classic_mode";

    private final String removeAdsKey = "KEY_REMOVE_ADS";

    private final String showChangeModeKey = "pref_show_change_mode";

    private final String ratedKey = "rated";
    private final String lastNotiKey = "KEY_LAST_NOTI";
    private final String lastMessKey = "KEY_LAST_MESS";
    private final String permissionKey = "Permission";
    private final String lockPassKey = "pref_lock_pass";
    private final String passKey = "KEY_PASS";
    private final String clickWhoKey = "KEY_CLICK_WHO";
    private final String chatHeadKey = "pref_chat_head";
    private final String cookieInstaKey = "KEY_OOOKIE_INSTA";

    public AppPreferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public String getLastMess() {
        // The default is the key name itself, so callers can tell "never set" from a stored value
        // by comparing with "KEY_LAST_MESS".
        return prefs.getString(lastMessKey, lastMessKey);
    }

    public void markClickWho() {
        editor.putBoolean(clickWhoKey, true);
        editor.commit();
    }

    public int getTextSize() {
        String text = prefs.getString("pref_textsize", "100");
        // The stored value is a string. A non-numeric value throws NumberFormatException here,
        // unlike getInterval, which catches it.
        return Integer.parseInt(text);
    }

    public void setCurrentUser(String currentUser) {
        if (prefs.contains("current_user")) {
            editor.remove("current_user");
        }
        editor.putString("current_user", currentUser);
        editor.commit();
    }

    public void setClassicMode(boolean mode) {
        editor.putBoolean(classicModeKey, mode);
        editor.commit();
    }

    public int getInterval() {
        // 15 is the fallback both when the key is missing and when parsing fails: "abc" logs a
        // stack trace and returns 15.
        int time = 15;
        try {
            time = Integer
                    .parseInt(prefs.getString("interval_pref", "15"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public void setCookieInsta(String cookie) {
        if (prefs.contains(cookieInstaKey)) {
            editor.remove(cookieInstaKey);
        }
        editor.putString(cookieInstaKey, cookie);
        editor.commit();
    }

    public void setPermission(boolean permission) {
        editor.putBoolean(permissionKey, permission);
        editor.commit();
    }

    public void setPass(String pass) {
        editor.putString(passKey, pass);
        editor.commit();
    }

    public void setLockPass(boolean lock) {
        editor.putBoolean(lockPassKey, lock);
        editor.commit();
    }

    public boolean isDefaultOrMaterialTheme() {
        String val = prefs.getString(themeKey, "defaultcss.css");
        // True whenever the theme name contains either marker. Example: "materialize-dark.css"
        // gives true, "night.css" gives false. Because the default is "defaultcss.css", an unset
        // theme also gives true.
        if (!(val.contains("defaultcss") || val.contains("materialize"))) {
            return false;
        }
        return true;
    }

    public void setLastNoti(String key) {
        if (prefs.contains(lastNotiKey)) {
            editor.remove(lastNotiKey);
        }
        editor.putString(lastNotiKey, key);
        editor.commit();
    }

    public void setRemoveAds(boolean removeAds) {
        if (prefs.contains(removeAdsKey)) {
            editor.remove(removeAdsKey);
        }
        editor.putBoolean(removeAdsKey, removeAds);
        editor.commit();
    }

    public boolean isClassicMode() {
        return prefs.getBoolean(classicModeKey, false);
    }

    public void setLastMess(String key) {
        if (prefs.contains(lastMessKey)) {
            editor.remove(lastMessKey);
        }
        editor.putString(lastMessKey, key);
        editor.commit();
    }

    public boolean isShowChangeMode() {
        return prefs.getBoolean(showChangeModeKey, false);
    }

    public String getTheme() {
        return prefs.getString(themeKey, "defaultcss.css");
    }

    public void setCookie(String cookie) {
        if (prefs.contains(cookieKey)) {
            editor.remove(cookieKey);
        }
        editor.putString(cookieKey, cookie);
        editor.commit();
    }

    public boolean isChatHeadEnabled() {
        return prefs.getBoolean(chatHeadKey, true);
    }

    public boolean isLoadImage() {
        return prefs.getBoolean(loadImageKey, true);
    }

    public boolean isNotificationsEnabled() {
        return prefs.getBoolean(enableNotificationsKey, true);
    }

    public boolean isMessageVibrate() {
        return prefs.getBoolean(messageVibrateKey, true);
    }

    public boolean isVibrate() {
        return prefs.getBoolean(vibrateKey, true);
    }

    public boolean isMessagerSound() {
        return prefs.getBoolean(messagerSoundKey, true);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(soundKey, true);
    }

    public String getNotificationRingtone() {
        // The default is the system notification-sound content URI, so a sound plays even before
        // the user picks a ringtone.
        return prefs.getString(ringtoneKey, "content://settings/system/notification_sound");
    }

    public String getMessageRingtone() {
        return prefs.getString(messageRingtoneKey, "content://settings/system/notification_sound");
    }

    public boolean isPermission() {
        return prefs.getBoolean(permissionKey, false);
    }

    public String getCurrentUser() {
        // Like getLastMess, the default is the key name, so "current_user" means no user has been
        // stored.
        return prefs.getString("current_user", "current_user");
    }

    public String getCookieInsta() {
        // Returns null when no cookie is stored, so callers must check for null before use.
        return prefs.getString(cookieInstaKey, null);
    }

    public boolean isFirstRun() {
        // Only checks whether the key exists: once markRated has stored any value, this stays
        // false for good.
        return !prefs.contains(ratedKey);
    }

    public void markRated() {
        editor.putInt(ratedKey, 1);
        editor.commit();
    }

    public boolean isLockPass() {
        return prefs.getBoolean(lockPassKey, false);
    }

    public String getPass() {
        // Returns an empty string when no password is set.
        return prefs.getString(passKey, "");
    }

    public Set<String> getFileList() {
        // Returns null instead of an empty set when the key is absent. NetworkSession replaces
        // that null with a new HashSet. By Android's rules, the set returned by getStringSet must
        // not be modified in place.
        if (prefs.contains(listFileKey))
            return prefs.getStringSet(listFileKey, null);
        else
            return null;
    }

    public String getLastNoti() {
        return prefs.getString(lastNotiKey, lastNotiKey);
    }

    public String getCookie() {
        return prefs.getString(cookieKey, null);
    }

    public boolean checkRemoveAds() {
        boolean removeAds = prefs.getBoolean(removeAdsKey, false);
        return removeAds;
    }
}
