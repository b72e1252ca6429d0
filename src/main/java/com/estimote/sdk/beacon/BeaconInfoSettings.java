/*
 * Immutable snapshot of beacon configuration and status that Gson fills from JSON through the
 * SerializedName keys and that travels between Android components as a Parcelable. All fourteen
 * fields are boxed or reference types and may be null, and equals, hashCode and toString cover all
 * of them. builder() preloads a BeaconInfoSettingsBuilder with the current values, so one setting
 * can be changed and a new instance built. writeToParcel and the Parcel constructor share one
 * field order that both must keep.
 */
package com.estimote.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BeaconInfoSettings implements Parcelable {

  @SerializedName("battery") public final Integer batteryLevel;
  @SerializedName("hardware") public final String hardware;
  @SerializedName("firmware") public final String firmware;
  /**
   * The JSON key "range" fills broadcastingPower, and the key "advertisingInterval" below is camel
   * case, unlike the snake_case keys around it. Java names and wire names are independent, so
   * match payloads by key, not by field name.
   */
  @SerializedName("range") public final BroadcastingPower broadcastingPower;
  @SerializedName("advertisingInterval") public final Integer advertisingIntervalMillis;
  @SerializedName("basic_power_mode") public final Boolean basicPowerMode;
  @SerializedName("smart_power_mode") public final Boolean smartPowerMode;
  @SerializedName("conditional_broadcasting") public final ConditionalBroadcasting conditionalBroadcasting;
  @SerializedName("broadcasting_scheme") public final BroadcastingScheme broadcastingScheme;
  /**
   * Filled from the "firmware_newest" key. In the builder, the matching field is isUpToDate, which
   * is set through setIsFirmwareUpToDate.
   */
  @SerializedName("firmware_newest") public final Boolean isFirmwareUpToDate;
  @SerializedName("eddystone_namespace_id") public final String eddystoneNamespace;
  @SerializedName("eddystone_instance_id") public final String eddystoneInstance;
  @SerializedName("eddystone_url") public final String eddystoneUrl;
  @SerializedName("security") public final Boolean secure;

  public BeaconInfoSettings(
      Integer batteryLevel,
      String hardware,
      String firmware,
      BroadcastingPower broadcastingPower,
      Integer advertisingIntervalMillis,
      Boolean basicPowerMode,
      Boolean smartPowerMode,
      ConditionalBroadcasting conditionalBroadcasting,
      BroadcastingScheme broadcastingScheme,
      Boolean isFirmwareUpToDate,
      String eddystoneNamespace,
      String eddystoneInstance,
      String eddystoneUrl,
      Boolean secure) {
    this.batteryLevel = batteryLevel;
    this.hardware = hardware;
    this.firmware = firmware;
    this.broadcastingPower = broadcastingPower;
    this.advertisingIntervalMillis = advertisingIntervalMillis;
    this.basicPowerMode = basicPowerMode;
    this.smartPowerMode = smartPowerMode;
    this.conditionalBroadcasting = conditionalBroadcasting;
    this.broadcastingScheme = broadcastingScheme;
    this.isFirmwareUpToDate = isFirmwareUpToDate;
    this.eddystoneNamespace = eddystoneNamespace;
    this.eddystoneInstance = eddystoneInstance;
    this.eddystoneUrl = eddystoneUrl;
    this.secure = secure;
  }

  /**
   * Each setter takes the field of the same name, except isFirmwareUpToDate, which goes through
   * setIsFirmwareUpToDate into the builder's isUpToDate. As a result, s.builder().build() equals
   * s.
   */
  public BeaconInfoSettingsBuilder builder() {
    return new BeaconInfoSettingsBuilder()
        .setBatteryLevel(batteryLevel)
        .setHardware(hardware)
        .setFirmware(firmware)
        .setBroadcastingPower(broadcastingPower)
        .setAdvertisingIntervalMillis(advertisingIntervalMillis)
        .setBasicPowerMode(basicPowerMode)
        .setSmartPowerMode(smartPowerMode)
        .setConditionalBroadcasting(conditionalBroadcasting)
        .setBroadcastingScheme(broadcastingScheme)
        .setIsFirmwareUpToDate(isFirmwareUpToDate)
        .setEddystoneNamespace(eddystoneNamespace)
        .setEddystoneInstance(eddystoneInstance)
        .setEddystoneUrl(eddystoneUrl)
        .setSecure(secure);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BeaconInfoSettings that = (BeaconInfoSettings) o;

    if (batteryLevel != null ? !batteryLevel.equals(that.batteryLevel) : that.batteryLevel != null)
      return false;
    if (hardware != null ? !hardware.equals(that.hardware) : that.hardware != null) return false;
    if (firmware != null ? !firmware.equals(that.firmware) : that.firmware != null) return false;
    // Enum fields compare by identity, which also covers null on either side. The same check is
    // used for conditionalBroadcasting and broadcastingScheme below.
    if (broadcastingPower != that.broadcastingPower) return false;
    if (advertisingIntervalMillis != null ? !advertisingIntervalMillis.equals(that.advertisingIntervalMillis)
        : that.advertisingIntervalMillis != null) return false;
    if (basicPowerMode != null ? !basicPowerMode.equals(that.basicPowerMode)
        : that.basicPowerMode != null) return false;
    if (smartPowerMode != null ? !smartPowerMode.equals(that.smartPowerMode)
        : that.smartPowerMode != null) return false;
    if (conditionalBroadcasting != that.conditionalBroadcasting) return false;
    if (broadcastingScheme != that.broadcastingScheme) return false;
    if (isFirmwareUpToDate != null ? !isFirmwareUpToDate.equals(that.isFirmwareUpToDate)
        : that.isFirmwareUpToDate != null) return false;
    if (eddystoneNamespace != null ? !eddystoneNamespace.equals(that.eddystoneNamespace)
        : that.eddystoneNamespace != null) return false;
    if (eddystoneInstance != null ? !eddystoneInstance.equals(that.eddystoneInstance)
        : that.eddystoneInstance != null) return false;
    if (eddystoneUrl != null ? !eddystoneUrl.equals(that.eddystoneUrl)
        : that.eddystoneUrl != null) return false;
    return secure != null ? secure.equals(that.secure) : that.secure == null;
  }

  /**
   * Folds the fourteen fields in the same order as equals, using the 31 multiplier and 0 for null,
   * so objects that are equal under equals get the same hash.
   */
  @Override public int hashCode() {
    int result = batteryLevel != null ? batteryLevel.hashCode() : 0;
    result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
    result = 31 * result + (firmware != null ? firmware.hashCode() : 0);
    result = 31 * result + (broadcastingPower != null ? broadcastingPower.hashCode() : 0);
    result = 31 * result + (advertisingIntervalMillis != null ? advertisingIntervalMillis.hashCode() : 0);
    result = 31 * result + (basicPowerMode != null ? basicPowerMode.hashCode() : 0);
    result = 31 * result + (smartPowerMode != null ? smartPowerMode.hashCode() : 0);
    result = 31 * result + (conditionalBroadcasting != null ? conditionalBroadcasting.hashCode() : 0);
    result = 31 * result + (broadcastingScheme != null ? broadcastingScheme.hashCode() : 0);
    result = 31 * result + (isFirmwareUpToDate != null ? isFirmwareUpToDate.hashCode() : 0);
    result = 31 * result + (eddystoneNamespace != null ? eddystoneNamespace.hashCode() : 0);
    result = 31 * result + (eddystoneInstance != null ? eddystoneInstance.hashCode() : 0);
    result = 31 * result + (eddystoneUrl != null ? eddystoneUrl.hashCode() : 0);
    result = 31 * result + (secure != null ? secure.hashCode() : 0);
    return result;
  }

  /**
   * secure is quoted like the string fields even though it is a Boolean, so it prints as
   * secure='true' or secure='null'.
   */
  @Override public String toString() {
    return "BeaconInfoSettings{" +
        "batteryLevel=" + batteryLevel +
        ", hardware='" + hardware + '\'' +
        ", firmware='" + firmware + '\'' +
        ", broadcastingPower=" + broadcastingPower +
        ", advertisingIntervalMillis=" + advertisingIntervalMillis +
        ", basicPowerMode=" + basicPowerMode +
        ", smartPowerMode=" + smartPowerMode +
        ", conditionalBroadcasting=" + conditionalBroadcasting +
        ", broadcastingScheme=" + broadcastingScheme +
        ", isFirmwareUpToDate=" + isFirmwareUpToDate +
        ", eddystoneNamespace='" + eddystoneNamespace + '\'' +
        ", eddystoneInstance='" + eddystoneInstance + '\'' +
        ", eddystoneUrl='" + eddystoneUrl + '\'' +
        ", secure='" + secure + '\'' +
        '}';
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * This sequence of writes is the parcel layout. The Parcel constructor reads the same fourteen
   * values in the same order, so any field added, removed or moved must be changed in both places
   * together.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each boxed value with its type and can carry null, which a plain writeInt or
    // writeByte could not.
    dest.writeValue(this.batteryLevel);
    // writeString also carries null, and readString returns it as null.
    dest.writeString(this.hardware);
    dest.writeString(this.firmware);
    // Enums are written as ordinals, with -1 standing for null; a constant at position 2 writes 2.
    // Reordering constants in BroadcastingPower, ConditionalBroadcasting or BroadcastingScheme
    // changes what parcelled numbers decode to.
    dest.writeInt(this.broadcastingPower == null ? -1 : this.broadcastingPower.ordinal());
    dest.writeValue(this.advertisingIntervalMillis);
    dest.writeValue(this.basicPowerMode);
    dest.writeValue(this.smartPowerMode);
    dest.writeInt(this.conditionalBroadcasting == null ? -1 : this.conditionalBroadcasting.ordinal());
    dest.writeInt(this.broadcastingScheme == null ? -1 : this.broadcastingScheme.ordinal());
    dest.writeValue(this.isFirmwareUpToDate);
    dest.writeString(this.eddystoneNamespace);
    dest.writeString(this.eddystoneInstance);
    dest.writeString(this.eddystoneUrl);
    dest.writeValue(this.secure);
  }

  /**
   * Reached through CREATOR. Each read must stay aligned with the matching write, because a parcel
   * holds no field names and one skipped or extra read shifts every later field.
   */
  protected BeaconInfoSettings(Parcel in) {
    this.batteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
    this.hardware = in.readString();
    this.firmware = in.readString();
    int tmpBroadcastingPower = in.readInt();
    // -1 restores null, and any other value indexes values(), so a number at or beyond the enum's
    // size would throw ArrayIndexOutOfBoundsException.
    this.broadcastingPower = tmpBroadcastingPower == -1 ? null : BroadcastingPower.values()[tmpBroadcastingPower];
    this.advertisingIntervalMillis = (Integer) in.readValue(Integer.class.getClassLoader());
    this.basicPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.smartPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
    int tmpConditionalBroadcasting = in.readInt();
    // Uses the same -1-or-ordinal decoding as broadcastingPower above.
    this.conditionalBroadcasting = tmpConditionalBroadcasting == -1 ? null : ConditionalBroadcasting.values()[tmpConditionalBroadcasting];
    int tmpBroadcastingScheme = in.readInt();
    this.broadcastingScheme = tmpBroadcastingScheme == -1 ? null : BroadcastingScheme.values()[tmpBroadcastingScheme];
    this.isFirmwareUpToDate = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.eddystoneNamespace = in.readString();
    this.eddystoneInstance = in.readString();
    this.eddystoneUrl = in.readString();
    this.secure = (Boolean) in.readValue(Boolean.class.getClassLoader());
  }

  /**
   * Android finds this static field by name to rebuild instances, and newArray lets the platform
   * create typed arrays of this class.
   */
  public static final Creator<BeaconInfoSettings> CREATOR = new Creator<BeaconInfoSettings>() {
    @Override public BeaconInfoSettings createFromParcel(Parcel source) {
      return new BeaconInfoSettings(source);
    }

    @Override public BeaconInfoSettings[] newArray(int size) {
      return new BeaconInfoSettings[size];
    }
  };

  /**
   * Mutable builder with public fields and chainable setters that each return this. build() copies
   * the current values into a new immutable instance, passing unset fields as null, and can be
   * called repeatedly.
   */
  static public class BeaconInfoSettingsBuilder {

    public Integer batteryLevel;
    public String hardware;
    public String firmware;
    public BroadcastingPower broadcastingPower;
    public Integer advertisingIntervalMillis;
    public Boolean basicPowerMode;
    public Boolean smartPowerMode;
    public ConditionalBroadcasting conditionalBroadcasting;
    public BroadcastingScheme broadcastingScheme;
    /**
     * Holds the value meant for isFirmwareUpToDate; build() passes it in that constructor
     * position.
     */
    public Boolean isUpToDate;
    public String eddystoneNamespace;
    public String eddystoneInstance;
    public String eddystoneUrl;
    public Boolean secure;

    /**
     * Argument order must match the constructor's parameter order. Swapping two arguments of the
     * same type, such as hardware and firmware or basicPowerMode and smartPowerMode, would still
     * compile but fill the wrong fields.
     */
    public BeaconInfoSettings build() {
      return new BeaconInfoSettings(
          batteryLevel,
          hardware,
          firmware,
          broadcastingPower,
          advertisingIntervalMillis,
          basicPowerMode,
          smartPowerMode,
          conditionalBroadcasting,
          broadcastingScheme,
          isUpToDate,
          eddystoneNamespace,
          eddystoneInstance,
          eddystoneUrl,
          secure
      );
    }

    public BeaconInfoSettingsBuilder setBatteryLevel(Integer batteryLevel) {
      this.batteryLevel = batteryLevel;
      return this;
    }

    public BeaconInfoSettingsBuilder setHardware(String hardware) {
      this.hardware = hardware;
      return this;
    }

    public BeaconInfoSettingsBuilder setFirmware(String firmware) {
      this.firmware = firmware;
      return this;
    }

    public BeaconInfoSettingsBuilder setBroadcastingPower(BroadcastingPower broadcastingPower) {
      this.broadcastingPower = broadcastingPower;
      return this;
    }

    public BeaconInfoSettingsBuilder setAdvertisingIntervalMillis(Integer advertisingIntervalMillis) {
      this.advertisingIntervalMillis = advertisingIntervalMillis;
      return this;
    }

    public BeaconInfoSettingsBuilder setBasicPowerMode(Boolean basicPowerMode) {
      this.basicPowerMode = basicPowerMode;
      return this;
    }

    public BeaconInfoSettingsBuilder setSmartPowerMode(Boolean smartPowerMode) {
      this.smartPowerMode = smartPowerMode;
      return this;
    }

    public BeaconInfoSettingsBuilder setConditionalBroadcasting(ConditionalBroadcasting conditionalBroadcasting) {
      this.conditionalBroadcasting = conditionalBroadcasting;
      return this;
    }

    public BeaconInfoSettingsBuilder setBroadcastingScheme(BroadcastingScheme broadcastingScheme) {
      this.broadcastingScheme = broadcastingScheme;
      return this;
    }

    /**
     * The only setter whose name differs from its field: it stores into isUpToDate.
     */
    public BeaconInfoSettingsBuilder setIsFirmwareUpToDate(Boolean isUpToDate) {
      this.isUpToDate = isUpToDate;
      return this;
    }

    public BeaconInfoSettingsBuilder setEddystoneNamespace(String eddystoneNamespace) {
      this.eddystoneNamespace = eddystoneNamespace;
      return this;
    }

    public BeaconInfoSettingsBuilder setEddystoneInstance(String eddystoneInstance) {
      this.eddystoneInstance = eddystoneInstance;
      return this;
    }

    public BeaconInfoSettingsBuilder setEddystoneUrl(String eddystoneUrl) {
      this.eddystoneUrl = eddystoneUrl;
      return this;
    }

    public BeaconInfoSettingsBuilder setSecure(Boolean secure) {
      this.secure = secure;
      return this;
    }
  }
}
