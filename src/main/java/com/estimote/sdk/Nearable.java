package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.beacon.BeaconColor;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.beacon.NearableType;

/**
 * Equality and hash code depend on identifier alone. Two readings of the same device compare equal
 * even if their sensor values differ.
 */
public class Nearable implements Parcelable {
  public final String identifier;
  public final BeaconRegion region;
  public final FirmwareState firmwareState;
  public final Orientation orientation;
  public final BroadcastingPower power;
  public final BatteryLevel batteryLevel;
  public final String hardwareVersion;
  public final String firmwareVersion;
  public final String bootloaderVersion;
  public final double temperature;
  public final int rssi;
  public final boolean isMoving;
  public final double xAcceleration;
  public final double yAcceleration;
  public final double zAcceleration;
  public final long currentMotionStateDuration;
  public final long lastMotionStateDuration;

  /**
   * type and color are not set by either constructor and stay mutable, unlike the other fields.
   * They are still carried through the parcel.
   */
  public NearableType type;
  public BeaconColor color;

  public enum BatteryLevel {
    UNKNOWN(-1f), HIGH(2.95f), MEDIUM(2.7f), LOW(0f);

    public final float voltage;

    BatteryLevel(float voltage) {
      this.voltage = voltage;
    }
  }

  public enum Orientation {
    UNKNOWN, HORIZONTAL, HORIZONTAL_UPSIDE_DOWN, VERTICAL, VERTICAL_UPSIDE_DOWN, LEFT_SIDE, RIGHT_SIDE
  }

  public enum FirmwareState {
    BOOTLOADER, APP
  }

  public Nearable(String identifier, BeaconRegion region, FirmwareState firmwareState,
           String hardwareVersion, String firmwareVersion, String bootloaderVersion,
           double temperature, int rssi, boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration,
           long currentMotionStateDuration, long lastMotionStateDuration, BatteryLevel batteryLevel, BroadcastingPower power) {
    this.identifier = identifier;
    this.region = region;
    this.firmwareState = firmwareState;
    this.hardwareVersion = hardwareVersion;
    this.firmwareVersion = firmwareVersion;
    this.bootloaderVersion = bootloaderVersion;
    this.temperature = temperature;
    this.rssi = rssi;
    this.isMoving = isMoving;
    this.xAcceleration = xAcceleration;
    this.yAcceleration = yAcceleration;
    this.zAcceleration = zAcceleration;
    this.currentMotionStateDuration = currentMotionStateDuration;
    this.lastMotionStateDuration = lastMotionStateDuration;
    this.batteryLevel = batteryLevel;
    // orientation is never passed in. It is always derived from the motion flag and the three
    // acceleration values.
    this.orientation = computeOrientation(isMoving, xAcceleration, yAcceleration, zAcceleration);
    this.power = power;
  }

