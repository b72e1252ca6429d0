/*
 * Drives a repeating Bluetooth scan cycle through a three-state machine that alternates scanning
 * and waiting on a timer and reports each finished cycle to the listener. In foreground mode the
 * timer is a runnable posted to the looper handler, and a system alarm is re-armed alongside it
 * only every few cycles. In background mode each step is its own system alarm set through the
 * broadcast receiver. start() begins scanning and arms the first timer, each onAlarmTick()
 * advances the state on the handler thread and arms the next timer, and stop() or destroy() return
 * to INITIALIZED so that later ticks are ignored.
 */
package com.estimote.sdk.service.scan;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.nearable.LooperThread;
import com.estimote.sdk.util.log.Logger;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

public class AlarmScheduler implements ScanScheduler {

    /**
     * Upper bound, in milliseconds, for the foreground maintenance alarm delay computed in
     * scheduleAlarm.
     */
    public static final int MAINTENANCE_ALARM_MAX_DELAY = 10_000;
    /**
     * Extra grace, beyond one scan-plus-wait cycle, before a restartable background scan is
     * forcibly restarted.
     */
    public static final int SCAN_RESTART_TIMEOUT_MS = 7_000;
    private final LooperThread handler;
    private final ScanController scanner;
    private final Context context;
    private ScanState state;
    private final ScanListener callback;
    private ScanPeriods scanPeriods;
    private ScanPowerMode scanType;
    /**
     * Elapsed-realtime stamp of when the foreground maintenance alarm was last armed; with
     * alarmDelay it decides when to arm it again.
     */
    private long lastAlarmTime = -1;
    /**
     * Elapsed-realtime of the last scanner start, used by the background restart timeout.
     */
    private long lastScanStartTime;
    private long alarmDelay = 0;
    private final boolean restartable;
    /**
     * Holds only the most recently posted handler tick, so cancelPendingAlarm can remove it.
     */
    private Runnable tickRunnable;
    private enum ScanState {
        INITIALIZED, SCANNING, WAITING
    }

    public AlarmScheduler(Context context, LooperThread handler, ScanPeriods scanPeriods,
                          ScanController scanner, boolean restartable, ScanListener callback) {
        this.handler = checkNotNull(handler, "handler == null");
        this.context = checkNotNull(context, "context == null");
        this.scanPeriods = checkNotNull(scanPeriods, "scanPeriods == null");
        this.callback = checkNotNull(callback, "callback != null");
        this.scanner = scanner;
        this.restartable = restartable;
        setState(ScanState.INITIALIZED);
    }

    /**
     * Cancels using the current scanType, so a caller switching mode must call this before
     * changing scanType. In background mode the system alarm is cancelled only when the scan
     * period changes while scanning, or when the state is already INITIALIZED; this is why stop()
     * and destroy() set the state first.
     */
    private void cancelPendingAlarm(Context context, ScanPeriods updatedPeriods) {
        if (scanType == ScanPowerMode.FOREGROUND) {
            handler.removeCallbacks(tickRunnable);
        } else {
            if ((scanPeriods.scanPeriodMillis != updatedPeriods.scanPeriodMillis &&
                  state == ScanState.SCANNING) ||
                  state == ScanState.INITIALIZED) {
                BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
            }
        }
    }

    private void setState(ScanState reason) {
        state = reason;
    }

    private void scheduleAlarm(Context context, long timeout) {
        if (scanType == ScanPowerMode.FOREGROUND) {
            handler.postDelayed(tickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onAlarmTick(AlarmType.HANDLER_ALARM);
                    }
                }, timeout
            );

