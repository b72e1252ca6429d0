/*
 * True when both are null or a.equals(b); b may be null.
 */
package com.estimote.sdk.util;

/**
 * Null-safe equality.
 */
public final class ObjectUtils {

  private ObjectUtils() {
  }

  public static boolean equal(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
