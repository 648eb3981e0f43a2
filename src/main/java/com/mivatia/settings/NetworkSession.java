/*
 * Sets up the app's session state when constructed. It creates the app's data directory, loads the
 * saved file list from AppPreferences (falling back to an empty set), and builds an OkHttp client.
 * The client has a 20-second connect timeout and 120-second read and write timeouts.
 */
package com.mivatia.settings;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetworkSession {
    protected Context context = null;

    protected File cacheDir = null;
    /**
     * Set to false in the constructor and changed nowhere else shown.
     */
    private boolean ready = false;

    private AppPreferences appPrefs;
    private Set<String> fileList;

    private OkHttpClient httpClient;

    public NetworkSession(Context context, AppPreferences prefs) {
        this.context = context;
        ensureDirectory("/data/data/com.mivatia.facebooklite/files/data/");

        ready = false;
        this.appPrefs = prefs;
        this.fileList = prefs.getFileList();
        if (this.fileList == null) {
            this.fileList = new HashSet<>();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(120L, TimeUnit.SECONDS);
        builder.writeTimeout(120L, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    /**
     * mkdirs also creates missing parent directories; a directory that already exists is left
     * alone.
     */
    private void ensureDirectory(String dirname) {
        File dir = new File(dirname);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
