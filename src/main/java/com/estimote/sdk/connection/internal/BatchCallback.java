package com.estimote.sdk.connection.internal;

import com.estimote.sdk.settings.Callback;

/**
 * The same as {@link CallbackGroup}, under the name this part of the code uses.
 */
public class BatchCallback extends CallbackGroup {

  public BatchCallback(Callback callback) {
    super(callback);
  }
}
