package com.estimote.sdk.net.http.rest;

import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.net.http.rest.response.ResponseMeta;

/**
 * A cloud callback whose success also receives the response metadata.
 */
public abstract class ResponseCallback2<T> implements Callback<T> {

  public abstract void success(T t, ResponseMeta meta);

  @Override
  public void success(T t) {
    success(t, new ResponseMeta());
  }
}
