package com.estimote.sdk.connection.internal;

/**
 * The name the settings builder uses for a {@link ValueValidator}.
 */
public interface SettingValidator<T> extends ValueValidator<T> {
}
