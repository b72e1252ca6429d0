/*
 * Holds one EID beacon sighting: MAC address, calibrated power, RSSI and EID bytes. Equality and
 * hashing use only the MAC address and the EID hex string, so two sightings of one beacon with
 * different RSSI are equal and collapse to one entry in a hash set.
 */
package com.estimote.sdk.eddystone;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;

public class EidBeacon {
    public final MacAddress macAddress;

    public final int calibratedTxPower;

    public final int rssi;

    public final HexCodec eid;

    public EidBeacon(MacAddress macAddress, int calibratedTxPower, int rssi, HexCodec eid) {
        this.macAddress = macAddress;
        this.calibratedTxPower = calibratedTxPower;
        this.rssi = rssi;
        this.eid = eid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EidBeacon that = (EidBeacon) o;

        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
            return false;
        // EIDs are compared by hex string, and a null EID equals only another null.
        return eid != null ? that.eid != null && eid.hex().equals(that.eid.hex()) : that.eid == null;

    }

    @Override
    public int hashCode() {
        int result = macAddress != null ? macAddress.hashCode() : 0;
        // Hashes exactly the two values equals compares, so equal objects always share a hash.
        result = 31 * result + (eid != null ? eid.hex().hashCode() : 0);
        return result;
    }
}
