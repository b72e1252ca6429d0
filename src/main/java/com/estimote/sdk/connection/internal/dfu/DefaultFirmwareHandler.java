/*
 * Implements FirmwareCallback in two ways: it asks CloudClient for the firmware published for a
 * device and compares it with what the device reports, and it runs a FirmwareUpdater to carry out
 * an update. Both paths are asynchronous and answer only through the supplied callbacks. Update
 * errors arrive from FirmwareUpdater as AuthException and are rewrapped as EstimoteException
 * before reaching the caller.
 */
package com.estimote.sdk.connection.internal.dfu;

import android.content.Context;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.FirmwareCallback;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

public class DefaultFirmwareHandler implements FirmwareCallback {

  private final Context context;

  public DefaultFirmwareHandler(final Context context) {
    this.context = context;
  }

  @Override
  public void checkFirmware(DeviceId deviceId, final FirmwareInfo currentFirmware, final BeaconConnection.FirmwareCheckCallback callback) {
    CloudClient.getInstance().getFirmwareV2(deviceId, new Callback<FirmwareInfo>() {
      @Override
      public void success(final FirmwareInfo firmwareInfo) {
        // A null cloud response means no firmware is known for this hardware, so it is reported as
        // an error rather than as up to date.
        if (firmwareInfo == null) {
          callback.onError(new EstimoteException("Not found firmware for hardware: " + currentFirmware.hardware));
        } else {
          // The cloud application version is compared with the device's software field, ignoring
          // case, so "1.0.0" and "1.0.0" match while "1.0.0" and "1.0.1" do not. A difference in
          // either the application or the bootloader is enough to report that an update is needed.
          boolean appNeedUpdate = !firmwareInfo.application
              .equalsIgnoreCase(currentFirmware.software);
          boolean bootloaderNeedUpdate = !firmwareInfo.bootloader
              .equalsIgnoreCase(currentFirmware.bootloader);

          Logger.d("checkIfUpdateIsNeeded() -> Application needs update = " + appNeedUpdate + ", BOOTLOADER = " + bootloaderNeedUpdate);
          if (appNeedUpdate || bootloaderNeedUpdate) {
            callback.onDeviceNeedsUpdate(firmwareInfo);
          } else {
            callback.onDeviceUpToDate(firmwareInfo);
          }
        }
      }

      @Override
      public void failure(ApiError error) {
        Logger.e("Could not check firmware status", error);
        callback.onError(new EstimoteException("Could not check firmware status", error));
      }
    });
  }

  @Override
  public void updateFirmware(DeviceConnection connection, FirmwareInfo firmwareInfo, final BeaconConnection.DeviceUpdateCallback callback) {
    // The FirmwareInfo passed in becomes FirmwareUpdater's current firmware, against which it
    // compares the cloud version again. start() only begins that asynchronous cloud check, so this
    // method returns before anything is downloaded.
    new FirmwareUpdater(context, firmwareInfo, connection, new FirmwareUpdater.FirmwareUpdateCallback() {
      @Override
      public void onSuccess() {
        callback.onSuccess();
      }

      @Override
      public void onProgress(float progress, String status) {
        callback.onProgress(progress, status);
      }

      @Override
      public void onFailure(AuthException exception) {
        callback.onFailure(new EstimoteException(exception));
      }
    }).start();
  }
}
