package com.estimote.sdk.service.internal.filter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.estimote.sdk.connection.internal.BeaconType;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Smooths RSSI readings: each device and packet kind keeps the readings of the last
 * {@link #WINDOW_MILLIS}, and filter returns their mean.
 */
public class DeviceFilter {

  static final long WINDOW_MILLIS = 5000;

  private final Map<String, ArrayDeque<long[]>> readings = new HashMap<>();

  public DeviceFilter(Context context) {
  }

  /**
   * Adds one reading (timestamp in milliseconds) and returns the mean RSSI of the window.
   */
  public synchronized int filter(BluetoothDevice device, int rssi, long timestamp, BeaconType type) {
    String key = device.getAddress() + "/" + type;
    ArrayDeque<long[]> window = readings.get(key);
    if (window == null) {
      window = new ArrayDeque<>();
      readings.put(key, window);
    }
    window.addLast(new long[]{timestamp, rssi});
    long sum = 0;
    for (Iterator<long[]> it = window.iterator(); it.hasNext(); ) {
      long[] reading = it.next();
      if (timestamp - reading[0] > WINDOW_MILLIS) {
        it.remove();
      } else {
        sum += reading[1];
      }
    }
    return (int) Math.round((double) sum / window.size());
  }
}
