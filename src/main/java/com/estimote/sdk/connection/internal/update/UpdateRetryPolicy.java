/*
 * Retry policy for device updates that allows exactly one retry, with no delay and no timeout.
 */
package com.estimote.sdk.connection.internal.update;

import com.estimote.sdk.connection.internal.protocol.RetryPolicy;
import com.estimote.sdk.n.exception.EstimoteException;

public class UpdateRetryPolicy implements RetryPolicy {

  private int remainingRetries = 1;

  @Override
  public boolean shouldTryAgain(EstimoteException exception) {
    // Uses post-decrement: the first call compares 1 and returns true, and every later call
    // returns false.
    return remainingRetries-- > 0;
  }

  @Override
  public long getDelayMs() {
    return 0;
  }

  @Override
  public long getTimeoutMs() {
    return 0;
  }
}
