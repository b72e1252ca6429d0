// Stand-in for the bundled copy of the Nordic Semiconductor DFU library (0.6.1, repackaged), a
// device firmware updater that no package registry serves in this form. It updates nothing.
package com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;

/**
 * The service the firmware upload would run in. This stand-in does no work.
 */
public class DfuBaseService extends IntentService {

  /** Result key of the progress percentage (result code 0). */
  public static final String EXTRA_DATA = "com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_DATA";
  /** Result key of the error type (result code -1). */
  public static final String EXTRA_ERROR_TYPE = "com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE";

  public DfuBaseService() {
    super("DfuBaseService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
  }
}
