/*
 * Defines the timing of scan cycles and the listener that scan backends report to.
 * AlarmScanScheduler drives the cycles from alarm ticks.
 */
package com.estimote.sdk.service.scan;

import android.bluetooth.BluetoothDevice;

import com.estimote.sdk.ble.record.ScanRecord2;

public interface ScanScheduler {

  enum AlarmType {
    SYSTEM_ALARM, HANDLER_ALARM
  }

  enum ScanPowerMode {
    BACKGROUND, FOREGROUND
  }

  /**
   * Receives each advertisement, errors (the backends shown always pass -1), and the end of each
   * scan cycle.
   */
  interface ScanListener {
    void onLeScan(BluetoothDevice device, int rssi, ScanRecord2 scanRecord, long deviceTimestamp);
    void onError(int errorCode);
    void onScanCycleCompleted();
  }

  /**
   * Start scanning.
   */
  boolean start();

  void stop();

  void destroy();

  void onAlarmTick(AlarmType alarmType);

  void setScanPeriods(ScanPeriods scanPeriods, ScanPowerMode scanPowerMode);

}
