/*
 * Runs a repeating scan cycle from alarm ticks. start arms an alarm for the scan period and starts
 * the ScanController. Each later tick runs on the LooperThread and either ends the scan and arms a
 * wait alarm or begins the next scan. The state field decides which of the two happens. stop and
 * destroy return state to INITIALIZED, so ticks are ignored until start runs again.
 */
package com.estimote.sdk.service.scan;

import android.content.Context;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.nearable.LooperThread;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

public class AlarmScanScheduler implements ScanScheduler {

    /**
     * INITIALIZED means idle and ignoring ticks, while SCANNING and WAITING take turns during a
     * running cycle.
     */
    private enum SchedulerState {
        INITIALIZED,
        SCANNING,
        WAITING
    }

    private final Context context;
    private final LooperThread handler;
    private final ScanController scanner;
    private final ScanScheduler.ScanListener callback;

    private SchedulerState state;
    private ScanPeriods scanPeriods;

    public AlarmScanScheduler(Context context, LooperThread handler, ScanPeriods scanPeriods,
                              ScanController scanner, ScanListener callback) {
        this.handler = Preconditions.checkNotNull(handler, "handler == null");
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.scanPeriods = Preconditions.checkNotNull(scanPeriods, "scanPeriods == null");
        this.callback = Preconditions.checkNotNull(callback, "callback != null");
        this.scanner = scanner;
        state = SchedulerState.INITIALIZED;
    }

    @Override
    public void destroy() {
        BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
        // Because state is INITIALIZED, a tick already posted to the handler matches neither
        // branch of its runnable and does nothing.
        state = SchedulerState.INITIALIZED;
        scanner.destroy();
    }

    /**
     * Process an alarm tick, and possibly launch or stop a scan depending on the current state.
     *
     * @param alarm Who invoked this tick. A system or handler alarm.
     */
    @Override
    public void onAlarmTick(final AlarmType alarm) {
        if (state == SchedulerState.INITIALIZED) {
            return;
        }

        // State is read again when the runnable runs, since it may have changed after the tick was
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == SchedulerState.SCANNING) {
                    // stop() cancels the alarm and resets state to INITIALIZED, so the WAITING
                    // assignment has to come after it, or the next tick would be ignored.
                    stop();
                    callback.onScanCycleCompleted();
                    state = SchedulerState.WAITING;

                    // With waitTimeMillis 0 the tick is posted again at once, finds WAITING and
                    // starts the next scan.
                    if (scanPeriods.waitTimeMillis == 0) {
                        // Do not wait, begin next scan cycle immediately.
                        onAlarmTick(alarm);
                    } else {
                        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriods.waitTimeMillis, AlarmScanScheduler.this);
                    }
                } else if (state == SchedulerState.WAITING) {
                    start();
                }
            }
        });
    }

    /**
     * Only a change in either period touches the alarm. The new alarm runs the full new period
     * from now, not what was left of the old one. When idle, the periods are just stored for the
     * next start.
     */
    @Override
    public void setScanPeriods(ScanPeriods newScanPeriods, ScanPowerMode scanPowerMode) {
        ScanPeriods oldPeriods = this.scanPeriods;
        if (oldPeriods.scanPeriodMillis != newScanPeriods.scanPeriodMillis ||
                oldPeriods.waitTimeMillis != newScanPeriods.waitTimeMillis) {
            BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
            if (state == SchedulerState.SCANNING) {
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, newScanPeriods.scanPeriodMillis, this);
            } else if (state == SchedulerState.WAITING) {
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, newScanPeriods.waitTimeMillis, this);
            }
        }

        this.scanPeriods = newScanPeriods;
    }

    /**
     * Already scanning counts as success. The scan-period alarm is armed before the controller
     * starts; if the controller refuses, false is returned and state is left as it was.
     */
    @Override
    public boolean start() {
        if (state == SchedulerState.SCANNING) {
            return true;
        }

        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, scanPeriods.scanPeriodMillis, this);

        if (!scanner.start()) {
            Logger.d("Could not start Bluetooth scanning");
            return false;
        }
        state = SchedulerState.SCANNING;
        return true;
    }

    /**
     * Does nothing when already INITIALIZED, so a second call has no effect.
     */
    @Override
    public void stop() {
        if (state == SchedulerState.INITIALIZED) {
            return;
        }

        BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);

        state = SchedulerState.INITIALIZED;
        scanner.stop();
    }
}
