// Stand-in for the bundled copy of the Nordic Semiconductor DFU library (0.6.1, repackaged; a_2 is
// its obfuscated upload starter). No package registry serves this copy, so there is no firmware
// upload here: start() reports an error to the result receiver at once.
package com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Starts a firmware upload of a zip file to the device with the given address.
 */
public class a_2 {

  /** Error type sent by this stand-in: firmware upload not available. */
  public static final int ERROR_NOT_AVAILABLE = 0x1000;

  private final String deviceAddress;
  private String zipPath;

  public a_2(String deviceAddress) {
    this.deviceAddress = deviceAddress;
  }

  public a_2 setZip(String zipPath) {
    this.zipPath = zipPath;
    return this;
  }

  /**
   * Reports result code -1 with {@link DfuBaseService#EXTRA_ERROR_TYPE}; nothing is uploaded.
   */
  public void start(Context context, Class<? extends DfuBaseService> service, ResultReceiver receiver) {
    Bundle result = new Bundle();
    result.putInt(DfuBaseService.EXTRA_ERROR_TYPE, ERROR_NOT_AVAILABLE);
    receiver.send(-1, result);
  }
}
