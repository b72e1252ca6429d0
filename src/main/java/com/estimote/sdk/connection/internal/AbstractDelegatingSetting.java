/*
 * Adapts a CharacteristicProperty to the DeviceSetting interface. Reads, async reads, validation,
 * format and version queries, and writes all pass straight to the wrapped property. A subclass
 * only has to supply decorate, which applies a value to the beacon info and settings builders.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.beacon.BeaconInfo.BeaconInfoBuilder;
import com.estimote.sdk.beacon.BeaconInfoSettings.BeaconInfoSettingsBuilder;
import com.estimote.sdk.device.DeviceSetting;
import com.estimote.sdk.auth.BeaconController.CompletionCallback;

public abstract class AbstractDelegatingSetting<T> implements DeviceSetting<T> {

    protected final CharacteristicProperty<T> delegate;

    public AbstractDelegatingSetting(CharacteristicProperty<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        return delegate.get();
    }

    @Override
    public void getAsync(ValueCallback2<T> stickySettingChangeCallback) {
        delegate.getAsync(stickySettingChangeCallback);
    }

    public String getExpectedFormat() {
        return delegate.expectFormatMessage();
    }

    @Override
    public String getMinimumSupportedAppVersion() {
        return delegate.getMinimumSupportedAppVersion();
    }

    @Override
    public boolean isAvailable() {
        return delegate.isAvailable();
    }

    public boolean isValid(T value) {
        return delegate.isValid(value);
    }

    /**
     * Subclasses decide how a value is applied to the two builders; no method of this base class
     * calls it.
     */
    public abstract void decorate(BeaconInfoBuilder builder, BeaconInfoSettingsBuilder settingsBuilder, T value);

    public void set(T value, CompletionCallback callback) {
        delegate.set(value, callback);
    }
}
