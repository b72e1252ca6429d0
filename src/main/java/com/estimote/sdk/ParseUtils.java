package com.estimote.sdk;

/**
 * Number parsing for values read from devices.
 */
public final class ParseUtils {

  private ParseUtils() {
  }

  /** Decimal integer; surrounding whitespace is ignored. Throws NumberFormatException otherwise. */
  public static int parseInt(String value) {
    return Integer.parseInt(value.trim());
  }
}
