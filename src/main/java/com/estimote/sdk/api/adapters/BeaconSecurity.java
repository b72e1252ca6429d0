/*
 * Gson-mapped pair of MAC address and real ID, serialized under the keys "mac" and "real_id".
 */
package com.estimote.sdk.api.adapters;

import com.google.gson.annotations.SerializedName;

public class BeaconSecurity {

    @SerializedName("mac") public final String macAddress;
    @SerializedName("real_id") public final Integer realId;

    public BeaconSecurity(String macAddress, Integer realId) {
        this.macAddress = macAddress;
        this.realId = realId;
    }

    @Override
    public String toString() {
        // realId is printed in quotes even though it is an Integer.
        return "BeaconSecurity{" +
            "macAddress='" + macAddress + '\'' +
            ", realId='" + realId + '\'' +
            '}';
    }
}
