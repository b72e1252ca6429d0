/*
 * Holds the values of one beacon sighting, which never change after construction, and carries them
 * between processes as a Parcelable. ArrayUtils estimates distance from measuredPower and rssi,
 * and matches the UUID, major and minor against a BeaconRegion. equals and hashCode use those same
 * three fields, so repeated sightings of one beacon collapse into a single set element or map key.
 */
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One sighting of an iBeacon-style beacon. Equality uses the proximity UUID, major and minor
 * only, so sightings with other RSSI values compare equal.
 */
public class Beacon implements Parcelable {

  private final UUID proximityUUID;
  private final MacAddress macAddress;
  private final int major;
  private final int minor;
  private final int measuredPower;
  /**
   * Received signal strength in dBm; ArrayUtils.computeAccuracy treats 0 as no reading.
   */
  private final int rssi;

  public Beacon(UUID proximityUUID, MacAddress macAddress, int major, int minor, int measuredPower, int rssi) {
    this.proximityUUID = proximityUUID;
    this.macAddress = macAddress;
    this.major = major;
    this.minor = minor;
    this.measuredPower = measuredPower;
    this.rssi = rssi;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public MacAddress getMacAddress() {
    return macAddress;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  /** Calibrated RSSI at 1 m, as advertised. */
  public int getMeasuredPower() {
    return measuredPower;
  }

  public int getRssi() {
    return rssi;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Beacon beacon = (Beacon) o;
    // Two sightings whose UUIDs are both null compare equal here.
    return major == beacon.major && minor == beacon.minor
        && (proximityUUID == null ? beacon.proximityUUID == null : proximityUUID.equals(beacon.proximityUUID));
  }

  @Override
  public int hashCode() {
    // Combines the same three fields as equals, so equal sightings always hash alike; a null UUID
    // contributes 0.
    int result = proximityUUID != null ? proximityUUID.hashCode() : 0;
    result = 31 * result + major;
    return 31 * result + minor;
  }

  @Override
  public String toString() {
    return "Beacon{proximityUUID=" + proximityUUID + ", macAddress=" + macAddress + ", major=" + major
        + ", minor=" + minor + ", measuredPower=" + measuredPower + ", rssi=" + rssi + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields go out in the order createFromParcel reads them back: UUID text, address, major,
    // minor, measured power, RSSI. Changing one side alone scrambles the values.
    dest.writeString(proximityUUID.toString());
    dest.writeParcelable(macAddress, flags);
    dest.writeInt(major);
    dest.writeInt(minor);
    dest.writeInt(measuredPower);
    dest.writeInt(rssi);
  }

  public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
    @Override
    public Beacon createFromParcel(Parcel in) {
      // The four readInt calls run left to right, filling the constructor's major, minor,
      // measuredPower and rssi in that order.
      return new Beacon(UUID.fromString(in.readString()),
          (MacAddress) in.readParcelable(MacAddress.class.getClassLoader()),
          in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public Beacon[] newArray(int size) {
      return new Beacon[size];
    }
  };
}
