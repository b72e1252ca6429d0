/*
 * A foreground service that runs a repeating Bluetooth LE scan. Every three seconds a timer tick
 * starts a scan and schedules a one-shot task that stops it 300 ms later. On API 21 and above it
 * uses a ScanCallback, and below that the older LeScanCallback; both callbacks only build a local
 * BeaconDevice from the name, address and UUID and log them. onCreate builds the scanner and
 * callback, starts the timer and cancels any restart alarm. onDestroy stops scanning and the
 * timer, and when the car, Bluetooth and GPS checks all pass it arms a repeating one-second alarm
 * broadcast to MyBroadcastReceiver.
 */
package net.talrarel.expresso.checker;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.talrarel.expresso.R;
import net.talrarel.expresso.bluetooth.BeaconDevice;
import net.talrarel.expresso.bluetooth.BluetoothScanner;
import net.talrarel.expresso.bluetooth.BluetoothUtils;
import net.talrarel.expresso.receiver.MyBroadcastReceiver;

public class BleScanService extends Service {

    /**
     * Created in onCreate; the timer tasks and onDestroy check it for null before each use.
     */
    private BluetoothScanner bluetoothHelper;
    /**
     * Set only on API 21 and above in onCreate; below that it stays null and leScanCallback is
     * used instead.
     */
    private ScanCallback scanCallback;
    /**
     * The pending stop task of the latest tick, replaced on every tick; onDestroy cancels only
     * this most recent one.
     */
    TimerTask restartTask;
    /**
     * One Timer thread runs both the periodic start task and each one-shot stop task; once
     * onDestroy cancels it, schedule throws IllegalStateException.
     */
    private Timer timer;

    /**
     * Pre-Lollipop callback that parses the UUID from the raw advertisement bytes through
     * BluetoothUtils.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String bluetoothUuid = BluetoothUtils.getBluetoothUuid(scanRecord);

            // The BeaconDevice is filled but dropped when the method returns; only the log lines
            // leave the callback.
            BeaconDevice beaconDevice = new BeaconDevice();

            beaconDevice.setDeviceName(device.getName());
            beaconDevice.setDeviceAddress(device.getAddress());
            beaconDevice.setDeviceUUID(bluetoothUuid);

            Log.i("devlog", "device.getName() : " + device.getName());
            Log.i("devlog", "device.getAddress() : " + device.getAddress());
            Log.i("devlog", "device.serviceUuid() : " + bluetoothUuid);
        }
    };

    /**
     * Builds the minimum-priority notification that this service and CheckerBackupService show
     * when they enter the foreground.
     */
    public static Notification createNotification(Context context) {
        return new NotificationCompat.Builder(context)
                .setContentTitle("Expresso")
                .setContentText("Checker Service...")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.app_notification_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }


