/*
 * Extends a Characteristic with a writer and an optional validator. checkValue passes the value
 * and the connection's property descriptor to the validator. set hands the value to the writer
 * along with the device connection and its cloud sync engine. The writer's callback is wrapped in
 * a cancellable wrapper, which set returns as the Subscription.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.CancellableCallbackWrapper;
import com.estimote.sdk.connection.internal.CharacteristicWriter;
import com.estimote.sdk.connection.internal.ConnectionBinder;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;
import com.estimote.sdk.connection.internal.ValueValidator;
import com.estimote.sdk.n.error.ErrorDetails;
import com.estimote.sdk.n.exception.EstimoteException;

public class WritableSetting<T> extends Characteristic<T> {
  /**
   * Null for settings built without a writer, which makes set throw.
   */
  private final CharacteristicWriter<T> writer;
  private final ValueValidator<T> validator;

  public WritableSetting(ConnectionBinder connection, Property<T> key, PropertyReader reader, CharacteristicWriter writer, ValueValidator<T> validator, boolean alwaysAvailable) {
    super(connection, key, reader, alwaysAvailable);
    this.writer = writer;
    this.validator = validator;
  }

  /**
   * Validates only when the setting is available and has a validator. Otherwise the callback gets
   * onError, not a false result.
   */
  public void checkValue(T value, ValidationCallback callback) {
    if (isAvailable() && validator != null) {
      validator.isValid(value, (com.estimote.sdk.connection.internal.protocol.Property<T>)connection.get().getPropertyDescriptors().get(key), callback);
    } else {
      callback.onError(new EstimoteException("Setting is not available on a device, or it exists only in a cloud."));
    }
  }

  /**
   * Throws UnsupportedOperationException when there is no writer. If the connection is not
   * attached, nothing is written and the callback is not invoked.
   */
  public Subscription set(T value, Callback<T> callback) {
    CancellableCallbackWrapper cancellable = new CancellableCallbackWrapper();
    if (writer == null) {
      throw new UnsupportedOperationException();
    }
    if (connection.isAttached()) {
      // The connection wraps the callback first, and the cancellable wrapper goes on the outside.
      writer.write(this, connection.get(), connection.get().getCloudSyncEngine(), value, cancellable.wrap(connection.wrap(callback)));
    }
    return cancellable;
  }

  public interface ValidationCallback {
    void onSuccess(boolean validated, ErrorDetails details);
    void onError(EstimoteException exception);
  }
}
