/*
 * Runs the same scan-then-wait state machine as the alarm-based scheduler, adapted to a limit on
 * how often scanning may be started and stopped. Background periods whose scan plus wait does not
 * exceed NOUGAT_MIN_SCAN_TIME are stretched to a 6000 ms scan period when they are set. At phase
 * changes, the scanner stop and start calls are skipped for any periods still under that limit, so
 * only the state and the timers toggle. Restartable schedulers, in either mode, flush batched
 * results instead of restarting the scanner. start() arms the first timer, each tick advances the
 * state on the looper thread, and stop() or destroy() reset to INITIALIZED so later ticks are
 * ignored.
 */
package com.estimote.sdk.service.scan;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.nearable.LooperThread;
import com.estimote.sdk.util.log.Logger;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

public class NougatAlarmScheduler implements ScanScheduler {

    /**
     * A full scan-plus-wait cycle must exceed this many milliseconds before the scanner is stopped
     * and started between phases.
     */
    public static final int NOUGAT_MIN_SCAN_TIME = 6000;
    public static final int MAINTENANCE_ALARM_MAX_DELAY = 10_000;
    public static final int SCAN_RESTART_TIMEOUT_MS = 7_000;
    private final LooperThread handler;
    private final ScanController scanner;
    private final Context context;
    /**
     * Read by onAlarmTick without the lock that guards start, stop and destroy.
     */
    private ScanState state;
    private final ScanListener callback;
    private ScanPeriods scanPeriods;
    private ScanPowerMode scanType;
    private long lastAlarmTime = -1;
    private long lastScanStartTime;
    private long alarmDelay = 0;
    private final boolean restartable;
    private Runnable tickRunnable;
    private enum ScanState {
        INITIALIZED, SCANNING, WAITING
    }

