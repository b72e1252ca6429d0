/*
 * Updates firmware on a list of devices one at a time, driven by scan results. enable connects to
 * the ConnectionManager service, and the state becomes IDLE only once that connection is made.
 * setDevicesToUpdate fills the pending map, and each onDevicesFound batch first reports new
 * versions of devices updated earlier to the cloud, then starts connectAndUpdate on the first
 * pending device it sees. Success or failure clears updatingDeviceId and returns to IDLE, so a
 * later scan batch can pick the next device. Once nothing is pending or waiting to be reported,
 * the listener receives the success and failure counts.
 */
package com.estimote.sdk.connection.internal.update;

import android.content.Context;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.connection.internal.protocol.RetryPolicy;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.auth.ConnectionListener;
import com.estimote.sdk.auth.ConnectionManager;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.update.ConfigurableDevice;
import com.estimote.sdk.n.update.ConfigurableDeviceScanner;
import com.estimote.sdk.n.update.DeviceUpdater;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

public class DeviceUpdateManager implements DeviceUpdater {

  private Context context;
  private ConnectionManager service = null;

  /**
   * Devices still to update, each with its own retry policy; an entry leaves on success or when
   * its policy refuses another try.
   */
  private Map<DeviceId,RetryPolicy> pendingDevices;
  /**
   * Devices updated successfully whose new version has not yet been sent to the cloud; each is
   * reported the next time a scan sees it.
   */
  private Set<DeviceId> notifiedDevices;
  private UpdateListener listener;
  private int updatedCount;
  private int failedCount;

  private UpdateState state;

  /**
   * Non-null while one device is being connected or updated, which stops onDevicesFound from
   * starting another.
   */
  private DeviceId updatingDeviceId = null;

  public DeviceUpdateManager(Context context) {
    this.context = context;
    pendingDevices = new HashMap<>();
    notifiedDevices = new HashSet<>();
    updatedCount = 0;
    failedCount = 0;
    state = UpdateState.UNINITIALIZED;
  }

  private void setState(UpdateState state) {
    Logger.d("Changing state from " + this.state + " to " + state);
    this.state = state;
  }

  /**
   * The state stays UNINITIALIZED until the service calls back, so scan results that arrive before
   * then are ignored.
   */
  private void connectService() {
    service = new ConnectionManager(context);
    service.connectToService(new ConnectionManager.ServiceConnectedListener() {
      @Override
      public void onConnectedToService() {
        Logger.d("Connected to provider.");
        setState(UpdateState.IDLE);
      }
    });
  }

  private void disconnectService() {
    if(service != null) {
      Logger.d("Disconnected from provider.");
      service.destroy();
      service = null;
    } else {
      Logger.d("Cannot disconnect from provider - provider is already null.");
    }
    // The pending and notified devices and both counters are kept, so a later enable resumes with
    // them.
    setState(UpdateState.UNINITIALIZED);
  }

  @Override
  public boolean isDeviceUpdating(DeviceId deviceId) {
    checkNotNull(deviceId, "device must not be null");
    return updatingDeviceId != null && deviceId.equals(updatingDeviceId);
  }

  @Override
  public void onDevicesFound(List<ConfigurableDeviceScanner.ScanResult2> scanResults) {
    // Also returns while a device is updating, so scan batches during an update neither start nor
    // report anything.
    if (state == UpdateState.UNINITIALIZED || scanResults == null || pendingDevices == null || updatingDeviceId != null) {
      return;
    }

    // Runs on every scan batch while both collections are empty, so onFinished can repeat; because
    // reportFinished zeroes the counts, repeats report 0 and 0.
    if (pendingDevices.isEmpty() && notifiedDevices.isEmpty()) {
      reportFinished();
      return;
    }

    // report new firmware of devices updated earlier to the cloud
    for (ConfigurableDeviceScanner.ScanResult2 scanResult : scanResults) {
      if (notifiedDevices.contains(scanResult.device.deviceId)) {
        Logger.d("Notifying cloud about device " + scanResult.device.deviceId.toHexString() + " new app = " + scanResult.device.appVersion + " new bootloader = " + scanResult.device.bootloaderVersion);
        // The device is removed before the request is sent, so it is reported only once whether
        // the cloud call succeeds or fails; only the application version is sent.
        notifiedDevices.remove(scanResult.device.deviceId);

        DeviceInfo di = new DeviceInfo();
        di.identifier = scanResult.device.deviceId;
        di.status = new DeviceInfo.StatusReport();
        di.status.firmwareVersion = scanResult.device.appVersion;

        CloudClient.getInstance().synchronizeDeviceSettings(di, new Callback<DeviceInfo>() {
          @Override
          public void success(DeviceInfo deviceInfo) {
            Logger.d("Notifying cloud - success");
          }

          @Override
          public void failure(ApiError error) {
            Logger.d("Notifying cloud - failure: " + error.getMessage());
          }
        });
      }
    }


    // start updating the first pending device that was found
    for (ConfigurableDeviceScanner.ScanResult2 scanResult : scanResults) {
      if (pendingDevices.containsKey(scanResult.device.deviceId)) {
        // Found devices are tried in scan order, and the loop stops at the first one that is
        // started.
        if ((updatingDeviceId == null) && (state == UpdateState.IDLE)) {
          connectAndUpdate(scanResult.device);
          break;
        }
      }


    }
  }

