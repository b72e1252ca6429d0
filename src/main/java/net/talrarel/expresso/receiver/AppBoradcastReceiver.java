/*
 * Handles device boot and app-scheduled alarm broadcasts, but only once a login type has been
 * stored in preferences. On boot it restarts the location tracking service in drive mode or when
 * constraint observation is on. It also starts the checker service if that is enabled in settings
 * and re-arms pending alarms from the alarm table. On ALARM_START it shows a deadline notification
 * and, if that notification is posted, writes state 2 to that alarm's row. Both paths open the
 * database through the shared DatabaseManager and close it when done.
 */
package net.talrarel.expresso.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.db.AlarmTable;
import app.db.DatabaseManager;

import net.talrarel.expresso.R;
import net.talrarel.expresso.checker.CheckerService;
import net.talrarel.expresso.checker.CheckerUtil;
import net.talrarel.expresso.gps.LocationTrackerService;
import net.talrarel.expresso.ui.main.MainActivity;
import net.talrarel.expresso.util.AlarmScheduler;
import net.talrarel.expresso.util.PreferenceStore;

public class AppBoradcastReceiver extends BroadcastReceiver {

    /**
     * Intents with this action are read for an "id" extra, the alarm row to update, and a "type"
     * extra that picks the notification wording.
     */
    public final static String ALARM_START = "net.talrarel.expresso.ALARM_START";
    /**
     * Values of the APP_MODE preference; its default of 0 equals RELAX_MODE, so on boot location
     * tracking restarts only if drive mode or constraint observation has been set.
     */
    public final static int RELAX_MODE = 0;
    public final static int DRIVE_MODE = 1;

