/*
 * Schedules a single JobScheduler job for MyNotiJobService that runs after syncTime milliseconds,
 * with the delay also placed in the job's extras under JobSyncTime.
 */
package com.mivatia.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class NotificationSync {
    private Context context;
    private JobScheduler jobScheduler;

    public NotificationSync(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public void scheduleJob(long syncTime, boolean persist) {
        // Because the job id is fixed at 1, a new schedule replaces any pending job with that id
        // instead of adding another.
        JobInfo.Builder builder =
                new JobInfo.Builder(1, new ComponentName(context, MyNotiJobService.class));
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putLong("JobSyncTime", syncTime);

        // Setting the minimum latency and the override deadline to the same value makes the job
        // run at syncTime even if its network condition is not yet met.
        builder.setPersisted(persist)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(syncTime)
                .setExtras(persistableBundle)
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .setOverrideDeadline(syncTime);
        jobScheduler.schedule(builder.build());
    }
}
