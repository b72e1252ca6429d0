/*
 * Holds a nearable's advertisement settings in public, nullable fields that Gson fills from the
 * snake_case JSON keys, and lets Android pass them between components through a Parcel.
 * writeToParcel and the private Parcel constructor must use the same order: power, interval,
 * motion flag, protocol, firmware, hardware, scheme ordinal, URL. equals and hashCode cover all
 * eight fields and treat null as an ordinary value, so two instances with matching fields are
 * equal and hash alike.
 */
package com.estimote.sdk.beacon;

import android.os.Parcel;
import android.os.Parcelable;
import com.estimote.sdk.connection.internal.properties.BeaconType;
import com.google.gson.annotations.SerializedName;

/**
 * Nearable advertisement settings.
 */
public class NearableInfoSettings implements Parcelable {

	/**
	 * Power setting.
	 */
	@SerializedName("power")
	public Integer power;

	/**
	 * Advertising interval setting.
	 */
	@SerializedName("interval")
	public Integer interval;

	/**
	 * Motion-only mode flag.
	 */
	@SerializedName("motion_only_enabled")
	public Boolean motionOnlyEnabled;

	/**
	 * Nearable firmware version.
	 */
	@SerializedName("firmware")
	public String firmware;

	/**
	 * Nearable hardware revision.
	 */
	@SerializedName("hardware")
	public String hardware;

	/**
	 * Nearable protocol version.
	 */
	@SerializedName("protocol")
	public String protocol;

	/**
	 * Broadcasting scheme, may be null.
	 */
	@SerializedName("broadcasting_scheme")
	public BeaconType broadcastingScheme;

	/**
	 * Nearable Eddystone URL.
	 */
	@SerializedName("eddystone_url")
	public String eddystoneUrl;

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NearableInfoSettings settings = (NearableInfoSettings) o;

		// Each field check counts two nulls as equal and a null against a non-null as different,
		// and it compares Integer and Boolean by value rather than by identity.
		if (power != null ? !power.equals(settings.power) : settings.power != null) return false;
		if (interval != null ? !interval.equals(settings.interval) : settings.interval != null) return false;
		if (motionOnlyEnabled != null ? !motionOnlyEnabled.equals(settings.motionOnlyEnabled) : settings.motionOnlyEnabled != null) return false;
		if (firmware != null ? !firmware.equals(settings.firmware) : settings.firmware != null) return false;
		if (hardware != null ? !hardware.equals(settings.hardware) : settings.hardware != null) return false;
		if (protocol != null ? !protocol.equals(settings.protocol) : settings.protocol != null) return false;
		// The scheme is an enum, so reference comparison is enough, and null matches only null.
		if (broadcastingScheme != settings.broadcastingScheme) return false;
		return eddystoneUrl != null ? eddystoneUrl.equals(settings.eddystoneUrl) : settings.eddystoneUrl == null;

	}

	@Override public int hashCode() {
		// A null field adds 0, which keeps the hash consistent with equals. For example, power 4
		// and interval 950 give 31*4+950 = 1074, and each later null field multiplies the running
		// total by 31, wrapping on int overflow.
		int result = power != null ? power.hashCode() : 0;
		result = 31 * result + (interval != null ? interval.hashCode() : 0);
		result = 31 * result + (motionOnlyEnabled != null ? motionOnlyEnabled.hashCode() : 0);
		result = 31 * result + (firmware != null ? firmware.hashCode() : 0);
		result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
		result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
		result = 31 * result + (broadcastingScheme != null ? broadcastingScheme.hashCode() : 0);
		result = 31 * result + (eddystoneUrl != null ? eddystoneUrl.hashCode() : 0);
		return result;
	}

	@Override public String toString() {
		return "NearableInfoSettings{" +
				"power=" + power +
				", interval=" + interval +
				", motionOnlyEnabled=" + motionOnlyEnabled +
				", firmware='" + firmware + '\'' +
				", hardware='" + hardware + '\'' +
				", protocol='" + protocol + '\'' +
				", broadcastingScheme=" + broadcastingScheme +
				", eddystoneUrl='" + eddystoneUrl + '\'' +
				'}';
	}

	public NearableInfoSettings() {
	}

	/**
	 * Motion-only is set to false here, while firmware, hardware, protocol, scheme and URL stay
	 * null.
	 */
	public NearableInfoSettings(Integer power, Integer interval) {
		this.power = power;
		this.interval = interval;
		this.motionOnlyEnabled = false;
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * writeValue records a type tag with each boxed value, so a null power, interval or flag reads
	 * back as null.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.power);
		dest.writeValue(this.interval);
		dest.writeValue(this.motionOnlyEnabled);
		dest.writeString(this.protocol);
		dest.writeString(this.firmware);
		dest.writeString(this.hardware);
		// The ordinal depends on BeaconType's declaration order, so reordering that enum changes
		// what an existing parcel decodes to.
		dest.writeInt(this.broadcastingScheme == null ? -1 : this.broadcastingScheme.ordinal());
		dest.writeString(this.eddystoneUrl);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Changing only one side
	 * shifts every later value.
	 */
	private NearableInfoSettings(Parcel in) {
		this.power = (Integer) in.readValue(Integer.class.getClassLoader());
		this.interval = (Integer) in.readValue(Integer.class.getClassLoader());
		this.motionOnlyEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.protocol = in.readString();
		this.firmware = in.readString();
		this.hardware = in.readString();
		int tmpBroadcastingScheme = in.readInt();
		// -1 restores null. Any other value indexes BeaconType.values(), so an ordinal out of
		// range throws ArrayIndexOutOfBoundsException.
		this.broadcastingScheme = tmpBroadcastingScheme == -1 ? null : BeaconType.values()[tmpBroadcastingScheme];
		this.eddystoneUrl = in.readString();
	}

	/**
	 * Android uses this creator to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<NearableInfoSettings> CREATOR = new Parcelable.Creator<NearableInfoSettings>() {
		@Override public NearableInfoSettings createFromParcel(Parcel source) {
			return new NearableInfoSettings(source);
		}

		@Override public NearableInfoSettings[] newArray(int size) {
			return new NearableInfoSettings[size];
		}
	};
}
