/*
 * Converts between the Nearable model and the generic DeviceInfo model in both directions.
 * toDevice writes each nearable value into a fresh DeviceSettings through the per-property writers
 * in SettingsBinder.settingsMap, then clearEmptyLists turns empty advertiser lists into null.
 * toNearable reads back only the first nearable advertiser entry, the general conditional
 * broadcasting setting, the hardware revision and the firmware version. The motion-only flag maps
 * to MOTION_ONLY or OFF one way and back to the boolean the other way.
 */
package com.estimote.sdk.connection.internal.properties;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.beacon.BeaconColor;
import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.Nearable;
import com.estimote.sdk.beacon.NearableInfoSettings;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsBinder;

public class DeviceConverter {

  /**
   * Checks both settings and pendingSettings, skipping either when it or its advertisers is null;
   * six advertiser lists are nulled when empty, while the nearable list is left as it is.
   */
  private static void clearEmptyLists(DeviceInfo nearableDevice) {
      DeviceInfo.DeviceSettings[] deviceSettingsArray = new DeviceInfo.DeviceSettings[2];
      deviceSettingsArray[0] = nearableDevice.settings;
      deviceSettingsArray[1] = nearableDevice.pendingSettings;
      for (DeviceInfo.DeviceSettings deviceSettings : deviceSettingsArray) {
          if (deviceSettings != null
              && deviceSettings.advertisers != null) {
              if (deviceSettings.advertisers.eddystoneUrl != null
                  && deviceSettings.advertisers.eddystoneUrl.isEmpty()) {
                  deviceSettings.advertisers.eddystoneUrl = null;
              }
              if (deviceSettings.advertisers.eddystoneUid != null
                  && deviceSettings.advertisers.eddystoneUid.isEmpty()) {
                  deviceSettings.advertisers.eddystoneUid = null;
              }
              if (deviceSettings.advertisers.eddystoneTelemetry != null
                  && deviceSettings.advertisers.eddystoneTelemetry.isEmpty()) {
                  deviceSettings.advertisers.eddystoneTelemetry = null;
              }
              if (deviceSettings.advertisers.iBeacon != null
                  && deviceSettings.advertisers.iBeacon.isEmpty()) {
                  deviceSettings.advertisers.iBeacon = null;
              }
              if (deviceSettings.advertisers.estimoteTelemetry != null
                  && deviceSettings.advertisers.estimoteTelemetry.isEmpty()) {
                  deviceSettings.advertisers.estimoteTelemetry = null;
              }
              if (deviceSettings.advertisers.connectivity != null
                  && deviceSettings.advertisers.connectivity.isEmpty()) {
                  deviceSettings.advertisers.connectivity = null;
              }
          }
      }
  }

