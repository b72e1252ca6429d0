/*
 * Keeps AlarmManager alarms in step with rows in AlarmTable for an allocation's getting-off
 * arrival request. Each alarm sends a broadcast to AppBoradcastReceiver 30 minutes before the
 * requested day and time. setAlarmAndDB stores a new row and schedules it, and updateOneAlarmDate
 * moves an existing row to a recomputed time. updateOneAlarmState maps an allocation status code
 * to a target state, which applyAlarmState writes and acts on. setAlarm and cancelAlarm build the
 * same action and request code, so an alarm set under an id can later be found and cancelled under
 * that id.
 */
package net.talrarel.expresso.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.db.AlarmTable;
import net.talrarel.expresso.receiver.AppBoradcastReceiver;
import net.talrarel.expresso.rest.bean.Allocation;

public class AlarmScheduler {

    /**
     * Both day and time must be non-null, non-empty and not the literal text "null"; if any check
     * fails, callers treat the request as absent and cancel any stored alarm.
     */
    private boolean hasValidArrivalRequest(Allocation data){
        if(data.getGettingOffArrivalRequestDay() == null) {return false;}
        if(data.getGettingOffArrivalRequestTime() == null) {return false;}
        if(data.getGettingOffArrivalRequestDay().equals("")) {return false;}
        if(data.getGettingOffArrivalRequestTime().equals("")) {return false;}
        if(data.getGettingOffArrivalRequestDay().equals("null")) {return false;}
        if(data.getGettingOffArrivalRequestTime().equals("null")) {return false;}
        return true;
    }

    /**
     * PendingIntent matching ignores extras, so only the component, the action and the request
     * code id select the alarm. FLAG_NO_CREATE returns null when nothing was scheduled, which
     * makes cancelling an unknown id a no-op.
     */
    private synchronized void cancelAlarm(Context context, int type, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AppBoradcastReceiver.class);
        intent.setAction("net.talrarel.expresso.ALARM_START");
        intent.putExtra("id", id);
        intent.putExtra("type", type);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    // Time minutesBefore ahead of baseTimeMillis, or -1 if that moment has already passed
    private long calculateAlarmTime(long baseTimeMillis, int minutesBefore){
        long now = System.currentTimeMillis();
        // Example: base is now plus 45 min and minutesBefore is 30, so the offset is 1,800,000 ms
        // and the result is now plus 15 min; a base of now plus 20 min gives -1.
        long offset = minutesBefore * 60 * 1000;
        if(baseTimeMillis - now >= offset) {
            return baseTimeMillis - offset;
        }
        return -1;
    }

