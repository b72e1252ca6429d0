/*
 * Describes a device available for configuration or update: its type, ID, MAC address, app and
 * bootloader version strings, and two flags. Instances are immutable, compare and hash by DeviceId
 * alone, and pass between Android components as a Parcelable, so writeToParcel and CREATOR must
 * handle the fields in the same order.
 */
package com.estimote.sdk.n.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.util.Preconditions;

public class ConfigurableDevice implements Parcelable {

    public final DeviceType type;
    public final DeviceId deviceId;
    public final MacAddress macAddress;
    public final String appVersion;
    public final String bootloaderVersion;
    public final boolean isShaken;
    public final boolean isClose;

    /**
     * Throws through Preconditions on a null type, ID, MAC address or either version string; the
     * two flags are primitives and need no check.
     */
    public ConfigurableDevice(DeviceType type, DeviceId deviceId, MacAddress macAddress, String appVersion, String bootloaderVersion, boolean isShaken, boolean isClose) {
        Preconditions.checkNotNull(type, "Device type cannot be null");
        Preconditions.checkNotNull(deviceId, "Device ID cannot be null");
        Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
        Preconditions.checkNotNull(appVersion, "App version cannot be null");
        Preconditions.checkNotNull(bootloaderVersion, "Bootloader version cannot be null");
        this.type = type;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.appVersion = appVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.isShaken = isShaken;
        this.isClose = isClose;
    }

    /**
     * Both flags default to false.
     */
    public ConfigurableDevice(DeviceType type, DeviceId deviceId, MacAddress macAddress, String appVersion, String bootloaderVersion) {
        this(type, deviceId, macAddress, appVersion, bootloaderVersion, false, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurableDevice that = (ConfigurableDevice) o;

        // Only deviceId decides equality, so two instances with the same ID but different versions
        // or flags are equal, for example as set members or map keys.
        return !(deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null);

    }

    @Override
    public int hashCode() {
        // Hashes only deviceId, keeping hashCode consistent with equals.
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigurableDevice{" +
                "type=" + type +
                ", deviceId=" + deviceId +
                ", macAddress=" + macAddress +
                ", appVersion='" + appVersion + '\'' +
                ", bootloaderVersion='" + bootloaderVersion + '\'' +
                ", isShaken=" + isShaken +
                ", isClose=" + isClose +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by ordinal, so reordering DeviceType constants changes how previously
        // written parcels decode.
        dest.writeInt(this.type.ordinal());
        dest.writeParcelable(this.deviceId, flags);
        dest.writeParcelable(this.macAddress, flags);
        dest.writeString(this.appVersion);
        dest.writeString(this.bootloaderVersion);
        // Each flag takes one byte, 1 or 0, and is read back as true for any nonzero value.
        dest.writeByte(isShaken ? (byte) 1 : (byte) 0);
        dest.writeByte(isClose ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ConfigurableDevice> CREATOR = new Parcelable.Creator<ConfigurableDevice>() {
        public ConfigurableDevice createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so reads follow writeToParcel exactly: type
            // ordinal first, flag bytes last; passing through the constructor repeats its null
            // checks.
            return new ConfigurableDevice(DeviceType.values()[source.readInt()], (DeviceId) source.readParcelable(ConfigurableDevice.class.getClassLoader()),
                    (MacAddress) source.readParcelable(ConfigurableDevice.class.getClassLoader()), source.readString(),
                    source.readString(), source.readByte() != 0, source.readByte() != 0);
        }

        public ConfigurableDevice[] newArray(int size) {
            return new ConfigurableDevice[size];
        }
    };
}
