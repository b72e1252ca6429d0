package com.estimote.sdk.util.log;

/**
 * The same logger as {@link Logger}, plus the switch for debug output.
 */
public class Logger2 extends Logger {

  public static void enableDebugLogging(boolean enable) {
    debug = enable;
  }
}
