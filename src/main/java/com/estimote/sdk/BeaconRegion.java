/*
 * Describes a beacon region by an identifier and an optional UUID, major and minor;
 * ArrayUtils.isBeaconInRegion tests a Beacon against it. Equality also compares the identifier, so
 * two regions covering the same beacons but named differently are distinct keys. The Parcelable
 * code writes each nullable field so that null survives the round trip.
 */
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A set of iBeacon-style beacons: a null UUID, major or minor matches any value.
 */
public class BeaconRegion implements Parcelable {

  private final String identifier;
  private final UUID proximityUUID;
  /**
   * Boxed so null can stand for any major; isBeaconInRegion unboxes it to compare with the
   * beacon's int.
   */
  private final Integer major;
  private final Integer minor;

  public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
    this.identifier = identifier;
    this.proximityUUID = proximityUUID;
    this.major = major;
    this.minor = minor;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public Integer getMajor() {
    return major;
  }

  public Integer getMinor() {
    return minor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BeaconRegion that = (BeaconRegion) o;
    return eq(identifier, that.identifier) && eq(proximityUUID, that.proximityUUID)
        && eq(major, that.major) && eq(minor, that.minor);
  }

  /**
   * Null-safe equality: two nulls are equal, while a null and a value are not.
   */
  private static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public int hashCode() {
    int result = identifier != null ? identifier.hashCode() : 0;
    result = 31 * result + (proximityUUID != null ? proximityUUID.hashCode() : 0);
    // A null major or minor hashes as 0, the same as an explicit 0; equals still tells the two
    // apart.
    result = 31 * result + (major != null ? major : 0);
    return 31 * result + (minor != null ? minor : 0);
  }

  @Override
  public String toString() {
    return "BeaconRegion{identifier='" + identifier + "', proximityUUID=" + proximityUUID
        + ", major=" + major + ", minor=" + minor + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identifier);
    // writeValue tags each value with its type, so a null is written and read back as null; the
    // UUID travels as its text.
    dest.writeValue(proximityUUID == null ? null : proximityUUID.toString());
    dest.writeValue(major);
    dest.writeValue(minor);
  }

  public static final Parcelable.Creator<BeaconRegion> CREATOR = new Parcelable.Creator<BeaconRegion>() {
    @Override
    public BeaconRegion createFromParcel(Parcel in) {
      String identifier = in.readString();
      // Reads in the order writeToParcel wrote: identifier, UUID text, major, minor.
      String uuid = (String) in.readValue(String.class.getClassLoader());
      Integer major = (Integer) in.readValue(Integer.class.getClassLoader());
      Integer minor = (Integer) in.readValue(Integer.class.getClassLoader());
      // Rebuilds the UUID only when text was written, so a null UUID stays null.
      return new BeaconRegion(identifier, uuid == null ? null : UUID.fromString(uuid), major, minor);
    }

    @Override
    public BeaconRegion[] newArray(int size) {
      return new BeaconRegion[size];
    }
  };
}
