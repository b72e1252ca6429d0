package com.estimote.sdk.connection.internal;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;

/**
 * Joins several asynchronous operations into one result. Each operation gets a callback from
 * {@link #createCallback()}; the group's callback gets onSuccess(null) once every created callback
 * has succeeded, or onFailure with the first error. It is called once at most.
 */
public class CallbackGroup {

  private final Callback callback;
  private int pending;
  private boolean finished;

  public CallbackGroup(Callback callback) {
    this.callback = callback;
  }

  public <T> Callback<T> createCallback() {
    return createCallback(null);
  }

  /**
   * A counted callback that first passes the result on to the given one (which may be null).
   */
  public <T> Callback<T> createCallback(final Callback<T> inner) {
    synchronized (this) {
      pending++;
    }
    return new Callback<T>() {
      @Override
      public void onSuccess(T value) {
        if (inner != null) {
          inner.onSuccess(value);
        }
        boolean done;
        synchronized (CallbackGroup.this) {
          done = !finished && --pending == 0;
          finished |= done;
        }
        if (done) {
          callback.onSuccess(null);
        }
      }

      @Override
      public void onFailure(EstimoteException exception) {
        if (inner != null) {
          inner.onFailure(exception);
        }
        boolean first;
        synchronized (CallbackGroup.this) {
          first = !finished;
          finished = true;
        }
        if (first) {
          callback.onFailure(exception);
        }
      }
    };
  }
}
