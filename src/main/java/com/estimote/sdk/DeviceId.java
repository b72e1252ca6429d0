/*
 * Wraps an identifier's bytes and keeps them private: fromBytes and toBytes copy the array, so
 * callers cannot change a DeviceId after it is created. Equality and hash follow the byte
 * contents, which makes it usable as a map key.
 */
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.util.bytes.ByteUtils;

import java.util.Arrays;

/**
 * A device identifier: raw bytes, shown and parsed as lower-case hex.
 */
public class DeviceId implements Parcelable {

  private final byte[] bytes;

  private DeviceId(byte[] bytes) {
    // Stores the array without copying; the two fromBytes factories and createFromParcel each pass
    // in a new array.
    this.bytes = bytes;
  }

  public static DeviceId fromBytes(byte[] bytes) {
    return new DeviceId(bytes.clone());
  }

  public static DeviceId fromBytes(byte[] bytes, int offset, int length) {
    // Copies length bytes starting at offset; for example, offset 2 and length 4 take bytes[2]
    // through bytes[5].
    return new DeviceId(Arrays.copyOfRange(bytes, offset, offset + length));
  }

  /**
   * Parses hex text such as "4333cf71a2f42e5b"; letter case does not matter.
   */
  public static DeviceId fromString(String hex) {
    return new DeviceId(ByteUtils.hexStringToByteArray(hex));
  }

  public byte[] toBytes() {
    return bytes.clone();
  }

  public String toHexString() {
    return ByteUtils.byteArrayToHexString(bytes);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof DeviceId && Arrays.equals(bytes, ((DeviceId) o).bytes));
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return toHexString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(bytes);
  }

  public static final Parcelable.Creator<DeviceId> CREATOR = new Parcelable.Creator<DeviceId>() {
    @Override
    public DeviceId createFromParcel(Parcel source) {
      // createByteArray returns a new array, so no extra copy is needed here.
      return new DeviceId(source.createByteArray());
    }

    @Override
    public DeviceId[] newArray(int size) {
      return new DeviceId[size];
    }
  };
}
