package com.mivatia.activity;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.mivatia.service.NetworkChangeReceiver;

public class LiteApplication extends Application implements Configuration.Provider {

    public static LiteApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Since Android 7 this broadcast reaches only receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // WorkManager asks for its configuration on first use, since no startup provider sets it up.
    // Its job ids stay clear of NotificationSync's job 1 and NotiService's job 1000.
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setJobSchedulerJobIdRange(2000, 20000).build();
    }
}
