/*
 * Posted once an operation completes; it removes the finished head of the operation queue and
 * starts the next operation.
 */
package com.estimote.sdk.connection.internal;

class DoneNotifier implements Runnable {
  final RetryingOperationCallback callback;

  DoneNotifier(RetryingOperationCallback callback) {
    this.callback = callback;
  }

  @Override public void run() {
    callback.connection.onOperationFinished();
  }
}
