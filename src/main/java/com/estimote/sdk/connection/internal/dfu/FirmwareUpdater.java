package com.estimote.sdk.connection.internal.dfu;

import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.FeatureFlag;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuBaseService;

import java.io.File;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

/**
 * Update process controller class. It is responsible for checking firmwares in cloud, downloading update zip file,
 * reporting progress to callback etc.; the upload itself is run by {@link DfuBaseService}.
 */
public class FirmwareUpdater {

  private final Handler handler;
  final FirmwareUpdateCallback callback;
  private final FirmwareInfo currentFirmware;
  final Context context;
  final DeviceConnection connection;

  /**
   * Each upload's 0–100 percent is divided by this scale before the stage offset is added.
   */
  float progressScale = 1f;
  private int appProgress = 0;
  private int bootloaderProgress = 0;
  /**
   * Percentage points already reached by earlier steps (2, 5, 8, 10, 20); upload progress is added
   * on top.
   */
  int stage = 0;
  /**
   * Holds the last value forwarded; reportProgress compares against it.
   */
  private float lastProgress = 0;

  public FirmwareUpdater(Context context, FirmwareInfo currentDeviceFirmware, DeviceConnection connection, FirmwareUpdateCallback callback) {
    this.context = checkNotNull(context, "context == null");
    this.connection = checkNotNull(connection, "connection == null");
    this.callback = checkNotNull(callback, "callback == null");
    this.currentFirmware = checkNotNull(currentDeviceFirmware, "currentDeviceFirmware == null");
    // new Handler() binds to the calling thread's Looper, so this must be built on a thread that
    // has one. The download and DFU results run on that thread.
    this.handler = new Handler();
  }

  public void start() {
    checkFirmwareStatus();
  }

  /**
   * Step 1: Check firmwares status and start downloading zip file if one is needed.
   */
  private void checkFirmwareStatus() {
    // stage matches the reported fraction (2 points = 0.02), so later upload progress starts above
    // it.
    stage = 2;
    reportProgress(0.02f, "Checking firmware status in Estimote Cloud");
    CloudClient.getInstance().getFirmwareV2(connection.getDevice().deviceId, new Callback<FirmwareInfo>() {
      @Override
      public void success(final FirmwareInfo firmwareInfo) {
        stage = 5;
        reportProgress(0.05f, "Checking if device needs update");
        if (firmwareInfo == null) {
          callback.onFailure(new AuthException("Not found firmware for hardware: " + currentFirmware.hardware));

        } else {
          Logger.v("Current device firmware: app= "
                         + currentFirmware.application + " bl= "
                         + currentFirmware.bootloader);
          Logger.v("Downloaded firmware: app= "
                         + firmwareInfo.application + " bl= "
                         + firmwareInfo.bootloader);

          // If either version differs from the device's, the cloud package is downloaded.
          boolean appNeedUpdate = !firmwareInfo.application
              .equalsIgnoreCase(currentFirmware.software);
          boolean bootloaderNeedUpdate = !firmwareInfo.bootloader
              .equalsIgnoreCase(currentFirmware.bootloader);
          if (appNeedUpdate || bootloaderNeedUpdate) {
            startDownload(firmwareInfo.url, appNeedUpdate, bootloaderNeedUpdate);
          } else {
            // The feature flag forces both uploads even when the versions match.
            if (FeatureFlag.ENABLE_FIRMWARE_OVERRIDE.isSet(context)) {
              startDownload(firmwareInfo.url, true, true);
            } else {
              callback.onSuccess();
            }
          }
        }
      }

      @Override
      public void failure(ApiError error) {
        Logger.e("Could not fetch firmwares in Estimote Cloud", error);
        callback.onFailure(new AuthException("Could not check firmwares in Estimote Cloud", error));
      }
    });
  }

  /**
   * Step 2: Download firmware files for the device; the upload starts once they are downloaded.
   */
  private void startDownload(String url, boolean appNeedUpdate, boolean bootloaderNeedUpdate) {
    stage = 8;
    reportProgress(0.08f, "Downloading firmware for device");
    // Argument order follows the runnable's constructor: bootloader flag before app flag.
    handler.post(new FirmwareDownloadRunnable(this, url, bootloaderNeedUpdate, appNeedUpdate));
  }

  /**
   * Initialize dfu process for given zip file.
   *
   * @param appFile - app or bootloader file to upload
   * @param listener - dfu progress listener that will be called during process
   */
  final void startDfu(File appFile, DfuResultReceiver.DfuProgressListener listener) {
    checkNotNull(appFile);

    com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.a_2 starter =
        new com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.a_2(connection.getDevice().macAddress.toStandardString());
    starter.setZip(appFile.getPath());
    starter.start(context, DfuBaseService.class, new DfuResultReceiver(handler, listener));
  }

  /**
   * Step 3: Create progress listener that will be called by {@link DfuBaseService} and call
   * appropriate function in {@link FirmwareUpdateCallback}.
   *
   * @param appFile - app firmware file
   * @return progress listener that will be called by {@link DfuBaseService}
   */
  final DfuResultReceiver.DfuProgressListener createDfuListener(final File appFile) {
    return new DfuResultReceiver.DfuProgressListener() {
      @Override
      public void onProgress(int progress) {
        reportProgress(calculateProgress(progress, false), "Uploading firmware");
      }

      @Override
      public void onError(String msg) {
        callback.onFailure(new AuthException(msg));
      }

      @Override
      public void onFinished() {
        reportProgress(1.0f, "Upload finished");
        callback.onSuccess();
      }

      @Override
      public void onAuthNeeded() {
        Logger.d("Firmware updater -  onAuthNeeded()");
        // The auth-needed DFU result ends the update as a failure.
        callback.onFailure(new AuthException("DFU gatt error 133"));
      }
    };
  }

  final DfuResultReceiver.DfuProgressListener createBootloaderListener(final boolean needUpdateApp, final File bootloaderFile, final File appFile) {
    return new BootloaderUploadListener(this, needUpdateApp, bootloaderFile);
  }

  /**
   * Calculate upload progress
   *
   * @param progress   upload progress.
   * @param bootloader true if bootloader file is uploading. Otherwise app is uploading.
   * @return upload process.
   */
  protected float calculateProgress(int progress, boolean bootloader) {
    if (bootloader) {
      bootloaderProgress = (int) (progress / progressScale);
    } else {
      appProgress = (int) (progress / progressScale);
    }
    // Two files (scale 2.5): bootloader 100 gives 40, stage becomes 20 after reconnecting, and app
    // 100 gives 40, so (40 + 40 + 20) / 100 = 1.0. One file (scale 1.1): 100 gives 90, plus stage
    // 10, which is 1.0.
    return (appProgress + bootloaderProgress + stage) / 100f;
  }

  protected void reportProgress(float progress, String status) {
    // Only strictly increasing values are forwarded; a repeated or lower value is dropped along
    // with its status text.
    if (progress > lastProgress) {
      lastProgress = progress;
      callback.onProgress(progress, status);
    }
  }

  public interface FirmwareUpdateCallback {

    void onSuccess();

    void onProgress(float progress, String info);

    void onFailure(AuthException e);
  }
}
