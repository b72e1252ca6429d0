package com.estimote.sdk.exception;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.n.exception.EstimoteException;

import java.io.IOException;

import okio.Okio;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A failed cloud call: the HTTP status (0 when there was no response) and the response body.
 */
public class ApiError extends Exception {

  public final int errorCode;
  public final String body;

  public ApiError(int errorCode, String body) {
    super(body);
    this.errorCode = errorCode;
    this.body = body;
  }

  public ApiError(RetrofitError error) {
    super(error.getMessage(), error);
    Response response = error.getResponse();
    this.errorCode = response != null ? response.getStatus() : 0;
    this.body = readBody(response);
  }

  private static String readBody(Response response) {
    if (response == null || response.getBody() == null) {
      return null;
    }
    try {
      return Okio.buffer(Okio.source(response.getBody().in())).readUtf8();
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * The same failure as seen by a connection to the given device.
   */
  public EstimoteException asDeviceConnectionException(DeviceId deviceId) {
    return new EstimoteException("Cloud request for device " + deviceId + " failed (" + errorCode + "): "
        + getMessage(), this);
  }
}
