/*
 * An immutable record of one device sighting: its id, received signal strength, transmit power and
 * advertising channel, which can be passed through an Android Parcel.
 */
package com.estimote.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.DeviceId;

public class EstimoteLocation implements Parcelable {
	public final int channel;
	public final DeviceId id;
	public final int rssi;
	public final int txPower;

	public EstimoteLocation(DeviceId id, int rssi, int txPower, int channel) {
		this.channel = channel;
		this.id = id;
		this.rssi = rssi;
		this.txPower = txPower;
	}

	@Override
	public String toString() {
		return "EstimoteLocation{" +
			"id=" + id +
			", rssi=" + rssi +
			", txPower=" + txPower +
			", channel=" + channel +
			'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as id, rssi, txPower, channel. createFromParcel must read them in
		// that same order, so the two methods have to change together.
		dest.writeParcelable(id, flags);
		dest.writeInt(rssi);
		dest.writeInt(txPower);
		dest.writeInt(channel);
	}

	public static final Parcelable.Creator<EstimoteLocation> CREATOR = new Parcelable.Creator<EstimoteLocation>() {
		@Override
		public EstimoteLocation createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three readInt calls fill rssi,
			// txPower and channel in turn.
			return new EstimoteLocation((DeviceId) in.readParcelable(DeviceId.class.getClassLoader()),
				in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public EstimoteLocation[] newArray(int size) {
			return new EstimoteLocation[size];
		}
	};

}
