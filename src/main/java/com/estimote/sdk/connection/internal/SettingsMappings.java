/*
 * Builds the map, per device type, from each property to the binder that reads and writes it in
 * cloud DeviceSettings. Location beacons and nearables get a plain new copy of the shared
 * SettingsBinder map. Proximity beacons get a copy whose binders are wrapped so that writing one
 * setting also writes related ones. Any other type gets an empty map.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.n.update.DeviceType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsMappings {

    private static Map<Property, SettingsBinder.Setting> createLocationBeaconMapping() {
        return new LinkedHashMap<>(SettingsBinder.settingsMap );
    }

    private static Map<Property, SettingsBinder.Setting> createNearableMapping() {
        return new LinkedHashMap<>(SettingsBinder.settingsMap );
    }

    private static Map<Property, SettingsBinder.Setting> createProximityBeaconMapping() {
        // The original binders are captured before their entries are replaced. Each wrapper
        // therefore calls an unwrapped binder, and writes never loop back through the wrappers.
        final Map<Property, SettingsBinder.Setting> settingsMap = new LinkedHashMap<>(SettingsBinder.settingsMap );

        final SettingsBinder.Setting ibeaconAccess = settingsMap.get(Property.IBEACON_ENABLE);
        final SettingsBinder.Setting eddystoneUidAccess = settingsMap.get(Property.EDDYSTONE_UID_ENABLE);
        final SettingsBinder.Setting eddystoneUrlAccess = settingsMap.get(Property.EDDYSTONE_URL_ENABLE);

        // enabling one packet type disables the other two
        settingsMap.put(Property.IBEACON_ENABLE, new SettingsBinder.Setting() {
            @Override
            public Object read(DeviceInfo.DeviceSettings settings) {
                return ibeaconAccess.read(settings);
            }

            @Override
            public void write(DeviceInfo.DeviceSettings settings, Object value) {
                ibeaconAccess.write(settings, value);
                // Only a true value spreads to the other flags. Writing false or null sets just
                // this flag, so all three may end up false, but a single true write leaves only
                // that packet type enabled in the group.
                if(value!=null && ((Boolean) value)) {
                    eddystoneUidAccess.write(settings, false);
                    eddystoneUrlAccess.write(settings, false);
                }
            }
        });
        settingsMap.put(Property.EDDYSTONE_UID_ENABLE, new SettingsBinder.Setting() {
            @Override
            public Object read(DeviceInfo.DeviceSettings settings) {
                return eddystoneUidAccess.read(settings);
            }

            @Override
            public void write(DeviceInfo.DeviceSettings settings, Object value) {
                eddystoneUidAccess.write(settings, value);
                if(value!=null && ((Boolean) value)) {
                        ibeaconAccess.write(settings, false);
                        eddystoneUrlAccess.write(settings, false);
                    }
                }

        });
        settingsMap.put(Property.EDDYSTONE_URL_ENABLE, new SettingsBinder.Setting() {
            @Override
            public Object read(DeviceInfo.DeviceSettings settings) {
                return eddystoneUrlAccess.read(settings);
            }

            @Override
            public void write(DeviceInfo.DeviceSettings settings, Object value) {
                eddystoneUrlAccess.write(settings, value);
                if(value!=null && ((Boolean) value)) {
                        ibeaconAccess.write(settings, false);
                        eddystoneUidAccess.write(settings, false);
                }
            }
        });

        // Links the four advertising intervals, then the four transmit powers. The two groups
        // share no property with each other or with the three enable flags, so no wrapper wraps
        // another wrapper.
        putLinkedWriteAccessorsToMap(settingsMap, new Property[]{Property.IBEACON_ADVERTISING_INTERVAL,
                        Property.EDDYSTONE_UID_ADVERTISING_INTERVAL,
                        Property.EDDYSTONE_URL_ADVERTISING_INTERVAL,
                        Property.EDDYSTONE_TLM_ADVERTISING_INTERVAL});
        putLinkedWriteAccessorsToMap(settingsMap,
                new Property[]{
                        Property.IBEACON_TX_POWER,
                        Property.EDDYSTONE_UID_TX_POWER,
                        Property.EDDYSTONE_URL_TX_POWER,
                        Property.EDDYSTONE_TLM_TX_POWER,
                });
        return settingsMap;
    }

    /**
     * An empty map makes DeviceSettingsManager skip the cloud step for every property. The empty
     * map returned here is Collections.emptyMap, which cannot be modified.
     */
    public static Map<Property, SettingsBinder.Setting> createCloudSettingsMapping(DeviceType type) {
        switch (type) {
            case LOCATION_BEACON:
                return createLocationBeaconMapping();
            case PROXIMITY_BEACON:
                return createProximityBeaconMapping();
            case NEARABLE:
                return createNearableMapping();
            default:
                return Collections.emptyMap();
        }
    }

    /**
     * Captures each listed property's current binder before any entry is replaced. Each wrapper's
     * read returns only its own captured binder's value, while its write calls every captured
     * binder, in array order, with the same value. Example: writing 300 to the iBeacon interval
     * sets 300 in all four interval fields.
     */
    public static void putLinkedWriteAccessorsToMap(Map<Property, SettingsBinder.Setting> map, final Property[] types) {

        final Map<Property, SettingsBinder.Setting> accessors = new LinkedHashMap<>();

        for (Property type : types) {
            accessors.put(type, map.get(type));
        }

        // writing any of the linked settings writes the value to all of them
        for (final Property type: types) {
            map.put(type, new SettingsBinder.Setting() {
                @Override
                public Object read(DeviceInfo.DeviceSettings settings) {
                    return accessors.get(type).read(settings);
                }

                @Override
                public void write(DeviceInfo.DeviceSettings settings, Object value) {
                    for (Property t: types) {
                        accessors.get(t).write(settings, value);
                    }
                }
            });
        }
    }
}