  @Override
  public void connectAndUpdate(final ConfigurableDevice device) {
    Logger.d("Connecting to device " + device.deviceId.toHexString() + " app = " + device.appVersion + " bl = " + device.bootloaderVersion);
    // Set before connecting, so overlapping scan batches already see a device as busy.
    updatingDeviceId = device.deviceId;
    setState(UpdateState.UPDATING_FIRMWARE);
    listener.onDeviceStatusChange(device, DeviceUpdater.UpdateState.CONNECTING, "Connecting");
    // Needs enable to have run first, which sets the listener and creates the service.
    final BeaconConnection connection = service.getConnection(device);
    connection.connect(new ConnectionListener() {
      @Override
      public void onConnected() {
        Logger.d("Connected to device " + device.deviceId.toHexString());
        runDeviceUpdate(connection, device);
      }

      @Override
      public void onConnectionFailed(EstimoteException exception) {
        Logger.d("Failed to connect to device "+ device.deviceId.toHexString() + " : " + exception.getMessage());
        handleUpdateFailure(device, exception);
      }

      @Override
      public void onDisconnected() {
        Logger.d("Disconnected from device " + device.deviceId.toHexString() + " : ");
        handleUpdateFailure(device, new EstimoteException("Unexpected disconnection from device."));
      }
    });
  }

  private void runDeviceUpdate(final BeaconConnection connection, final ConfigurableDevice device) {
    listener.onDeviceStatusChange(device, DeviceUpdater.UpdateState.UPDATING, "Starting update");

    connection.updateDevice(new BeaconConnection.DeviceUpdateCallback() {
      @Override
      public void onSuccess() {
        Logger.d("Successfully updated device  "+ device.deviceId.toHexString());
        // On success the device moves from pending to notified, so its new version is reported to
        // the cloud when a later scan finds it.
        connection.close();
        pendingDevices.remove(device.deviceId);
        notifiedDevices.add(device.deviceId);
        updatingDeviceId = null;

        updatedCount++;
        setState(UpdateState.IDLE);
        listener.onDeviceStatusChange(device, DeviceUpdater.UpdateState.SUCCEEDED, "Update successful");
      }

      @Override
      public void onProgress(float progress, String status) {
        listener.onDeviceStatusChange(device, DeviceUpdater.UpdateState.UPDATING, status);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        Logger.d("Failed to update device "+ device.deviceId.toHexString());
        connection.close();
        handleUpdateFailure(device, exception);
      }
    });
  }

  private void handleUpdateFailure(ConfigurableDevice device, EstimoteException exception) {
    listener.onDeviceStatusChange(device, DeviceUpdater.UpdateState.FAILED, exception.getMessage());
    // A device with no policy is treated as retryable. With UpdateRetryPolicy the first failure
    // keeps the device pending for the next scan; the second failure removes it and counts it as
    // failed.
    if ((pendingDevices.get(device.deviceId) == null) || pendingDevices.get(device.deviceId).shouldTryAgain(exception)) {
      listener.onDeviceStatusChange(device, DeviceUpdater.UpdateState.SCANNING, "Retrying update");
    } else {
      Logger.d("Removing device " + device.deviceId.toHexString() + " from DevicesToUpdate list.");
      pendingDevices.remove(device.deviceId);
      failedCount++;
    }
    updatingDeviceId = null;
    setState(UpdateState.IDLE);
  }

  @Override
  public void setDevicesToUpdate(List<DeviceId> deviceIds) {
    checkNotNull(deviceIds, "devicesToUpdate list must not be null");
    Logger.d("Setting devices to update: " + deviceIds.size());
    for (DeviceId deviceId : deviceIds) {
      // put replaces any existing entry, so listing a device again gives it a fresh policy with
      // its retry restored.
      pendingDevices.put(deviceId, new UpdateRetryPolicy());
    }
    // If this is called before enable there is no listener yet, and the notice is skipped.
    if (listener != null) {
      listener.onReceivedDevicesToUpdate(deviceIds, DeviceUpdater.UpdateState.SCANNING);
    }
  }

  @Override
  public void enable(UpdateListener listener) {
    checkNotNull(listener, "Callback must not be null");
    this.listener = listener;
    connectService();
  }

  @Override
  public void disable() {
    disconnectService();
  }

  private void reportFinished() {
    // The counts are reset after reporting, so the next batch counts from zero.
    listener.onFinished(updatedCount, failedCount);
    updatedCount = 0;
    failedCount = 0;
  }

  public enum UpdateState {
    UNINITIALIZED,
    IDLE,
    UPDATING_FIRMWARE
  }
}
