package com.estimote.sdk.connection.internal;

import com.estimote.sdk.settings.WritableSetting;

/**
 * Checks a value before it is written to a device and reports the result to the callback.
 */
public interface ValueValidator<T> {

  void isValid(T newValue, com.estimote.sdk.connection.internal.protocol.Property<T> property,
               WritableSetting.ValidationCallback callback);
}
