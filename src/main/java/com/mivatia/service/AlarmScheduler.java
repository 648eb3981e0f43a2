package com.mivatia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Repeating alarm that starts NotiService; it is also the receiver the alarm is sent to.
 */
public class AlarmScheduler extends BroadcastReceiver {

    private Context context;

    public AlarmScheduler() {
    }

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * intervalMs is both the first delay and the repeat period. Exact alarms fire on time; the
     * others may be batched by the system.
     */
    public void schedule(long intervalMs, boolean exact) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long first = SystemClock.elapsedRealtime() + intervalMs;
        if (exact) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, intervalMs, alarmIntent());
        } else {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, intervalMs, alarmIntent());
        }
    }

    public void cancel() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent());
    }

    private PendingIntent alarmIntent() {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmScheduler.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotiService.start(context);
    }
}
