package com.mivatia.settings;

import a.v;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NetworkSession {
    protected Context context = null;

    protected File cacheDir = null;
    private boolean ready = false;

    private AppPreferences appPrefs;
    private Set<String> fileList;

    private v httpClient;

    public NetworkSession(Context c, AppPreferences pref) {
        this.context = c;
        ensureDirectory("/data/data/com.mivatia.facebooklite/files/data/");

        ready = false;
        this.appPrefs = pref;
        this.fileList = pref.getFileList();
        if (this.fileList == null) {
            this.fileList = new HashSet<>();
        }

        v.a_2 builder = new v.a_2();
        builder.a(20L, TimeUnit.SECONDS);
        builder.b(120L, TimeUnit.SECONDS);
        builder.c(120L, TimeUnit.SECONDS);
        this.httpClient = builder.a();
    }

    private void ensureDirectory(String dirname) {
        File dir = new File(dirname);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
