/*
 * Each check returns, or does nothing, when it passes. checkNotNull hands back its argument so it
 * can be used inline in an assignment. The message overloads convert the message with
 * String.valueOf, so a null message becomes the text "null".
 */
package com.estimote.sdk.util;

/**
 * Argument checks that throw at once instead of failing later.
 */
public final class Preconditions {

  private Preconditions() {
  }

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }
}
