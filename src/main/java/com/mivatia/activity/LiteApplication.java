package com.mivatia.activity;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

public class LiteApplication extends Application implements Configuration.Provider {

    public static LiteApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // WorkManager asks for its configuration on first use, since no startup provider sets it up.
    // Its job ids stay clear of NotificationSync's own JobScheduler job.
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setJobSchedulerJobIdRange(1000, 20000).build();
    }
}
