/*
 * Callback contract for cloud calls: exactly one of success or failure receives the result or an
 * ApiError.
 */
package com.estimote.sdk.cloud;

import com.estimote.sdk.exception.ApiError;

public interface Callback<T> extends com.estimote.sdk.api.CloudCallback<T> {
  void success(T t);
  void failure(ApiError error);
}