    /**
     * Timing: the first tick comes after 3000 ms and then one every 3000 ms, so scans run at
     * 3000–3300 ms, 6000–6300 ms and so on. Timer.schedule with a period is fixed-delay, so a slow
     * tick pushes the later ticks back.
     */
    private void startPeriodicScan(){

        // every 3 seconds: start a scan and stop it again 300 ms later
        TimerTask tempTimerStart = new TimerTask() {
            @Override
            public void run() {
                Log.i("devlog", "123 @@@@@@@@@@@");

                // The stop task picks the same callback type as the start below, so the scanner
                // stops the same scan it started.
                restartTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("devlog", "456 !!!!!!!!!!!!!!!!!!");

                        if (bluetoothHelper != null) {
                            if (Build.VERSION.SDK_INT >= 21) {
                                Log.i("devlog", "stop %%%%%%%%%%%%%%%%%");
                                bluetoothHelper.stopScanLeDevice(scanCallback);
                            } else {
                                bluetoothHelper.stopScanLeDevice(leScanCallback);
                            }
                        }

                    }
                };
                // The stop is scheduled before the scan starts, so if the timer was already
                // cancelled the tick returns without starting a scan that nothing would stop.
                try {
                    timer.schedule(restartTask, 300);
                } catch (IllegalStateException e) {
                    // onDestroy cancelled the timer during this tick
                    return;
                }

                if (bluetoothHelper != null) {
                    if(Build.VERSION.SDK_INT >= 21) {
                        Log.i("devlog", "start ###############");
                        bluetoothHelper.startScanLeDevice(true, scanCallback);
                    } else{
                        bluetoothHelper.startScanLeDevice(true, leScanCallback);
                    }
                }

            }
        };

        timer = new Timer();

        timer.schedule(tempTimerStart, 3000, 3000);
    }

    /**
     * Arms an elapsed-realtime wakeup alarm that first fires one second from now and then every
     * second after that. Each firing delivers the "ACTION.Restart.PersistentService" broadcast to
     * MyBroadcastReceiver.
     */
    private void registerRestartAlarm() {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        intent.setAction("ACTION.Restart.PersistentService");
        // Uses request code 0 and the same component and action as unregisterRestartAlarm, so both
        // methods build matching PendingIntents and the cancel reaches this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1 * 1000;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1*1000, sender);
        Log.i("devlog", "registerRestartAlarm");

    }

    /**
     * Cancels the alarm set by registerRestartAlarm; AlarmManager.cancel matches an equal
     * PendingIntent with the same component, action and request code.
     */
    private void unregisterRestartAlarm() {
        Intent intent = new Intent(this, MyBroadcastReceiver.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        Log.i("devlog", "unregisterRestartAlarm");

    }

    /**
     * Promotes the given service to the foreground with notification id 10; both this service and
     * CheckerBackupService call it, so they share that id.
     */
    public static void startForeground(final Service service) {
        service.startForeground(10, createNotification(service));
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        Log.i("devlog", "onCreate");
        Log.i("devlog", "onCreate222");
        bluetoothHelper = new BluetoothScanner(getApplicationContext());

        // On API 21 and above the ScanCallback must exist before startPeriodicScan, because every
        // tick passes scanCallback to startScanLeDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {

                private void logResult(final ScanResult result) {
                    String bluetoothUuid = BluetoothUtils.getBluetoothUuid(result.getScanRecord().getBytes());

                    BeaconDevice beaconDevice = new BeaconDevice();

                    beaconDevice.setDeviceName(result.getDevice().getName());
                    beaconDevice.setDeviceAddress(result.getDevice().getAddress());
                    beaconDevice.setDeviceUUID(bluetoothUuid);

                    Log.i("devlog", "device.getName() : " + result.getDevice().getName());
                    Log.i("devlog", "device.getAddress() : " + result.getDevice().getAddress());
                    Log.i("devlog", "device.serviceUuid() : " + bluetoothUuid);
                }


                // Batch results go through the same logResult as single results.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    Log.i("devlog", "processResult size : " + results.size());

                    for(ScanResult result : results){
                        logResult(result);
                    }
                }

                // A failure is only handed to the base class; the next tick starts a new scan
                // anyway.
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(final int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    logResult(result);
                }
            };
        }

        startPeriodicScan();

        // Starting the service cancels any restart alarm armed by an earlier onDestroy, so the
        // alarm stops firing once the service is running again.
        unregisterRestartAlarm();

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        Log.i("devlog", "onDestroy");
        // cancelDiscovery and stopping the LE scan together end any scan still running when the
        // service is destroyed.
        if(bluetoothHelper != null) {
            bluetoothHelper.cancelDiscovery();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("devlog", "@@@@@@@@@@@");
                bluetoothHelper.stopScanLeDevice(scanCallback);
            } else {
                bluetoothHelper.stopScanLeDevice(leScanCallback);
            }
        }


        Log.i("devlog", "onDestroy 2222");

        // Cancels only the latest stop task; timer.cancel below discards every other task still
        // scheduled on the timer.
        if(restartTask != null) {
            restartTask.cancel();
        }

        Log.i("devlog", "onDestroy 2.22.55");


        // After cancel, a tick already in progress gets IllegalStateException from schedule and
        // returns early, as handled in startPeriodicScan.
        if(timer != null) {
            timer.cancel();
        }

        Log.i("devlog", "onDestroy 33333");

        // Uses the same three checks as CheckerHelper.startCheckerService, so the restart alarm is
        // armed only when the service would be allowed to start.
        if(CheckerHelper.isCarRegistration(getApplicationContext()) && CheckerHelper.isAvailableBluetooth(getApplicationContext()) && CheckerHelper.isAvailableGps(getApplicationContext())) {
            registerRestartAlarm();
        }

        Log.i("devlog", "onDestroy 44444");

        super.onDestroy();
    }



    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("devlog", "onStartCommand");

        Log.i("devlog", "startForeground");

        Log.i("devlog", "startForeground 222222");

        Log.i("devlog", "startForeground 33333");

        BleScanService.startForeground(this);

        // CheckerBackupService also enters the foreground with id 10 and is stopped two seconds
        // later; its onDestroy calls stopForeground(true).
        startService(new Intent(this, CheckerBackupService.class));

        try {
            // This sleep blocks the main thread for one second inside onStartCommand.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        TimerTask task = new TimerTask() {
            public void run() {
                Log.i("devlog", "@@@@@@@@@@@@@@@@@");
                Log.i("devlog", "startForeground 5555");
                stopService(new Intent(BleScanService.this, CheckerBackupService.class));
            }
        };

        // A separate local Timer, not the scan timer, so onDestroy does not cancel this stop task.
        Timer timer = new Timer();
        timer.schedule(task, 2 * 1000);

        Log.i("devlog", "startForeground end");

        // Returns the start mode chosen by the base Service.
        return super.onStartCommand(intent, flags, startId);
    }



}
