/*
 * Sets up the repeating background check that leads to notification fetching. Each run of the
 * NotiWork worker it schedules can start NotiService.
 */
package com.mivatia.service;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.mivatia.settings.AppPreferences;

import java.util.concurrent.TimeUnit;

public class NetworkRestarter {

    public static void schedule(final Context context) {
        AppPreferences prefs = new AppPreferences(context);
        // Repeats NotiWork every getInterval() minutes, with the CONNECTED constraint value.
        // The interval unit is fixed to minutes here.
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(NotiWork.class, prefs.getInterval(), TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build())
                        .build();

        // This clears every unfinished work request the app has, not only earlier NotiWork ones.
        // Calling schedule again after the interval changes therefore replaces the old period
        // rather than adding a second one.
        WorkManager.getInstance(context).cancelAllWork();
        WorkManager.getInstance(context).enqueue(request);
    }
}
