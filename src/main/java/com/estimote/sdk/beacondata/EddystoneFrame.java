/*
 * Represents one received Eddystone advertisement from a beacon identified by its MAC address,
 * with its signal readings and whichever payload the frame carried: UID namespace and instance,
 * URL, telemetry or an EddystoneEid. The isEid, isUid and isUrl checks infer the frame kind from
 * which fields are non-null. Instances travel through Android Parcels, and CREATOR reads the
 * fields back in the exact order writeToParcel writes them.
 */
package com.estimote.sdk.beacondata;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.util.Preconditions;

public class EddystoneFrame implements Parcelable{
    public final MacAddress macAddress;
    public final int calibratedTxPower, rssi;
    public final String namespace;
    public final String instance;
    public final String url;
    public final Telemetry telemetry;
    /**
     * Boxed so it may be null.
     */
    public final Long telemetryLastSeenMillis;
    public final EddystoneEid eid;

    public EddystoneFrame(MacAddress macAddress, int calibratedTxPower, int rssi, String namespace,
                          String instance, String url, Long telemetryLastSeenMillis,
                          Telemetry telemetry, EddystoneEid eid) {
        // The MAC address is the only argument rejected when null, since equals and hashCode
        // dereference it.
        this.macAddress = Preconditions.checkNotNull(macAddress, "macAddress == null");
        this.calibratedTxPower = calibratedTxPower;
        this.rssi = rssi;
        this.namespace = namespace;
        this.instance = instance;
        this.url = url;
        this.telemetryLastSeenMillis = telemetryLastSeenMillis;
        this.telemetry = telemetry;
        this.eid = eid;
    }

    public boolean isEid() {
        return this.eid != null;
    }

    /**
     * Both parts are needed, so a frame with only one of them is not treated as UID. The three
     * checks are independent, so more than one can be true at once.
     */
    public boolean isUid() {
        return namespace != null && instance != null;
    }

    public boolean isUrl() {
        return url != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneFrame that = (EddystoneFrame) o;

        // Identity uses the MAC address and payload fields only. rssi, calibratedTxPower,
        // telemetry and its timestamp are ignored, so two sightings of the same advertisement with
        // different signal strength compare equal.
        if (!macAddress.equals(that.macAddress)) return false;
        if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null) return false;
        if (instance != null ? !instance.equals(that.instance) : that.instance != null) return false;
        if (eid != null ? !eid.equals(that.eid) : that.eid != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public int hashCode() {
        int result = macAddress.hashCode();
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (instance != null ? instance.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (eid != null ? eid.hashCode() : 0);
        return result;
    }

    public static final Creator<EddystoneFrame> CREATOR = new Creator<EddystoneFrame>() {
        @Override
        public EddystoneFrame createFromParcel(Parcel source) {
            // Java evaluates constructor arguments left to right, so the reads below run in the
            // order writeToParcel writes: MAC, tx power, rssi, namespace, instance, url,
            // timestamp, telemetry, eid.
            ClassLoader loader = EddystoneFrame.class.getClassLoader();
            return new EddystoneFrame(
                    (MacAddress) source.readValue(MacAddress.class.getClassLoader()),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    (Long) source.readSerializable(),
                    (Telemetry) source.readParcelable(loader),
                    (EddystoneEid) source.readParcelable(loader)
            );
        }

        @Override
        public EddystoneFrame[] newArray(int size) {
            return new EddystoneFrame[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written with writeValue, so it is read back with readValue and MacAddress's class
        // loader.
        dest.writeValue(macAddress);
        dest.writeInt(calibratedTxPower);
        dest.writeInt(rssi);
        dest.writeString(namespace);
        dest.writeString(instance);
        dest.writeString(url);
        dest.writeSerializable(telemetryLastSeenMillis);
        dest.writeParcelable(telemetry, flags);
        dest.writeParcelable(eid, flags);
    }
}
