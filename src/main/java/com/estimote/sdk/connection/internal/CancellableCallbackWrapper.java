/*
 * Wraps callbacks so that one drop() call silences all of them together. Each wrap overload
 * returns a delegating callback that reads the shared dropped flag before every forward. Calling
 * drop() therefore stops delivery through every wrapper this instance has produced, including
 * wrappers created after the drop. Only drop() writes the flag, so a dropped instance stays
 * dropped for good.
 */
package com.estimote.sdk.connection.internal;

/**
 * CancellableCallbackWrapper - allows user to drop any callback by calling {@link com.estimote.sdk.settings.Subscription#drop()} method.
 */
public class CancellableCallbackWrapper implements com.estimote.sdk.settings.Subscription {
  /**
   * Shared by every wrapper this instance returns; it starts false and, once set, is never reset.
   */
  private boolean dropped;

  /**
   * Only suppresses deliveries that check the flag afterwards; a forward already past its check
   * still completes.
   */
  @Override public void drop() {
    dropped = true;
  }

  /**
   * The generic overload keeps the entity type, so callers get back a Callback<T> that drops both
   * the success and failure paths.
   */
  public <T> com.estimote.sdk.settings.Callback<T> wrap(final com.estimote.sdk.settings.Callback<T> callback) {
    return new com.estimote.sdk.settings.Callback<T>() {
      @Override public void onFailure(com.estimote.sdk.n.exception.EstimoteException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }

      @Override public void onSuccess(T entity) {
        if (!dropped) {
          callback.onSuccess(entity);
        }
      }
    };
  }

  /**
   * Each of the three events is checked on its own, so a drop during an update stops later
   * progress reports as well as the final result.
   */
  public com.estimote.sdk.auth.BeaconConnection.DeviceUpdateCallback wrap(final com.estimote.sdk.auth.BeaconConnection.DeviceUpdateCallback callback) {
    return new com.estimote.sdk.auth.BeaconConnection.DeviceUpdateCallback() {
      @Override public void onProgress(float progress, String info) {
        if (!dropped) {
          callback.onProgress(progress, info);
        }
      }

      @Override public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      @Override public void onFailure(com.estimote.sdk.n.exception.EstimoteException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }
    };
  }

  /**
   * Both outcomes and the error path are gated, so after a drop the caller hears nothing about the
   * firmware check.
   */
  public com.estimote.sdk.auth.BeaconConnection.FirmwareCheckCallback wrap(final com.estimote.sdk.auth.BeaconConnection.FirmwareCheckCallback callback) {
    return new com.estimote.sdk.auth.BeaconConnection.FirmwareCheckCallback() {
      @Override public void onDeviceNeedsUpdate(com.estimote.sdk.beacon.FirmwareInfo firmwareInfo) {
        if (!dropped) {
          callback.onDeviceNeedsUpdate(firmwareInfo);
        }
      }

      @Override public void onDeviceUpToDate(com.estimote.sdk.beacon.FirmwareInfo firmwareInfo) {
        if (!dropped) {
          callback.onDeviceUpToDate(firmwareInfo);
        }
      }

      @Override public void onError(com.estimote.sdk.n.exception.EstimoteException exception) {
        if (!dropped) {
          callback.onError(exception);
        }
      }
    };
  }

  /**
   * The validity flag and error details are forwarded unchanged when not dropped.
   */
  public com.estimote.sdk.settings.WritableSetting.ValidationCallback wrap(final com.estimote.sdk.settings.WritableSetting.ValidationCallback callback) {
    return new com.estimote.sdk.settings.WritableSetting.ValidationCallback() {
      @Override public void onSuccess(boolean valid, com.estimote.sdk.n.error.ErrorDetails error) {
        if (!dropped) {
          callback.onSuccess(valid, error);
        }
      }

      @Override public void onError(com.estimote.sdk.n.exception.EstimoteException exception) {
        if (!dropped) {
          callback.onError(exception);
        }
      }
    };
  }
}