    public static DeviceInfo toDevice(Nearable nearable) {
        // Each field is filled on its own null check, so a Nearable with no settings still yields
        // a DeviceInfo with major, minor, UUID and a status report.
        DeviceInfo nearableDevice = new DeviceInfo();
        nearableDevice.color = nearable.color != null ? nearable.color.toString() : null;
        nearableDevice.identifier = nearable.identifier != null ? DeviceId.fromString(nearable.identifier) : null;
        DeviceInfo.DeviceSettings settings = new DeviceInfo.DeviceSettings();
        if(nearable.settings != null){
            nearableDevice.hardwareRevision = nearable.settings.hardware;
            // Each call needs settingsMap to hold a writer for the property, since get returns
            // null otherwise and the call throws; the writer stores the value into settings.
            SettingsBinder.settingsMap.get(Property.NEARABLE_BROADCASTING_SCHEME).write(settings, nearable.settings.broadcastingScheme);
            SettingsBinder.settingsMap.get(Property.NEARABLE_INTERVAL).write(settings, nearable.settings.interval);
            SettingsBinder.settingsMap.get(Property.NEARABLE_TX_POWER).write(settings, nearable.settings.power);
            // The boolean becomes one of two ConditionalBroadcasting values, and toNearable maps
            // these two back.
            ConditionalBroadcasting motionOnly = nearable.settings.motionOnlyEnabled ? ConditionalBroadcasting.MOTION_ONLY : ConditionalBroadcasting.OFF;
            SettingsBinder.settingsMap.get(Property.CONDITIONAL_BROADCASTING).write(settings, motionOnly);
            SettingsBinder.settingsMap.get(Property.NEARABLE_EDDYSTONE_URL).write(settings, nearable.settings.eddystoneUrl);
            SettingsBinder.settingsMap.get(Property.NEARABLE_TX_POWER).write(settings, nearable.settings.power);
            SettingsBinder.settingsMap.get(Property.NEARABLE_INTERVAL).write(settings, nearable.settings.interval);
        }
        // Written whether or not nearable.settings exists.
        SettingsBinder.settingsMap.get(Property.NEARABLE_MAJOR).write(settings, nearable.major);
        SettingsBinder.settingsMap.get(Property.NEARABLE_MINOR).write(settings, nearable.minor);
        SettingsBinder.settingsMap.get(Property.NEARABLE_UUID).write(settings, nearable.uuid);
        nearableDevice.status = new DeviceInfo.StatusReport();
        // The voltage is narrowed to float; with no battery level the field stays null.
        nearableDevice.status.batteryVoltage = nearable.batteryLevel != null ? (float) nearable.batteryLevel.voltage : null;
        nearableDevice.status.firmwareVersion = nearable.settings != null ? nearable.settings.firmware : null;
        nearableDevice.settings = settings;
        // Must run after the assignment above, since it reads nearableDevice.settings.
        clearEmptyLists(nearableDevice);
        return nearableDevice;
    }

    public static Nearable toNearable(DeviceInfo nearableDevice) {
        Nearable nearable = new Nearable();
        // The name comes only from the shadow; the identifier becomes a hex string and the color
        // is parsed from its string form.
        nearable.name = nearableDevice.shadow != null ? nearableDevice.shadow.name : null;
        nearable.identifier = nearableDevice.identifier != null ? nearableDevice.identifier.toHexString() : null;
        nearable.color = nearableDevice.color != null ? BeaconColor.fromString(nearableDevice.color) : null;
        // Always created, so callers get a non-null NearableInfoSettings even when the device has
        // no settings.
        nearable.settings = new NearableInfoSettings();
        if (nearableDevice.settings != null) {
            if (nearableDevice.settings.advertisers != null) {
                if (nearableDevice.settings.advertisers.nearable != null
                    && !nearableDevice.settings.advertisers.nearable.isEmpty()) {
                    // Only the first nearable advertiser is used and further entries are ignored;
                    // an empty or null list leaves these fields at their defaults.
                    nearable.settings.broadcastingScheme = nearableDevice.settings.advertisers.nearable.get(0).broadcastingScheme;
                    nearable.settings.power = nearableDevice.settings.advertisers.nearable.get(0).power;
                    nearable.settings.interval = nearableDevice.settings.advertisers.nearable.get(0).interval;
                    nearable.minor = nearableDevice.settings.advertisers.nearable.get(0).minor;
                    nearable.major = nearableDevice.settings.advertisers.nearable.get(0).major;
                    nearable.uuid = nearableDevice.settings.advertisers.nearable.get(0).uuid;
                    nearable.settings.eddystoneUrl = nearableDevice.settings.advertisers.nearable.get(0).eddystoneUrl;
                }
            }
            if (nearableDevice.settings.generalSettings != null
                && nearableDevice.settings.generalSettings.conditionalBroadcasting != null) {
                ConditionalBroadcasting motionOnly = nearableDevice.settings.generalSettings.conditionalBroadcasting;
                // Any value other than these two leaves motionOnlyEnabled at its default.
                switch (motionOnly) {
                    case MOTION_ONLY:
                        nearable.settings.motionOnlyEnabled = true;
                        break;
                    case OFF:
                        nearable.settings.motionOnlyEnabled = false;
                }
            }
        }
        // Copied even when settings is null; firmware is null without a status report.
        nearable.settings.hardware = nearableDevice.hardwareRevision;
        nearable.settings.firmware = nearableDevice.status != null ? nearableDevice.status.firmwareVersion : null;
        return nearable;
    }
}