            // refresh the maintenance system alarm once the previous one has elapsed
            if (lastAlarmTime == 0 || ((SystemClock.elapsedRealtime() - alarmDelay) > lastAlarmTime)) {
                lastAlarmTime = SystemClock.elapsedRealtime();
                // Example: scan 1000 ms and wait 500 ms give 1500 * 4 = 6000 ms; scan 2000 ms and
                // wait 1000 ms give 12000 ms, which is capped to 10000 ms.
                alarmDelay = Math.min((scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis) * 4L, MAINTENANCE_ALARM_MAX_DELAY);
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, alarmDelay, this);
            }
        } else {
            // Background mode, and also a null scanType before setScanPeriods is first called,
            // arms a system alarm for every step.
            BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, timeout, this);
        }
    }

    @Override
    public synchronized void destroy() {
        // The state must be INITIALIZED before cancelPendingAlarm runs, so that the background
        // system alarm is cancelled and later ticks return early.
        setState(ScanState.INITIALIZED);
        cancelPendingAlarm(context, scanPeriods);
        scanner.destroy();
    }

    @Override
    public void onAlarmTick(AlarmType alarmType) {
        // Ticks that arrive before start() or after stop() or destroy() are dropped.
        if (state == ScanState.INITIALIZED) {
            return;
        }
        // In foreground mode the handler runnable drives the cycle, so ticks from the system alarm
        // are ignored.
        if (alarmType == AlarmType.SYSTEM_ALARM && scanType == ScanPowerMode.FOREGROUND) {
            return;
        }


        // State changes run on the looper thread, which serialises them with the posted foreground
        // ticks.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Restartable background scans never enter WAITING. The scanner keeps running and
                // the alarm re-arms every scan period, and the scanner is restarted only once it
                // has run too long. Example: with a 10000 ms scan and no wait, a restart happens
                // once more than 17000 ms have passed since the last start.
                if (restartable && scanType == ScanPowerMode.BACKGROUND) {
                    if (state == ScanState.SCANNING && lastScanStartTime != -1 &&
                          SystemClock.elapsedRealtime() - lastScanStartTime >
                                (scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis + SCAN_RESTART_TIMEOUT_MS)) {
                        scanner.stop();
                        scanner.start();
                        lastScanStartTime = SystemClock.elapsedRealtime();
                        callback.onScanCycleCompleted();
                    }
                    scheduleAlarm(context, scanPeriods.scanPeriodMillis);
                } else {
                    // At the end of a scan period the cycle is reported, and then either the
                    // scanner stops for the wait phase or, when the wait is zero, scanning simply
                    // continues.
                    if (state == ScanState.SCANNING) {
                        callback.onScanCycleCompleted();
                        if (scanPeriods.waitTimeMillis != 0) {
                            scanner.stop();
                            setState(ScanState.WAITING);
                            scheduleAlarm(context, scanPeriods.waitTimeMillis);
                        } else { // if no wait time set alarm directly to the next scan period
                            scheduleAlarm(context, scanPeriods.scanPeriodMillis);
                        }
                    } else if (state == ScanState.WAITING) {
                        scanner.start();
                        setState(ScanState.SCANNING);
                        scheduleAlarm(context, scanPeriods.scanPeriodMillis);
                    }
                }
            }
        });
    }

    @Override
    public void setScanPeriods(final ScanPeriods newScanPeriod, final ScanPowerMode newScanType) {
        // Identical periods and mode leave the running timer untouched.
        if (newScanPeriod.equals(scanPeriods) && newScanType == scanType) {
            return;
        }
        // The old timer is cancelled under the old scanType and the new one is armed under the new
        // scanType, with a delay matching the current phase. scanPeriods is assigned last so that
        // cancelPendingAlarm can still compare the old and new scan periods.
        if (state == ScanState.SCANNING || state == ScanState.WAITING) {
            cancelPendingAlarm(context, newScanPeriod);
            this.scanType = newScanType;
            scheduleAlarm(context, state == ScanState.WAITING
                  ? newScanPeriod.waitTimeMillis : newScanPeriod.scanPeriodMillis);
        } else {
            this.scanType = newScanType;
        }
        this.scanPeriods = newScanPeriod;
    }

    @Override
    public synchronized boolean start() {
        // start() is idempotent while active. If the scanner fails to start, the state stays
        // INITIALIZED and no timer is armed.
        if (state == ScanState.SCANNING  || state == ScanState.WAITING) {
            return true;
        }
        if (!scanner.start()) {
            Logger.d("Could not start Bluetooth scanning");
            return false;
        }
        scheduleAlarm(context, scanPeriods.scanPeriodMillis);
        lastScanStartTime = SystemClock.elapsedRealtime();
        setState(ScanState.SCANNING);
        return true;
    }

    @Override
    public synchronized void stop() {
        if (state == ScanState.INITIALIZED) {
            return;
        }
        setState(ScanState.INITIALIZED);
        cancelPendingAlarm(context, scanPeriods);
        scanner.stop();
    }

}
