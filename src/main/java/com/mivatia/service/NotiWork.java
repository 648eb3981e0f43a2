/*
 * Periodic worker scheduled by NetworkRestarter. Each run enqueues NotiService only when
 * notifications are enabled, and it always returns success, so WorkManager never retries it.
 */
package com.mivatia.service;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mivatia.settings.AppPreferences;

public class NotiWork extends Worker {

    public NotiWork(Context context, WorkerParameters params) {
        super(context, params);
    }


    @Override
    public ListenableWorker.Result doWork() {
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        if (prefs.isNotificationsEnabled()) {
            NotiService.start(getApplicationContext());
        }
        return ListenableWorker.Result.success();
    }
}
