/*
 * Queues setting changes for one device and pushes them to the cloud in batches. addCloudNotify
 * enqueues a setting/value pair and starts a send. When no send is in flight, every queued pair is
 * written into one fresh DeviceInfo request, which is synchronized through CloudClient. Success
 * and failure both clear the in-flight flag and send whatever was queued meanwhile, so a failed
 * batch is logged and dropped rather than resent.
 */
package com.estimote.sdk.connection.internal;

import android.util.Pair;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.log.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SettingsNotifier {

  private final ConcurrentLinkedQueue<Pair<SettingsBinder.Setting, Object>> pendingWrites;
  private final DeviceId device;
  private boolean syncing = false;

  public SettingsNotifier(final DeviceId device) {
    this.device = device;
    this.pendingWrites = new ConcurrentLinkedQueue<Pair<SettingsBinder.Setting, Object>>();
  }

  private DeviceInfo buildSettingsRequest() {
    final DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.identifier = device;
    deviceInfo.settings = new DeviceInfo.DeviceSettings();
    return deviceInfo;
  }

  private void writePendingSettings(final DeviceInfo deviceInfo) {
    // Drains the queue with peek then poll, so pairs added while the loop runs join this batch,
    // applied in queue order.
    while (pendingWrites.peek() != null) {
      final Pair<SettingsBinder.Setting, Object> pair = pendingWrites.poll();
      final SettingsBinder.Setting setting = pair.first;
      setting.write(deviceInfo.settings, pair.second);
    }
  }

  // Sends queued settings one batch at a time; each completion triggers the next batch.
  private void sendPendingSettings() {
    // The flag keeps at most one request in flight, and the peek stops an empty request from being
    // sent once the queue is drained.
    if (!syncing && pendingWrites.peek() != null) {
      syncing = true;
      final DeviceInfo deviceInfo = buildSettingsRequest();
      writePendingSettings(deviceInfo);
      CloudClient.getInstance().synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {

        @Override
        public void success(DeviceInfo object) {
          syncing = false;
          sendPendingSettings();
        }

        @Override
        public void failure(ApiError error) {
          Logger.e(String.format("Notify failed: %s ", error.body), error);
          syncing = false;
          sendPendingSettings();
        }

      });
    }
  }

  public void addCloudNotify(SettingsBinder.Setting setting, Object value) {
    pendingWrites.add(new Pair<SettingsBinder.Setting, Object>(setting, value));
    sendPendingSettings();
  }
}
