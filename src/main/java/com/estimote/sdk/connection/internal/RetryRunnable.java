/*
 * Runs after the retry delay, re-executing the same operation while the connection is CONNECTED.
 * Otherwise it reports the last failure to the operation.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.n.exception.EstimoteException;

class RetryRunnable implements Runnable {
  final RetryingOperationCallback callback;
  final EstimoteException          exception;

  RetryRunnable(RetryingOperationCallback callback, EstimoteException exception) {
    this.callback = callback;
    this.exception = exception;
  }

  @Override public void run() {
    if (callback.connection.isConnected()) {
      // executeOperation schedules a fresh timeout and retry callback for this attempt.
      callback.connection.executeOperation(callback.operation);
    } else {
      callback.operation.onFailure(exception);
    }
  }
}
