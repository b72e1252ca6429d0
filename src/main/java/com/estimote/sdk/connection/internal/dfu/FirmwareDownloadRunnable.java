/*
 * Posted to FirmwareUpdater's handler by startDownload, so the FirmwareDownloader is created and
 * started on that handler's thread. Its callback reads the updater and both change flags back from
 * this runnable.
 */
package com.estimote.sdk.connection.internal.dfu;

class FirmwareDownloadRunnable implements Runnable {

  final FirmwareUpdater updater;
  final String firmwareUrl;
  final boolean bootloaderChanged;
  final boolean appChanged;

  FirmwareDownloadRunnable(FirmwareUpdater updater, String firmwareUrl, boolean bootloaderChanged, boolean appChanged) {
    this.updater = updater;
    this.firmwareUrl = firmwareUrl;
    this.bootloaderChanged = bootloaderChanged;
    this.appChanged = appChanged;
  }

  @Override
  public void run() {
    FirmwareDownloader firmwareDownloader = new FirmwareDownloader(updater.context, firmwareUrl, new FirmwareDownloadCallback(this));
    firmwareDownloader.start();
  }
}
