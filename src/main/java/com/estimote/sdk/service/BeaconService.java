package com.estimote.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.estimote.sdk.service.scan.ScanScheduler;

/**
 * The service apps declare for beacon scanning (SystemRequirements checks the declaration). The
 * ranging/monitoring engine that would run in it is not part of this tree, so it binds nothing;
 * only the scan alarm the schedulers use is here.
 */
public class BeaconService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Wakes the scan cycle through AlarmManager. There is one alarm at a time, and its tick goes to
   * the scheduler that set it last.
   */
  public static class ScanAlarmBroadcastReceiver extends BroadcastReceiver {

    static final String ACTION = ScanAlarmBroadcastReceiver.class.getName() + ".ALARM";
    private static volatile ScanScheduler scheduler;

    public static void setAlarm(Context context, long delayMillis, ScanScheduler scheduler) {
      ScanAlarmBroadcastReceiver.scheduler = scheduler;
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis,
          pendingIntent(context));
    }

    public static void cancelAlarm(Context context) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent(context));
    }

    private static PendingIntent pendingIntent(Context context) {
      Intent intent = new Intent(context, ScanAlarmBroadcastReceiver.class).setAction(ACTION);
      return PendingIntent.getBroadcast(context, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (scheduler != null) scheduler.onAlarmTick(ScanScheduler.AlarmType.SYSTEM_ALARM);
    }
  }
}
