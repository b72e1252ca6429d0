package net.talrarel.expresso.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.db.DatabaseManager;

import net.talrarel.expresso.AppHost;
import net.talrarel.expresso.checker.CheckerService;
import net.talrarel.expresso.gps.LocationTrackerService;
import net.talrarel.expresso.gps.LocationTrackingTest;
import net.talrarel.expresso.rest.bean.Allocation;
import net.talrarel.expresso.util.AlarmScheduler;
import net.talrarel.expresso.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The alarm 30 minutes before an unloading deadline, restored at boot, shown when it goes off. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalAlarmTest {

    @After
    public void closeScreens() {
        AppHost.closeScreens();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** An accepted allocation as the transport screens store it: its unloading deadline this many minutes from now. */
    private void accepted(int id, int minutesAhead) {
        Allocation a = new Allocation();
        a.setAllocationId(id);
        a.setAllocationStatusType("AL103");
        Date at = new Date(System.currentTimeMillis() + minutesAhead * 60_000L);
        a.setGettingOffArrivalRequestDay(new SimpleDateFormat("yyyyMMdd").format(at));
        a.setGettingOffArrivalRequestTime(new SimpleDateFormat("HHmm").format(at));
        DatabaseManager.initializeInstance(app);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        new AlarmScheduler().setAlarmAndDB(app, db, a, "U-driver");
        DatabaseManager.getInstance().closeDatabase();
    }

    private void reboot() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDeadlineAlarmSurvivesABootAndShowsItsNotificationOnce() throws Exception {
        AppHost.saveLogin("U-driver");
        PreferenceStore.saveToPreferences(app, PreferenceStore.APP_MODE, AppBoradcastReceiver.DRIVE_MODE);
        PreferenceStore.saveToPreferences(app, PreferenceStore.ENABLE_CHECKER, true);
        accepted(7, 120);
        accepted(10, 150); // accepted together with 7: an alarm of its own
        accepted(8, 20); // under 30 minutes away: too late for an alarm
        assertEquals(2, alarms.getScheduledAlarms().size());
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        double minutes = (due - System.currentTimeMillis()) / 60_000.0; // the deadline counts whole minutes
        assertTrue("30 minutes before the deadline", minutes > 88.9 && minutes <= 90);

        reboot();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(due, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertNotNull("drive mode restarts tracking", LocationTrackingTest.started(LocationTrackerService.class));
        assertNotNull("an enabled checker restarts", LocationTrackingTest.started(CheckerService.class));

        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("도착마감 30분 전", Shadows.shadowOf(shown).getContentTitle());
        assertEquals("하차지 도착 마감시간 30분 전 입니다.", Shadows.shadowOf(shown).getContentText());

        reboot();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue("a shown alarm is not set again", alarms.peekNextScheduledAlarm().getTriggerAtMs() > due);
    }

    @Test
    public void loggedOutABootRestoresNothing() {
        AppHost.saveLogin("U-driver");
        accepted(9, 120);
        PreferenceStore.saveToPreferences(app, PreferenceStore.LOGIN_TYPE, 0);
        reboot();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(LocationTrackingTest.started(CheckerService.class));
    }
}
