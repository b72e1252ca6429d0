/*
 * Continues a two-part update after BootloaderUploadListener has asked the device to reauthorize.
 * A successful connection starts the upload of bootloaderFile with the updater's ordinary DFU
 * listener, whose finish ends the update. A failed connection or a disconnect fails the whole
 * update instead.
 */
package com.estimote.sdk.connection.internal.dfu;

import com.estimote.sdk.auth.ConnectionListener;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

class ReauthorizeCallback implements ConnectionListener {
  final BootloaderUploadListener bootloaderListener;

  ReauthorizeCallback(BootloaderUploadListener bootloaderListener) {
    this.bootloaderListener = bootloaderListener;
  }

  @Override
  public void onConnected() {
    Logger.d("Successfully reauthorized");
    bootloaderListener.updater.startDfu(bootloaderListener.bootloaderFile, bootloaderListener.updater.createDfuListener(bootloaderListener.bootloaderFile));
  }

  @Override
  public void onConnectionFailed(EstimoteException exception) {
    Logger.d("Connection failed: " + exception);
    // Only the message is kept; the original exception is not attached as a cause.
    bootloaderListener.updater.callback.onFailure(new AuthException(exception.getMessage()));
  }

  @Override
  public void onDisconnected() {
    Logger.d("Disconnected - Device disconnected while trying to reconnect in DFU mode");
    bootloaderListener.updater.callback.onFailure(new AuthException("Device disconnected while trying to reconnect in DFU mode"));
  }
}
