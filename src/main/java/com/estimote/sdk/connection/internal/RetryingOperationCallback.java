/*
 * Completion callback for one operation attempt. done() cancels the attempt's timeout and posts
 * DoneNotifier to advance the queue. failed() either schedules a RetryRunnable after the policy's
 * delay, or reports the failure to the operation and then advances the queue the same way.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.connection.internal.protocol.Operation;
import com.estimote.sdk.connection.internal.protocol.RetryPolicy;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.util.log.Logger;

class RetryingOperationCallback implements Operation.OperationCallback {
  final DeviceConnection            connection;
  final Operation                   operation;
  final RetryPolicy                 retryPolicy;
  final DeviceConnection.OperationTimeout timeout;

  RetryingOperationCallback(DeviceConnection connection,
                            DeviceConnection.OperationTimeout timeout,
                            RetryPolicy retryPolicy,
                            Operation operation) {
    this.connection = connection;
    this.timeout = timeout;
    this.retryPolicy = retryPolicy;
    this.operation = operation;
  }

  @Override public void done() {
    // Cancels the timeout so it cannot fire after the attempt has completed.
    connection.handler.removeCallbacks(timeout);

    // schedule execution of next task on queue (handler itself kills stack)
    connection.handler.post(new DoneNotifier(this));
  }

  @Override public void failed(EstimoteException exception) {
    // failed, but we can retry?
    if (retryPolicy.shouldTryAgain(exception) && connection.isConnected()) {
      Logger.w("Operation failed with " + exception.getClass().getSimpleName() +
          ": " + exception.getMessage() + " Retrying.");
      connection.handler.removeCallbacks(timeout);
      connection.handler.postDelayed(new RetryRunnable(this, exception), retryPolicy.getDelayMs());
    } else {
      // The operation hears the failure before the queue moves on.
      operation.onFailure(exception);
      done();
    }
  }
}
