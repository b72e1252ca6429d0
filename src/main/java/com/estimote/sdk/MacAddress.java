/*
 * Holds a Bluetooth address as bytes and converts between the bytes and two text forms. The array
 * is copied on the way in through fromBytes and on the way out through toBytes. Equality and hash
 * follow the byte contents.
 */
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.util.bytes.ByteUtils;

import java.util.Arrays;

/**
 * A 6-byte Bluetooth device address. toHexString gives "aabbccddeeff", toStandardString gives
 * Android's "AA:BB:CC:DD:EE:FF"; fromString reads either form.
 */
public class MacAddress implements Parcelable, AuthSource {

  private final byte[] bytes;

  private MacAddress(byte[] bytes) {
    this.bytes = bytes;
  }

  public static MacAddress fromBytes(byte[] bytes) {
    return new MacAddress(bytes.clone());
  }

  public static MacAddress fromString(String address) {
    // Removing colons and hyphens lets both "AA:BB:CC:DD:EE:FF" and "AA-BB-CC-DD-EE-FF" reach the
    // hex parser as "AABBCCDDEEFF".
    return new MacAddress(ByteUtils.hexStringToByteArray(address.replace(":", "").replace("-", "")));
  }

  public byte[] toBytes() {
    return bytes.clone();
  }

  public String toHexString() {
    return ByteUtils.byteArrayToHexString(bytes);
  }

  public String toStandardString() {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      if (sb.length() > 0) {
        sb.append(':');
      }
      // Masking with 0xFF keeps the byte unsigned: (byte) 0xAB is -85, and -85 & 0xFF is 171,
      // which prints as "AB".
      sb.append(String.format("%02X", b & 0xFF));
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof MacAddress && Arrays.equals(bytes, ((MacAddress) o).bytes));
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return toStandardString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // createFromParcel reads this array back with createByteArray.
    dest.writeByteArray(bytes);
  }

  public static final Parcelable.Creator<MacAddress> CREATOR = new Parcelable.Creator<MacAddress>() {
    @Override
    public MacAddress createFromParcel(Parcel source) {
      return new MacAddress(source.createByteArray());
    }

    @Override
    public MacAddress[] newArray(int size) {
      return new MacAddress[size];
    }
  };
}
