/*
 * Handles DFU callbacks for the first of two chained uploads. Progress is mapped into the
 * bootloader share of FirmwareUpdater's combined progress. On finish it either reauthorizes the
 * device so that bootloaderFile can be uploaded next, or it ends the update.
 */
package com.estimote.sdk.connection.internal.dfu;

import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

import java.io.File;

class BootloaderUploadListener implements DfuResultReceiver.DfuProgressListener {
  final FirmwareUpdater updater;
  final boolean reconnectAfterUpload;
  final File bootloaderFile;

  BootloaderUploadListener(FirmwareUpdater updater, boolean reconnectAfterUpload, File bootloaderFile) {
    this.updater = updater;
    this.reconnectAfterUpload = reconnectAfterUpload;
    this.bootloaderFile = bootloaderFile;
  }

  @Override
  public void onProgress(int progress) {
    // Fills the bootloader slot of calculateProgress: with progressScale 2.5 and stage 10, 100
    // percent gives (40 + 0 + 10) / 100 = 0.5.
    updater.reportProgress(updater.calculateProgress(progress, true), "Uploading bootloader");
  }

  @Override
  public void onError(String msg) {
    updater.callback.onFailure(new AuthException(msg));
  }

  @Override
  public void onFinished() {
    if (reconnectAfterUpload) {
      // Stage 20 is the base offset for the second upload, so its 100 percent reaches (40 + 40 +
      // 20) / 100 = 1.0.
      updater.stage = 20;
      updater.reportProgress(0.5f, "Reconnecting to device after bootloader update");
      updater.connection.reauthorizeDevice(new ReauthorizeCallback(this));
    } else {
      updater.reportProgress(1.0f, "Upload finished");
      updater.callback.onSuccess();
    }
  }

  @Override
  public void onAuthNeeded() {
    Logger.d("Firmware updater -  onAuthNeeded()");
    updater.callback.onFailure(new AuthException("DFU gatt error 133"));
  }
}
