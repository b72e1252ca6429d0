/*
 * Unchecked, so it needs no throws clause; both constructors pass straight to RuntimeException.
 */
package com.estimote.sdk.exception;

/**
 * Authentication with a device failed.
 */
public class AuthException extends RuntimeException {

  public AuthException(String message) {
    super(message);
  }

  public AuthException(String message, Throwable cause) {
    super(message, cause);
  }
}
