package com.estimote.sdk.n.exception;

/**
 * Error reported to the SDK's callbacks. A wrapped cause lends its message when none is given.
 */
public class EstimoteException extends Exception {

  public EstimoteException() {
  }

  public EstimoteException(String message) {
    super(message);
  }

  public EstimoteException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public EstimoteException(String message, Throwable cause) {
    super(message, cause);
  }
}
