package com.estimote.sdk.connection.internal.protocol.model;

/**
 * The raw bytes of one device property, as exchanged with the cloud.
 */
public class PropertyValue {

  public final byte[] bytes;

  public PropertyValue(byte[] bytes) {
    this.bytes = bytes;
  }
}