    /**
     * Shared by every updateOneAlarmState case: writes alarmState to the stored row and sets or
     * cancels its alarm, or creates a row when none exists yet.
     */
    private void applyAlarmState(Context context, SQLiteDatabase db, Allocation data, int alarmTypeFrom, int alarmState, String localdatabasePath){

        // Columns are read without moving the cursor, so selectForID is expected to return it
        // already on the matching row, or null when there is none.
        Cursor cursor = AlarmTable.selectForID(db, alarmTypeFrom, data.getAllocationId(), localdatabasePath);
        // Without a usable request, a stored alarm is marked 3 and cancelled whatever alarmState
        // was asked for.
        if(!hasValidArrivalRequest(data)) {
            if(cursor != null) {
                int alarmListPos = cursor.getInt(cursor.getColumnIndex("uniqueId"));
                AlarmTable.updateAlarmState(db, alarmListPos, 3);
                cancelAlarm(context, alarmTypeFrom, alarmListPos);
                cursor.close();
            }
        }else{
            if(cursor != null){
                int alarmListPos = cursor.getInt(cursor.getColumnIndex("uniqueId"));
                // A row whose stored time is still ahead takes the requested state; a row already
                // past is marked 4 and nothing is scheduled or cancelled.
                if(System.currentTimeMillis() <= cursor.getLong(cursor.getColumnIndex("time"))) {
                    AlarmTable.updateAlarmState(db, alarmListPos, alarmState);
                    if(alarmState == 1){
                        // Re-armed from the stored time, not a recomputed one.
                        setAlarm(context, cursor.getLong(cursor.getColumnIndex("time")), alarmTypeFrom, alarmListPos);
                    }else if (alarmState == 3){
                        cancelAlarm(context, alarmTypeFrom, alarmListPos);
                    }
                }else{
                    AlarmTable.updateAlarmState(db, alarmListPos, 4);
                }
                cursor.close();
            }else{
                // With no stored row, only target state 1 on alarm type 2 creates an alarm; target
                // state 3 does nothing.
                if(alarmState == 1){
                    if(alarmTypeFrom == 2) {
                        long alarmTime = calculateAlarmTime(DateUtil.getTimeInMillis(data.getGettingOffArrivalRequestDay(), data.getGettingOffArrivalRequestTime()), 30);
                        // calculateAlarmTime returns -1 once the moment has passed, so this
                        // comparison also rejects that case before setAlarmAndDB validates and
                        // computes again.
                        if (System.currentTimeMillis() <= alarmTime) {
                            setAlarmAndDB(context, db, data, localdatabasePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules a wake-up broadcast at wall-clock time ms carrying id and type.
     */
    public synchronized void setAlarm(Context context, long time, int type, int id){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AppBoradcastReceiver.class);
        intent.setAction("net.talrarel.expresso.ALARM_START");
        intent.putExtra("id", id); //unique id for database
        intent.putExtra("type", type);

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this id first, so the extras
        // always match the latest call.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From API 23 the alarm is exact and can fire in Doze, from API 19 it is exact, and below
        // that plain set is already exact.
        if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        }else if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        }else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        }

    }

    /**
     * Schedules a type 2 alarm 30 minutes before the arrival request and records it; nothing
     * happens for an invalid request or one less than 30 minutes away.
     */
    public synchronized void setAlarmAndDB(Context context, SQLiteDatabase db, Allocation data, String localdatabasePath) {

        if (hasValidArrivalRequest(data)) {
            int alarmType = 2;
            long alarmTime = calculateAlarmTime(DateUtil.getTimeInMillis(data.getGettingOffArrivalRequestDay(), data.getGettingOffArrivalRequestTime()), 30);
            if (alarmTime != -1) {

                Integer data_id = data.getAllocationId();
                // The allocation's own id is the request code when the insert returns -1 (a new row).
                int unique_id = data_id;
                int alarmListPos = AlarmTable.insert(db, alarmType, alarmTime, data_id, unique_id, localdatabasePath);
                if (alarmListPos == -1) {
                    setAlarm(context, alarmTime, alarmType, unique_id);
                } else {
                    // Otherwise the value returned by insert becomes the request code, so any
                    // later cancel must pass that same value.
                    setAlarm(context, alarmTime, alarmType, alarmListPos);
                }
            }
        }

    }

    /**
     * Recomputes the alarm time for an existing row after the request changes, then re-arms or
     * retires the alarm. Without a stored row, nothing is done.
     */
    public synchronized void updateOneAlarmDate(Context context, SQLiteDatabase db, Allocation data, int alarmType, String localdatabasePath ){

        Cursor cursor = AlarmTable.selectForID(db, alarmType, data.getAllocationId(), localdatabasePath);
        if(!hasValidArrivalRequest(data)) {
            if(cursor != null) {
                int alarmListPos = cursor.getInt(cursor.getColumnIndex("uniqueId"));
                AlarmTable.updateAlarmState(db, alarmListPos, 3);
                cancelAlarm(context, alarmType, alarmListPos);
                cursor.close();
            }
        } else {
            // -1 when the new moment is less than 30 minutes away.
            long alarmTime = calculateAlarmTime(DateUtil.getTimeInMillis(data.getGettingOffArrivalRequestDay(), data.getGettingOffArrivalRequestTime()), 30);
            if(cursor != null){
                int alarmListPos = cursor.getInt(cursor.getColumnIndex("uniqueId"));
                // Written before the time check, so a -1 result is stored too and then handled by
                // the past branch.
                AlarmTable.updateAlarmDate(db, alarmListPos, alarmTime);

                cursor.close();
                if(System.currentTimeMillis() <= alarmTime) {
                    if(alarmListPos != -1)
                    if(alarmType == 2){
                        int operationCase = -1;
                        // Only these four status codes re-arm the alarm; for any other code the
                        // row keeps its new time but its state is unchanged.
                        switch (data.getAllocationStatusType()) {
                            case "AL103" : { operationCase = 0; break; }
                            case "AL104" : { operationCase = 1; break; }
                            case "AL106" : { operationCase = 2; break; }
                            case "AL107" : { operationCase = 3; break; }
                        }
                        if(operationCase == 0 || operationCase == 1 ||operationCase == 2 || operationCase == 3)
                        {
                            setAlarm(context, alarmTime, alarmType, alarmListPos);
                            // State 1 is written only after setAlarm has been called.
                            AlarmTable.updateAlarmState(db, alarmListPos,1);
                        }

                    }

                }else{
                    // A moment that has passed marks the row 4 and removes any alarm already
                    // scheduled under its id.
                    if(System.currentTimeMillis() > alarmTime && alarmListPos != -1) {
                        AlarmTable.updateAlarmState(db, alarmListPos, 4);
                        cancelAlarm(context, alarmType, alarmListPos);
                    }
                }
            }
        }
    }

    /**
     * AL102, AL108 and AL114 request state 3 (cancel), and AL105, AL106 and AL107 request state 1
     * (arm), all on alarm type 2; any other status code changes nothing.
     */
    public synchronized void updateOneAlarmState(Context context, SQLiteDatabase db, Allocation data,  String localdatabasePath) {

        switch(data.getAllocationStatusType()){
            case "AL102": {
                applyAlarmState(context, db, data, 2, 3, localdatabasePath);
                break;
            }
            case "AL105": {
                applyAlarmState(context, db, data, 2, 1, localdatabasePath);
                break;
            }
            case "AL106": {
                applyAlarmState(context, db, data, 2, 1, localdatabasePath);
                break;
            }
            case "AL107": {
                applyAlarmState(context, db, data, 2, 1, localdatabasePath);
                break;
            }
            case "AL108": {
                applyAlarmState(context, db, data, 2, 3, localdatabasePath);
                break;
            }
            case "AL114": {
                applyAlarmState(context, db, data, 2, 3, localdatabasePath);
                break;
            }
        }

    }

}
