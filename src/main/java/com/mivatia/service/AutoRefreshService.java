/*
 * Schedules repeated runs of NotiService at the interval held in AppPreferences. On Android O and
 * later it uses AlarmScheduler; on earlier versions it uses a GCM periodic task whose tag
 * onRunTask checks before starting the service. Each scheduling call first cancels what was
 * scheduled before, so only the current settings stay in effect.
 */
package com.mivatia.service;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.mivatia.activity.LiteApplication;
import com.mivatia.settings.AppPreferences;

public class AutoRefreshService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        // Only a task with this exact tag starts the service, and only while the application
        // instance exists; the method returns 0 in every case.
        if (taskParams.getTag().equals("repeat|[7200,1800]") &&
                LiteApplication.instance != null) {
            NotiService.start(LiteApplication.instance);
        }

        return 0;
    }

    public static void scheduleRefresh(Context context) {
        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
        AppPreferences settings = new AppPreferences(context);
        // The stored interval is in minutes, so 15 becomes 900 seconds here.
        int timeInterval = settings.getInterval() * 60;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            // Cancelling comes before the settings check, so with notifications disabled nothing
            // stays scheduled.
            scheduler.cancel();
            if (settings.isNotificationsEnabled()) {
                // The service is also started once right away, before the first scheduled run.
                NotiService.start(context);
                // The interval is stored in minutes and turned into seconds above. AlarmScheduler
                // takes milliseconds (900 becomes 900000), while setPeriod takes seconds.
                scheduler.schedule(timeInterval * 1000, false);
            }
        } else {
            gcmNetworkManager.cancelAllTasks(AutoRefreshService.class);

            if (settings.isNotificationsEnabled()) {
                NotiService.start(context);
                // Persisted tasks survive a device reboot, and the tag must match the one checked
                // in onRunTask.
                gcmNetworkManager.schedule(new PeriodicTask.Builder()
                        .setService(AutoRefreshService.class)
                        .setTag("repeat|[7200,1800]")
                        .setPeriod(timeInterval)
                        .setPersisted(true)
                        .setRequiredNetwork(0)
                        .setUpdateCurrent(true)
                        .setRequiresCharging(false)
                        .build());
            }
        }
    }
}
