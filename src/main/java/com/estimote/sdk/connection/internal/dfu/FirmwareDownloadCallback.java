/*
 * Receives the downloaded files, sets FirmwareUpdater's progress scale and stage, and starts the
 * first DFU upload. When the bootloader changed and a firmware file exists, it chains a second
 * upload through BootloaderUploadListener.
 */
package com.estimote.sdk.connection.internal.dfu;

import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

import java.io.File;

class FirmwareDownloadCallback implements FirmwareDownloader.FirmwareListener {

  final FirmwareDownloadRunnable runnable;

  FirmwareDownloadCallback(FirmwareDownloadRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onSuccess(File firmwareFile, File bootloaderFile) {
    if (runnable.bootloaderChanged && runnable.appChanged) {
      // Two files are uploaded, so each upload gets a smaller share of the overall progress
      runnable.updater.progressScale = 2.5f;
    } else {
      // A scale of 1.1 maps a single upload's 100 percent to 90, so with stage 10
      // calculateProgress reaches exactly 1.0.
      runnable.updater.progressScale = 1.1f;
    }
    runnable.updater.stage = 10;
    runnable.updater.reportProgress(0.1f, "Starting upload");

    // In every other case only bootloaderFile is uploaded, and its plain DFU listener ends the
    // whole update.
    if (runnable.bootloaderChanged && firmwareFile != null) {
      runnable.updater.startDfu(firmwareFile, runnable.updater.createBootloaderListener(runnable.appChanged, bootloaderFile, firmwareFile));
    } else {
      runnable.updater.startDfu(bootloaderFile, runnable.updater.createDfuListener(bootloaderFile));
    }
  }

  @Override
  public void onFailure(AuthException e) {
    // A failed download ends the update before any upload is attempted.
    Logger.e("Could not download firmwares for this device", e);
    runnable.updater.callback.onFailure(new AuthException(
        "Could not download firmwares for this device", e));
  }
}
