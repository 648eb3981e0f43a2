/*
 * Covers the notification path. NotiService posts and skips repeated items, and its onHandleWork
 * is gated by the enable_notifications preference. Three schedulers start it: NetworkRestarter
 * with NotiWork on WorkManager, MyNotiJobService, and AutoRefreshService with alarms and GCM
 * tasks. A start of NotiService is detected as a pending JobScheduler job with id 1000 for that
 * class. WorkManager and JobIntentService keep static state across Robolectric applications, so
 * setUp clears it, and tearDown resets MainActivity.isForeground.
 */
package com.mivatia.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import androidx.core.app.JobIntentService;
import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.model.WorkSpec;

import com.google.android.gms.gcm.TaskParams;
import com.mivatia.activity.MainActivity;
import com.mivatia.facebooklite.R;
import com.mivatia.model.DocumentInfo;

import java.lang.reflect.Constructor;
import java.util.*;
import java.util.concurrent.FutureTask;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final ShadowNotificationManager notes =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The site cannot be reached here. */
    public static class FakeFetchService extends NotiService {
        @Override
        public DocumentInfo fetchNotification(String cookie) {
            return new DocumentInfo("Lite", "for " + cookie, "https://m.facebook.com/n/1", "n1", "", 7, false);
        }

        @Override
        public DocumentInfo fetchMessage(String cookie) {
            return null;
        }
    }

    /** Library singletons outlive each test's application. */
    @Before
    public void setUp() {
        // Dropping the delegate and the default instance makes WorkManager initialise again for
        // this test's application. Clearing the enqueuer map drops JobIntentService enqueuers that
        // were built for an earlier context.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    @After
    public void tearDown() {
        MainActivity.isForeground = false;
    }

    private void setNotifications(boolean on) {
        // commit writes synchronously, so the service reads the new value on its very next call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notifications", on).commit();
    }

    private boolean notiStarted() {
        // A pending job with id 1000 whose service is NotiService counts as NotiService having
        // been started.
        JobInfo job = jobs.getPendingJob(1000);
        return job != null && job.getService().getClassName().equals(NotiService.class.getName());
    }

    private static DocumentInfo message(String title, String key) {
        // Messages share defaultId and pass true as the last argument. Below, that gives the
        // messenger icon, while false gives the notifications icon.
        return new DocumentInfo(title, key, "https://m.facebook.com/messages/1", key, "", NotiService.defaultId, true);
    }

    @Test
    public void postsEachNewItemOnce() {
        NotiService service = Robolectric.buildService(NotiService.class).create().get();
        service.postNotification(message("Ann", "hi there"));
        // The second post repeats the key hi there and is dropped. Only one notification exists,
        // and it is still titled Ann.
        service.postNotification(message("Bob", "hi there"));
        assertEquals(1, notes.size());
        Notification n = notes.getNotification(NotiService.defaultId);
        assertEquals("Ann", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.messenger, n.getSmallIcon().getResId());
        // A tap opens MainActivity with the action INTENT_NOTIFIRE and the item's link as data.
        Intent link = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals("INTENT_NOTIFIRE", link.getAction());
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://m.facebook.com/messages/1", link.getDataString());

        String url = "https://m.facebook.com/n/1";
        // This item uses the hash of its URL as its id, so it becomes a second notification.
        service.postNotification(new DocumentInfo("Lite", "liked", url, "n1", "", url.hashCode(), false));
        assertEquals(R.drawable.notifications, notes.getNotification(url.hashCode()).getSmallIcon().getResId());

        // While MainActivity is in the foreground, a new message is not posted, so the count stays
        // at 2.
        MainActivity.isForeground = true;
        service.postNotification(message("Cy", "new text"));
        assertEquals(2, notes.size());
    }

    @Test
    public void handleWorkOnlyWhileEnabled() {
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=5");
        setNotifications(false);
        FakeFetchService service = Robolectric.buildService(FakeFetchService.class).create().get();
        // onHandleWork is called directly with a null intent. With notifications off, nothing is
        // posted.
        service.onHandleWork(null);
        assertEquals(0, notes.size());
        setNotifications(true);
        service.onHandleWork(null);
        // The cookie set for m.facebook.com reaches fetchNotification, and the result is posted
        // under its id 7.
        assertEquals("for c_user=5", notes.getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Enqueues one NotiWork and reads its state every 25 ms for up to 200 rounds, idling the main
     * looper in between. If the work has not finished by then, the last state is returned
     * unfinished.
     */
    private WorkInfo.State runNotiWork() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotiWork.class);
        WorkManager.getInstance(app).enqueue(request);
        for (int i = 0; i < 200; i++) {
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
            if (info.getState().isFinished()) {
                return info.getState();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState();
    }

    /**
     * Collects the stored WorkSpec of each NotiWork that is still enqueued, found by the
     * class-name tag.
     */
    private List<WorkSpec> enqueuedNotiWork() throws Exception {
        List<WorkSpec> specs = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(NotiWork.class.getName()).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                // Room refuses queries on the main thread, so the read runs on a new thread and
                // get blocks until it returns.
                FutureTask<WorkSpec> read = new FutureTask<>(() -> WorkManagerImpl.getInstance(app)
                        .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()));
                new Thread(read).start(); // Room refuses the main thread
                specs.add(read.get());
            }
        }
        return specs;
    }

    /** Runs NotiWork as the app schedules it: periodic, started by JobScheduler, then rescheduled. */
    @Test
    public void periodicNotiWorkKeepsServiceJob() throws Exception {
        NetworkRestarter.schedule(app);
        for (int i = 0; i < 200 && workManagerJob() == null; i++) {
            Thread.sleep(25);
        }
        SystemJobService system = Robolectric.buildService(SystemJobService.class).create().get();
        system.onStartJob(jobParameters(workManagerJob().getExtras()));
        List<WorkSpec> specs = enqueuedNotiWork();
        for (int i = 0; i < 200 && (specs.isEmpty() || specs.get(0).getPeriodCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            specs = enqueuedNotiWork();
        }
        assertEquals(1, specs.get(0).getPeriodCount());
        assertTrue(notiStarted());
        assertNotNull(workManagerJob());

        // With the NotiService job cancelled and notifications off, a one-off NotiWork still
        // succeeds but starts nothing.
        jobs.cancel(1000);
        setNotifications(false);
        assertEquals(WorkInfo.State.SUCCEEDED, runNotiWork());
        assertFalse(notiStarted());
    }

    /**
     * Returns the first pending job run by SystemJobService, or null when there is none.
     */
    private JobInfo workManagerJob() {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(SystemJobService.class.getName())) {
                return job;
            }
        }
        return null;
    }

    /**
     * JobParameters is built by reflection from the last declared constructor that takes a
     * PersistableBundle. The bundle goes into that parameter, and every other parameter gets 0,
     * false or null according to its type.
     */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        Constructor<?> c = null;
        for (Constructor<?> k : JobParameters.class.getDeclaredConstructors()) {
            c = Arrays.asList(k.getParameterTypes()).contains(PersistableBundle.class) ? k : c;
        }
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            args[i] = t == PersistableBundle.class ? extras : t == int.class ? 0 : t == boolean.class ? false : null;
        }
        c.setAccessible(true);
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void networkRestarterSchedulesPeriodicWork() throws Exception {
        NetworkRestarter.schedule(app);
        // A single schedule enqueues one periodic NotiWork. Its interval is 15 × 60 × 1000 =
        // 900000 ms, and it requires a connected network.
        List<WorkSpec> first = enqueuedNotiWork();
        assertEquals(1, first.size());
        assertTrue(first.get(0).isPeriodic());
        assertEquals(15 * 60 * 1000L, first.get(0).intervalDuration);
        assertEquals(NetworkType.CONNECTED, first.get(0).constraints.getRequiredNetworkType());

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // No receiver in the manifest handles this action, so only a receiver registered at
        // runtime can react. It replaces the work with a new id, leaving one enqueued spec.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(change, 0).isEmpty());
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        List<WorkSpec> again = enqueuedNotiWork();
        assertEquals(1, again.size());
        assertNotEquals(first.get(0).id, again.get(0).id);
    }

    @Test
    public void jobStartsServiceAndSchedulesNext() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("JobSyncTime", 60000L);
        MyNotiJobService service = Robolectric.buildService(MyNotiJobService.class).create().get();
        // onStartJob returns false, meaning the job is finished when it returns. It has started
        // NotiService and scheduled job 1 with the same 60000 ms JobSyncTime.
        assertFalse(service.onStartJob(jobParameters(extras)));
        assertTrue(notiStarted());
        JobInfo next = jobs.getPendingJob(1);
        assertEquals(60000L, next.getExtras().getLong("JobSyncTime"));
    }

    @Test
    public void autoRefreshUsesAlarmAndOwnTag() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With notifications on, scheduling starts NotiService at once and sets one repeating
        // alarm of 900000 ms. Firing that alarm after the job is cancelled starts NotiService
        // again.
        AutoRefreshService.scheduleRefresh(app);
        assertTrue(notiStarted());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        jobs.cancel(1000);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertTrue(notiStarted());

        setNotifications(false);
        // With notifications off, scheduling again leaves no alarm.
        AutoRefreshService.scheduleRefresh(app);
        assertEquals(0, alarms.getScheduledAlarms().size());

        jobs.cancel(1000);
        AutoRefreshService service = Robolectric.buildService(AutoRefreshService.class).create().get();
        // A GCM task with another tag starts nothing. The tag repeat|[7200,1800] returns 0 and
        // starts NotiService.
        service.onRunTask(new TaskParams("other"));
        assertFalse(notiStarted());
        assertEquals(0, service.onRunTask(new TaskParams("repeat|[7200,1800]")));
        assertTrue(notiStarted());
    }
}
