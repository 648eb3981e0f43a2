package com.mivatia.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

/**
 * Job that makes sure NotiService is running and runs one notification sync per trigger.
 */
public class MyNotiJobService extends JobService {

    public MyNotiJobService(){
        Log.e("quyetkent", "MyNotiJobService");
    }


    private boolean syncNotifications(JobParameters params) {
        Log.e("quyetkent", "repeat");
        // A missing JobSyncTime extra reads as 0.
        new NotificationSync(this).scheduleJob(params.getExtras().getLong("JobSyncTime"), false);

        // False tells the scheduler the work is finished, so scheduleJob must complete or outlive the
        // job on its own.
        return false;
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("quyetkent", "onStartJob");
        NotiService.start(this);
        return syncNotifications(params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False: an interrupted run is not rescheduled.
        return false;
    }
}