    private boolean showAlarmNotification(Context context, Intent intent) {
        // A missing type yields -1 and no notification; onReceive then leaves the alarm row
        // unchanged.
        int type = intent.getIntExtra("type", -1);
        if( type == -1)
            return false;

        Intent i = new Intent(context, MainActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm, and
        // tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131755008");
        Notification noti;
        // API 26 and above need a channel id on the builder; otherwise both branches build the
        // same notification, with type 2 adding a prefix to the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {     // SDK ver 26 이상
            noti = new Notification.Builder(context, "allocation").setContentTitle("도착마감 30분 전")
                    .setContentText((type == 2 ? "하차지 " : "") + "도착 마감시간 30분 전 입니다.")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.app_notification_icon)
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .build();
        } else {
            noti = new Notification.Builder(context).setContentTitle("도착마감 30분 전")
                    .setContentText((type == 2 ? "하차지 " : "") + "도착 마감시간 30분 전 입니다.")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.app_notification_icon)
                    .setContentIntent(pendingIntent)
                    .setSound(soundUri)
                    .build();
        }

        // FLAG_ONLY_ALERT_ONCE stops a repost from sounding again while the notification is still
        // showing; FLAG_AUTO_CANCEL removes it when tapped.
        noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 1, a later alarm replaces the earlier notification rather than adding
        // a second one.
        nm.notify(1, noti);


        return true;
    }

    private void rescheduleAlarms(Context context) {
        // initializeInstance runs before getInstance so the manager has a context even when
        // nothing else in the process has set it up yet.
        DatabaseManager.initializeInstance(context);
        DatabaseManager db_manager = DatabaseManager.getInstance();
        SQLiteDatabase database = db_manager.openDatabase();

        // Rows are selected for the stored user key and the current time; a missing key is passed
        // on as null.
        String accountId = PreferenceStore.readFromPreferences(context, PreferenceStore.USER_KEY, null);

        Cursor temp_cursor = AlarmTable.selectForSetAtReboot(database, accountId, System.currentTimeMillis());
        AlarmScheduler alarmScheduler = new AlarmScheduler();

        if (temp_cursor != null) {

            do {
                Log.i("BEAN", "------------- for reboot -----------");
                Log.i("BEAN", "ID\t : " + temp_cursor.getString((temp_cursor.getColumnIndex("allocationId"))));
                Log.i("BEAN", "TYPE\t : " + temp_cursor.getString((temp_cursor.getColumnIndex("type"))));
                Log.i("BEAN", "STATE\t : " + temp_cursor.getString((temp_cursor.getColumnIndex("state"))));
                Log.i("BEAN", "TIME\t : " + temp_cursor.getString((temp_cursor.getColumnIndex("time"))));
                Log.i("BEAN", "UniquID\t : " + temp_cursor.getString((temp_cursor.getColumnIndex("uniqueId"))));
                Log.i("BEAN", "------------------------");

                long day = temp_cursor.getLong(temp_cursor.getColumnIndex("time"));
                Log.i("BEAN","day\t : " + day);


                // Only type 2 rows are re-armed, with their stored time and uniqueId; other rows
                // are logged and skipped. For example, a row with type 1 is printed but gets no
                // alarm.
                if (temp_cursor.getInt(temp_cursor.getColumnIndex("type")) == 2)
                    alarmScheduler.setAlarm(context, day, temp_cursor.getInt(temp_cursor.getColumnIndex("type")), temp_cursor.getInt(temp_cursor.getColumnIndex("uniqueId")));

            } while(temp_cursor.moveToNext()) ;
            temp_cursor.close();
        }

        // Pairs with the openDatabase call above, after the cursor has been closed.
        db_manager.closeDatabase();
    }

    private void startComponentService(Context context, String ClassName) {

        // Builds an explicit intent from this app's package name and the given class name, so it
        // can only target this app's components.
        ComponentName comp = new ComponentName(context.getPackageName(), ClassName);
        Intent service = new Intent();
        service.setComponent(comp);
        ComponentName cName = null;

        // From API 26 the service is started with startForegroundService, and the started service
        // must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {     // SDK ver 26 이상
            cName = context.startForegroundService(service);
        } else {
            cName = context.startService(service);
        }
        // A null ComponentName means no such service was found; the failure is only logged.
        if (cName == null) {
            Log.e("TEST", "## Could not start service " + comp.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        /**
         * 로그인 상태가 아닌 경우 브로드캐스트 리시버를 처리하지 않음
         */
        int iLoginType = PreferenceStore.readFromPreferences(context,  PreferenceStore.LOGIN_TYPE, 0);
        // LOGIN_TYPE defaults to 0, so until a login path writes a value, every broadcast here is
        // ignored.
        if(iLoginType == 0) {
            Log.i("TEST", "## 로그아웃 상태이므로 startService 하지 않음. action == " + action);
            return;
        }

        switch (action) {

            case Intent.ACTION_BOOT_COMPLETED:
                Log.i("TEST", "## Intent received BOOT_COMPLETED");
                int iAppMode = PreferenceStore.readFromPreferences(context,  PreferenceStore.APP_MODE, 0);
                boolean isConstraint = PreferenceStore.readFromPreferences(context,  PreferenceStore.IS_CONSTRAINT_OBSERVE, false);

                // The location service restarts in drive mode, or whenever constraint observation
                // is on, whatever the mode.
                if(iAppMode == DRIVE_MODE || isConstraint) {
                    // start Gps Logging service
                    startComponentService(context, LocationTrackerService.class.getName());
                }

                // start checker service
                if(CheckerUtil.getInstance().isEnabledCheckerFromSetting(context)) {
                    startComponentService(context, CheckerService.class.getName());
                }

                // Alarms are re-armed on boot because the system clears scheduled alarms at
                // reboot.
                rescheduleAlarms(context);
                break;

            case ALARM_START:
                Log.i("TEST", "## ALARM_START ");
                // Row id of the alarm, or -1 if the extra is absent.
                int id = intent.getIntExtra("id", -1);
                Log.i("TEST", "id" + id);

                if(showAlarmNotification(context, intent)) {
                    DatabaseManager.initializeInstance(context);
                    DatabaseManager db_manager = DatabaseManager.getInstance();
                    SQLiteDatabase database = db_manager.openDatabase();

                    // State 2 is written only after the notification was posted.
                    AlarmTable.updateAlarmState(database, id, 2);
                    db_manager.closeDatabase();
                } else {
                    Log.i("TEST", "## fail ALARM noti show " );
                }
                break;

        }
    }
}
