/*
 * Immutable beacon description that Gson fills from JSON through the SerializedName keys and that
 * passes between Android components as a Parcelable. Every field is a boxed or reference type and
 * may be null, and the null-aware equals and hashCode cover all eight fields. To change one field,
 * call builder(), which preloads a BeaconInfoBuilder with the current values, then set the field
 * and build a new instance. writeToParcel and the Parcel constructor share one field order that
 * both must keep.
 */
package com.estimote.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.MacAddress;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BeaconInfo implements Parcelable {

  /**
   * The JSON key in each annotation chooses which property fills the field, apart from the Java
   * name; changing a key changes what existing payloads map to.
   */
  @SerializedName("uuid") public final UUID uuid;
  @SerializedName("major") public final Integer major;
  @SerializedName("minor") public final Integer minor;
  @SerializedName("mac") public final MacAddress macAddress;
  @SerializedName("name") public final String name;
  @SerializedName("color") public final BeaconColor color;
  @SerializedName("battery_life_expectancy_in_days") public final Double batteryLifeExpectancyInDays;
  @SerializedName("settings") public final BeaconInfoSettings settings;

  public BeaconInfo(
      UUID uuid,
      Integer major,
      Integer minor,
      MacAddress macAddress,
      String name,
      BeaconColor color,
      Double batteryLifeExpectancyInDays,
      BeaconInfoSettings settings) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.macAddress = macAddress;
    this.name = name;
    this.color = color;
    this.batteryLifeExpectancyInDays = batteryLifeExpectancyInDays;
    this.settings = settings;
  }

  /**
   * Copies every field into a fresh builder so callers can derive a changed instance. For example,
   * info.builder().setName("Desk").build() equals info except for name, and info itself stays
   * unchanged because its fields are final.
   */
  public BeaconInfoBuilder builder() {
    return new BeaconInfoBuilder()
        .setUuid(uuid)
        .setMajor(major)
        .setMinor(minor)
        .setMacAddress(macAddress)
        .setName(name)
        .setColor(color)
        .setBatteryLifeExpectancy(batteryLifeExpectancyInDays)
        .setSettings(settings);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BeaconInfo that = (BeaconInfo) o;

    if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
    if (major != null ? !major.equals(that.major) : that.major != null) return false;
    if (minor != null ? !minor.equals(that.minor) : that.minor != null) return false;
    if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
      return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    // Enum constants are singletons, so an identity check is enough and also handles null on
    // either side.
    if (color != that.color) return false;
    if (batteryLifeExpectancyInDays != null ? !batteryLifeExpectancyInDays.equals(that.batteryLifeExpectancyInDays)
        : that.batteryLifeExpectancyInDays != null) return false;
    return settings != null ? settings.equals(that.settings) : that.settings == null;
  }

  /**
   * Folds the same eight fields that equals checks, using the 31 multiplier and 0 for null, so
   * objects that are equal get equal hashes.
   */
  @Override public int hashCode() {
    int result = uuid != null ? uuid.hashCode() : 0;
    result = 31 * result + (major != null ? major.hashCode() : 0);
    result = 31 * result + (minor != null ? minor.hashCode() : 0);
    result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (color != null ? color.hashCode() : 0);
    result = 31 * result + (batteryLifeExpectancyInDays != null ? batteryLifeExpectancyInDays.hashCode() : 0);
    result = 31 * result + (settings != null ? settings.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "BeaconInfo{" +
        "uuid='" + uuid + '\'' +
        ", major=" + major +
        ", minor=" + minor +
        ", macAddress='" + macAddress + '\'' +
        ", name='" + name + '\'' +
        ", color=" + color +
        ", batteryLifeExpectancyInDays=" + batteryLifeExpectancyInDays +
        ", settings=" + settings +
        '}';
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * This write order is the parcel layout. The Parcel constructor must read in exactly this
   * sequence, so a field added here must be read at the same position there.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.uuid);
    dest.writeValue(this.major);
    dest.writeValue(this.minor);
    dest.writeValue(this.macAddress);
    dest.writeString(this.name);
    // The enum is written as its ordinal, with -1 for null; for example, LEMON_TART writes 6.
    // Reordering or inserting BeaconColor constants changes which colour a given number decodes
    // to.
    dest.writeInt(this.color == null ? -1 : this.color.ordinal());
    dest.writeValue(this.batteryLifeExpectancyInDays);
    // Nested settings are written as a Parcelable and rebuilt on the reading side through
    // BeaconInfoSettings.CREATOR.
    dest.writeParcelable(this.settings, 0);
  }

  protected BeaconInfo(Parcel in) {
    this.uuid = (UUID) in.readValue(UUID.class.getClassLoader());
    this.major = (Integer) in.readValue(Integer.class.getClassLoader());
    this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
    this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
    this.name = in.readString();
    int tmpColor = in.readInt();
    // Reverses the ordinal encoding: -1 restores null, and any other number indexes values().
    this.color = tmpColor == -1 ? null : BeaconColor.values()[tmpColor];
    this.batteryLifeExpectancyInDays = (Double) in.readValue(Double.class.getClassLoader());
    this.settings = in.readParcelable(BeaconInfoSettings.class.getClassLoader());
  }

  /**
   * Android finds this static field by name to rebuild instances from a Parcel.
   */
  public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
    @Override public BeaconInfo createFromParcel(Parcel source) {
      return new BeaconInfo(source);
    }

    @Override public BeaconInfo[] newArray(int size) {
      return new BeaconInfo[size];
    }
  };

  /**
   * Mutable counterpart with public fields and chainable setters. build() passes the current
   * values straight to the constructor, with unset ones as null, and the builder can be reused
   * after building.
   */
  static public class BeaconInfoBuilder {

    public UUID uuid;
    public Integer major;
    public Integer minor;
    public MacAddress macAddress;
    public String name;
    public BeaconColor color;
    public Double batteryLifeExpectancy;
    public BeaconInfoSettings settings;

    public BeaconInfo build() {
      return new BeaconInfo(
          uuid,
          major,
          minor,
          macAddress,
          name,
          color,
          batteryLifeExpectancy,
          settings
      );
    }

    public BeaconInfoBuilder setUuid(UUID uuid) {
      this.uuid = uuid;
      return this;
    }

    public BeaconInfoBuilder setMajor(Integer major) {
      this.major = major;
      return this;
    }

    public BeaconInfoBuilder setMinor(Integer minor) {
      this.minor = minor;
      return this;
    }

    public BeaconInfoBuilder setMacAddress(MacAddress macAddress) {
      this.macAddress = macAddress;
      return this;
    }

    public BeaconInfoBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public BeaconInfoBuilder setColor(BeaconColor color) {
      this.color = color;
      return this;
    }

    public BeaconInfoBuilder setBatteryLifeExpectancy(Double batteryLifeExpectancy) {
      this.batteryLifeExpectancy = batteryLifeExpectancy;
      return this;
    }

    public BeaconInfoBuilder setSettings(BeaconInfoSettings settings) {
      this.settings = settings;
      return this;
    }
  }
}
