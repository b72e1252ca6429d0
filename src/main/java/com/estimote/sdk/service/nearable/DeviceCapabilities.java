/*
 * Decides from Build.MANUFACTURER and Build.MODEL whether this phone may use batch scanning and
 * hardware scan filters, excluding listed Samsung and Motorola models.
 */
package com.estimote.sdk.service.nearable;

import android.os.Build;

public class DeviceCapabilities {

    public static boolean canUseBatchScanMode() {
        // This is true unless the maker is Samsung, in any case, and the model starts with "sm-g".
        // For example, "SM-G920F" gives false, while a Samsung "SM-N9005" gives true.
        boolean excludeSamsungGModels =
                "samsung".compareToIgnoreCase(Build.MANUFACTURER) != 0 ||
                        !Build.MODEL.toLowerCase().startsWith("sm-g");
        return excludeSamsungGModels;
    }

    public static boolean canUseHardwareFilters() {
        String manufacturer = Build.MANUFACTURER;
        boolean moto = "motorola".compareToIgnoreCase(manufacturer) == 0;

        // Hardware filters are ruled out for Motorola models with these prefixes and for Samsung
        // models starting with "sm-g90", a narrower prefix than batch mode uses.
        boolean excludeMoto =
                moto &&
                        (Build.MODEL.toLowerCase().startsWith("motoe") ||
                                Build.MODEL.toLowerCase().startsWith("xt1526") ||
                                Build.MODEL.toLowerCase().startsWith("xt1021") ||
                                Build.MODEL.toLowerCase().startsWith("xt0000"));

        boolean excludeSamsungGModels =
                "samsung".compareToIgnoreCase(manufacturer) != 0 ||
                        !Build.MODEL.toLowerCase().startsWith("sm-g90");

        return !excludeMoto && excludeSamsungGModels;
    }

}
