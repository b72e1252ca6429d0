/*
 * Per-device flags from JSON for pending settings and firmware; a Boolean left null means its key
 * was absent.
 */
package com.estimote.sdk.beacon;

import com.estimote.sdk.DeviceId;
import com.google.gson.annotations.SerializedName;

public class PendingStatus {
    @SerializedName("identifier")
    public DeviceId identifier;

    @SerializedName("pending_settings")
    public Boolean pendingSettings;

    @SerializedName("pending_firmware")
    public Boolean pendingFirmware;
}
