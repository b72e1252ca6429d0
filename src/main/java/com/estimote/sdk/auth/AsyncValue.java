/*
 * Value that is read directly or delivered later through a callback reporting either the value or
 * failure.
 */
package com.estimote.sdk.auth;

public interface AsyncValue<T> {
    void getAsync(ValueCallback2<T> callback);

    T get();

    boolean isAvailable();

    String getMinimumSupportedAppVersion();

    public interface ValueCallback2<T> {
        void onValueReceived(T value);

        void onFailure();
    }
}
