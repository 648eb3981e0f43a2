package com.mivatia.service;

import android.content.Context;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mivatia.settings.AppPreferences;

/**
 * Periodic worker that starts NotiService, but only while notifications are enabled in
 * preferences.
 */
public class NotiWork extends Worker {

    public NotiWork(Context context, WorkerParameters params) {
        super(context, params);
    }


    @Override
    public ListenableWorker.a_2 l() {
        AppPreferences p = new AppPreferences(a());
        Looper.prepare();
        if (p.isNotificationEnabled()) {
            NotiService.start(a());
        }
        Looper.loop();
        return ListenableWorker.a_2.a();
    }
}
