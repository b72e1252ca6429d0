package com.estimote.sdk.api;

import com.estimote.sdk.exception.ApiError;

/**
 * Result of an asynchronous cloud call: the parsed value, or the error. The SDK's
 * {@link com.estimote.sdk.cloud.Callback} is this interface.
 */
public interface CloudCallback<T> {
  void success(T t);

  void failure(ApiError error);
}