  /**
   * A moving device is always UNKNOWN. Otherwise the axes are tested in a fixed order (z, then x,
   * then y), and the first one past its threshold wins. For example, z = -900 with x = 750 gives
   * HORIZONTAL, not LEFT_SIDE. The x limit is 700, while z and y use 800. If every axis is within
   * its limit, the result is UNKNOWN.
   */
  private Orientation computeOrientation(boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration) {
    if (!isMoving) {
      if (zAcceleration > 800) {
        return Orientation.HORIZONTAL_UPSIDE_DOWN;
      } else if (zAcceleration < -800) {
        return Orientation.HORIZONTAL;
      } else if (xAcceleration > 700) {
        return Orientation.LEFT_SIDE;
      } else if (xAcceleration < -700) {
        return Orientation.RIGHT_SIDE;
      } else if (yAcceleration > 800) {
        return Orientation.VERTICAL;
      } else if (yAcceleration < -800) {
        return Orientation.VERTICAL_UPSIDE_DOWN;
      }
    }
    return Orientation.UNKNOWN;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Nearable nearable = (Nearable) o;

    // A Nearable with a null identifier equals only itself.
    if (identifier != null) {
      return identifier.equals(nearable.identifier);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return identifier != null ? identifier.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "Nearable{" +
        "identifier='" + identifier + '\'' +
        ", hardwareVersion='" + hardwareVersion + '\'' +
        ", firmwareVersion='" + firmwareVersion + '\'' +
        ", bootloaderVersion='" + bootloaderVersion + '\'' +
        ", firmwareState=" + firmwareState +
        ", temperature=" + temperature +
        ", rssi=" + rssi +
        ", isMoving=" + isMoving +
        ", xAcceleration=" + xAcceleration +
        ", yAcceleration=" + yAcceleration +
        ", zAcceleration=" + zAcceleration +
        ", orientation=" + orientation +
        ", currentMotionStateDuration=" + currentMotionStateDuration +
        ", lastMotionStateDuration=" + lastMotionStateDuration +
        ", batteryLevel=" + batteryLevel +
        ", power=" + power +
        ", region=" + region +
        ", type=" + type +
        ", color=" + color +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads fields in exactly this order and with the same types. Any field
    // added, removed or moved here must be changed there too.
    dest.writeString(this.identifier);
    dest.writeString(this.hardwareVersion);
    dest.writeString(this.firmwareVersion);
    dest.writeString(this.bootloaderVersion);
    // Enums are written as their ordinal, with -1 standing for null. Reordering or inserting enum
    // constants changes which value is restored.
    dest.writeInt(this.firmwareState == null ? -1 : this.firmwareState.ordinal());
    dest.writeDouble(this.temperature);
    dest.writeInt(this.rssi);
    dest.writeByte(this.isMoving ? (byte) 1 : (byte) 0);
    dest.writeDouble(this.xAcceleration);
    dest.writeDouble(this.yAcceleration);
    dest.writeDouble(this.zAcceleration);
    dest.writeInt(this.orientation == null ? -1 : this.orientation.ordinal());
    dest.writeLong(this.currentMotionStateDuration);
    dest.writeLong(this.lastMotionStateDuration);
    dest.writeInt(this.batteryLevel == null ? -1 : this.batteryLevel.ordinal());
    dest.writeInt(this.power == null ? -1 : this.power.ordinal());
    dest.writeParcelable(this.region, 0);
    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    dest.writeInt(this.color == null ? -1 : this.color.ordinal());
  }

  protected Nearable(Parcel in) {
    this.identifier = in.readString();
    this.hardwareVersion = in.readString();
    this.firmwareVersion = in.readString();
    this.bootloaderVersion = in.readString();
    int tmpFirmwareState = in.readInt();
    this.firmwareState = tmpFirmwareState == -1 ? null : FirmwareState.values()[tmpFirmwareState];
    this.temperature = in.readDouble();
    this.rssi = in.readInt();
    this.isMoving = in.readByte() != 0;
    this.xAcceleration = in.readDouble();
    this.yAcceleration = in.readDouble();
    this.zAcceleration = in.readDouble();
    int tmpOrientation = in.readInt();
    // orientation is restored as written, not recomputed from the accelerations.
    this.orientation = tmpOrientation == -1 ? null : Orientation.values()[tmpOrientation];
    this.currentMotionStateDuration = in.readLong();
    this.lastMotionStateDuration = in.readLong();
    int tmpBatteryLevel = in.readInt();
    // Unlike the other enums, a missing battery level comes back as UNKNOWN rather than null.
    this.batteryLevel = tmpBatteryLevel == -1 ? BatteryLevel.UNKNOWN : BatteryLevel.values()[tmpBatteryLevel];
    int tmpPower = in.readInt();
    this.power = tmpPower == -1 ? null : BroadcastingPower.values()[tmpPower];
    // The BeaconRegion class loader is needed to recreate the nested parcelable.
    this.region = in.readParcelable(BeaconRegion.class.getClassLoader());
    int tmpType = in.readInt();
    this.type = tmpType == -1 ? null : NearableType.values()[tmpType];
    int tmpColor = in.readInt();
    this.color = tmpColor == -1 ? null : BeaconColor.values()[tmpColor];
  }

  public static final Parcelable.Creator<Nearable> CREATOR = new Parcelable.Creator<Nearable>() {
    @Override
    public Nearable createFromParcel(Parcel source) {
      return new Nearable(source);
    }

    @Override
    public Nearable[] newArray(int size) {
      return new Nearable[size];
    }
  };
}
