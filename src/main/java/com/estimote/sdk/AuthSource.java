package com.estimote.sdk;

/**
 * The device identity that the local authentication secret is bound to (a {@link MacAddress}).
 */
public interface AuthSource {

  byte[] toBytes();
}
