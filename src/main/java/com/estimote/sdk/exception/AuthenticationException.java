package com.estimote.sdk.exception;

/**
 * A legacy-connection failure with its code (-1 device unknown to the cloud, -2 connection or
 * authentication failed, -3 operation failed, -4 invalid value).
 */
public class AuthenticationException extends AuthException {

  public final int code;

  public AuthenticationException(int code) {
    this(code, "Authentication error " + code);
  }

  public AuthenticationException(int code, String message) {
    super(message);
    this.code = code;
  }

  public AuthenticationException(int code, Throwable cause) {
    this(code, cause.getMessage(), cause);
  }

  public AuthenticationException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }
}