    public NougatAlarmScheduler(Context context, LooperThread handler, ScanPeriods scanPeriods,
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
     * Foreground mode removes only the latest handler tick. Background mode cancels the system
     * alarm when the scan period changes while scanning, or when the state is INITIALIZED, which
     * stop() and destroy() set beforehand.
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

    private void setState(ScanState state) {
        this.state = state;
    }

    // true when a whole scan cycle is long enough to stop and restart scanning on Nougat
    private boolean isWithinNougatLimit(ScanPeriods scanPeriods) {
        // The comparison is strict, so a 4000 ms scan plus a 2000 ms wait, totalling exactly 6000,
        // counts as too short.
        return scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis > NOUGAT_MIN_SCAN_TIME;
    }

    /**
     * Keeps the wait time and raises only the scan period. Example: scan 1000 ms plus wait 2000 ms
     * (3000 total) becomes scan 6000 ms plus wait 2000 ms, whose total of 8000 then passes the
     * limit.
     */
    private ScanPeriods adjustForNougat(ScanPeriods periods) {
        if (!isWithinNougatLimit(periods)) {
            Logger.w("Scan period is too short for Android Nougat. Changed scan time to 6000 ms, and wait time to "
                    + periods.waitTimeMillis + " ms. Nougat allows only max 5 possible scan start/stops per 30s.");
            return new ScanPeriods(NOUGAT_MIN_SCAN_TIME, periods.waitTimeMillis);
        } else {
            return periods;
        }
    }

    /**
     * Foreground mode posts a handler tick after the timeout; all other modes arm a system alarm
     * for the timeout instead.
     */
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
                // Example: scan 6000 ms and wait 2000 ms give 32000 ms, capped to 10000 ms; scan
                // 1000 ms and no wait give 4000 ms.
                alarmDelay = Math.min((scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis) * 4L, MAINTENANCE_ALARM_MAX_DELAY);
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, alarmDelay, this);
            }
        } else {
            BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, timeout, this);
        }
    }

    @Override
    public synchronized void destroy() {
        // The state is reset before cancelling so that the background system alarm is always
        // cancelled.
        setState(ScanState.INITIALIZED);
        cancelPendingAlarm(context, scanPeriods);
        scanner.destroy();
    }

    @Override
    public void onAlarmTick(AlarmType alarmType) {
        // Ticks that arrive while INITIALIZED are stale or premature and are ignored.
        if (state == ScanState.INITIALIZED) {
            return;
        }
        // The handler drives foreground cycles, so system alarm ticks are discarded in that mode.
        if (alarmType == AlarmType.SYSTEM_ALARM && scanType == ScanPowerMode.FOREGROUND) {
            return;
        }
        Logger.d("Scheduler received alarm tick. Type = " + alarmType);

        // The transition runs on the looper thread rather than on the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This branch applies in both modes and never enters WAITING. Once scanning has
                // run longer than scan + wait + 7000 ms since the last start, batched results are
                // flushed, the start time is reset and the cycle is reported.
                if (restartable) { // Note: NOUGAT_MIN_SCAN_TIME doesn't apply for forced restarts
                    if (state == ScanState.SCANNING && lastScanStartTime != -1 &&
                          SystemClock.elapsedRealtime() - lastScanStartTime >
                                (scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis + SCAN_RESTART_TIMEOUT_MS)) {
                        scanner.flushBatchScan();
                        lastScanStartTime = SystemClock.elapsedRealtime();
                        callback.onScanCycleCompleted();
                    }
                    scheduleAlarm(context, scanPeriods.scanPeriodMillis);
                } else {
                    if (state == ScanState.SCANNING) {
                        callback.onScanCycleCompleted();
                        if (scanPeriods.waitTimeMillis != 0) {
                            // For periods under the limit the scanner keeps running through the
                            // wait phase; only the state and the timer change.
                            if (isWithinNougatLimit(scanPeriods)) {
                                Logger.w("Scheduler stopping scan");
                                scanner.stop();
                            }
                            setState(ScanState.WAITING);
                            scheduleAlarm(context, scanPeriods.waitTimeMillis);
                        } else { // if no wait time set alarm directly to the next scan period
                            scheduleAlarm(context, scanPeriods.scanPeriodMillis);
                        }
                    } else if (state == ScanState.WAITING) {
                        // This mirrors the stop above, so the scanner is started again only when
                        // it was actually stopped.
                        if (isWithinNougatLimit(scanPeriods)) {
                            Logger.w("Scheduler starting scan");
                            scanner.start();
                        }
                        setState(ScanState.SCANNING);
                        scheduleAlarm(context, scanPeriods.scanPeriodMillis);
                    }
                }
            }
        });
    }

    @Override
    public void setScanPeriods(final ScanPeriods newUnadjustedScanPeriod, final ScanPowerMode newScanType) {
        if (newUnadjustedScanPeriod.equals(scanPeriods) && newScanType == scanType) {
            return;
        }
        Logger.d("Setting scan periods: " + newUnadjustedScanPeriod.toString() + " new scan type = " + newScanType);
        // Only background periods are adjusted; foreground periods are stored as given.
        final ScanPeriods newScanPeriod = (newScanType == ScanPowerMode.BACKGROUND) ?
                adjustForNougat(newUnadjustedScanPeriod) : newUnadjustedScanPeriod;

        if (state == ScanState.SCANNING || state == ScanState.WAITING) {
            cancelPendingAlarm(context, newScanPeriod);
            this.scanType = newScanType;
            // The timer delay follows the current phase and uses the adjusted periods.
            scheduleAlarm(context, state == ScanState.WAITING
                  ? newScanPeriod.waitTimeMillis : newScanPeriod.scanPeriodMillis);
        } else {
            this.scanType = newScanType;
        }
        this.scanPeriods = newScanPeriod;
    }

    @Override
    public synchronized boolean start() {
        // Already scanning or waiting counts as success. A failed scanner start leaves the state
        // INITIALIZED and arms no timer.
        if (state == ScanState.SCANNING || state == ScanState.WAITING) {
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
