package com.estimote.sdk.settings;

/**
 * Batch editor: values given to set are applied together by commit.
 */
public interface ConfigEditor {
    /**
     * Applies all changes made within batch editor.
     *
     * @param callback is called asynchronously when method call completed.
     * @return subscription to asynchronous call
     */
    Subscription commit(Callback callback);

    /**
     * Sets new value represented by generic setting
     *
     * @param key   generic key used to identify setting
     * @param value generic value of setting
     * @return this object to chain calls
     */
    <T> ConfigEditor set(WritableSetting<T> key, T value);

}
