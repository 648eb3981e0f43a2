// Stand-in for play-services-gcm's GcmNetworkManager (not served by the registry): each scheduled
// task becomes a repeating alarm that starts its GcmTaskService with the task's tag. One task per
// service: a new schedule replaces the service's previous task.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(PeriodicTask task) {
        long periodMs = task.period * 1000L;
        Intent intent = new Intent(GcmTaskService.ACTION_TASK_READY).setClass(context, task.service)
                .putExtra("tag", task.tag);
        alarms().setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + periodMs, periodMs, pending(intent));
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        alarms().cancel(pending(new Intent(GcmTaskService.ACTION_TASK_READY).setClass(context, service)));
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pending(Intent intent) {
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
