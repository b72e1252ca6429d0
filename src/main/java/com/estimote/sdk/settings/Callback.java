package com.estimote.sdk.settings;

import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Receives the outcome of an asynchronous read or write of a setting.
 */
public interface Callback<T> {
    /**
     * Will be called with generic value represented
     * by calling setting.
     *
     * @param value generic value
     */
    void onSuccess(T value);

    /**
     * Will be called if writing or reading setting
     * failed.
     *
     * @param t exception describing type of failure
     */
    void onFailure(EstimoteException t);
}
