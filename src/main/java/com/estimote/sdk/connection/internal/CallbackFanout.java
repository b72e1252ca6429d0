package com.estimote.sdk.connection.internal;

import com.estimote.sdk.settings.Callback;

/**
 * The same as {@link CallbackGroup}, under the name this part of the code uses.
 */
public class CallbackFanout extends CallbackGroup {

  public CallbackFanout(Callback callback) {
    super(callback);
  }
}
