/*
 * Plain data holders that Gson fills from a device description in JSON, each field bound to its
 * JSON key by @SerializedName rather than by its Java name. DeviceInfo is the root and holds the
 * identifier, hardware descriptors, a status report, a shadow and two DeviceSettings trees,
 * settings and pendingSettings. Each DeviceSettings splits into general settings and per-protocol
 * advertiser lists, whose entries share the BaseAdvertiser fields and add their own. No class
 * holds logic, and boxed types let a key missing from the JSON leave its field null instead of a
 * primitive default.
 */
package com.estimote.sdk.beacon;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.connection.internal.properties.BeaconType;
import com.estimote.sdk.nfc.RecordType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    @SerializedName("identifier")
    public DeviceId identifier;

    @SerializedName("hardware_type")
    public String hardwareType;

    @SerializedName("hardware_revision")
    public String hardwareRevision;

    @SerializedName("hardware_footprint")
    public String hardwareFootprint;

    @SerializedName("form_factor")
    public String formFactor;

    @SerializedName("color")
    public String color;

    /**
     * Filled from the key "status_report", so the Java name and the JSON name differ; changing the
     * annotation string, not the field name, is what stops the field being filled.
     */
    @SerializedName("status_report")
    public StatusReport status;

    @SerializedName("shadow")
    public Shadow shadow;

    @SerializedName("settings")
    public DeviceSettings settings;

    /**
     * Has the same DeviceSettings shape as settings, so a field added under DeviceSettings shows
     * up in both trees.
     */
    @SerializedName("pending_settings")
    public DeviceSettings pendingSettings;

    /**
     * One entry of the general settings' NFC list; type is read into the RecordType enum, and Gson
     * leaves it null for a JSON value that matches no constant.
     */
    public static class NfcRecord {
        @SerializedName("type")
        public RecordType type;

        @SerializedName("data")
        public String data;

        @SerializedName("extra")
        public String extra;
    }

    public static class DeviceSettings {
        @SerializedName("general")
        public GeneralSettings generalSettings;

        @SerializedName("advertisers")
        public AdvertiserSettings advertisers;
    }

    /**
     * Each advertiser kind is a list, so a device may report several entries of one kind; a
     * missing key leaves that list null rather than empty.
     */
    public static class AdvertiserSettings {
        @SerializedName("ibeacon")
        public List<IBeaconAdvertiser> iBeacon;

        @SerializedName("eddystone_uid")
        public List<EddystoneUidAdvertiser> eddystoneUid;

        @SerializedName("eddystone_url")
        public List<EddystoneUrlAdvertiser> eddystoneUrl;

        @SerializedName("eddystone_eid")
        public List<EddystoneEidAdvertiser> eddystoneEid;

        @SerializedName("nearable")
        public List<NearableAdvertiser> nearable;

        /**
         * These three lists hold plain BaseAdvertiser entries, so only enabled, power, interval,
         * index and name are read for them and Gson ignores any other key inside the entry.
         */
        @SerializedName("estimote_telemetry")
        public List<BaseAdvertiser> estimoteTelemetry;

        @SerializedName("estimote_location")
        public List<BaseAdvertiser> estimoteLocation;

        @SerializedName("eddystone_telemetry")
        public List<BaseAdvertiser> eddystoneTelemetry;

        @SerializedName("generic")
        public List<GenericAdvertiser> generic;

        @SerializedName("connectivity")
        public List<ConnectivitySettings> connectivity;
    }

    /**
     * Every option is boxed, so null means the key was absent, distinct from false or zero;
     * unboxing a null here throws NullPointerException.
     */
    public static class GeneralSettings {
        @SerializedName("dark_to_sleep_enabled")
        public Boolean darkToSleepEnabled;

        @SerializedName("dark_to_sleep_threshold")
        public Float darkToSleepThreshold;

        /**
         * The key "motion_detection_enabled" fills motionDetection, which lacks the Enabled suffix
         * its sibling fields carry.
         */
        @SerializedName("motion_detection_enabled")
        public Boolean motionDetection;

        @SerializedName("temperature_offset")
        public Float temperatureOffset;

        @SerializedName("conditional_broadcasting")
        public ConditionalBroadcasting conditionalBroadcasting;

        @SerializedName("flip_to_sleep_enabled")
        public Boolean flipToSleepEnabled;

        @SerializedName("motion_only_enabled")
        public Boolean motionOnlyEnabled;

        @SerializedName("smart_power_mode_enabled")
        public Boolean smartPowerModeEnabled;

        @SerializedName("eddystone_configuration_service_enabled")
        public Boolean eddystoneConfigurationServiceEnabled;

        @SerializedName("nfc_records")
        public List<NfcRecord> nfcRecords;
    }

    public static class ConnectivitySettings extends BaseAdvertiser {
        @SerializedName("shake_to_connect_enabled")
        public Boolean shakeToConnectEnabled;

        @SerializedName("near_to_connect_enabled")
        public Boolean nearToConnectEnabled;
    }

    public static class GenericAdvertiser extends BaseAdvertiser {
        @SerializedName("payload")
        public String payload;
    }

    public static class EddystoneUrlAdvertiser extends BaseAdvertiser {
        @SerializedName("url")
        public String url;
    }

    public static class EddystoneEidAdvertiser extends BaseAdvertiser {
        @SerializedName("interval_scaler")
        public Integer intervalScaler;

        @SerializedName("identity_key")
        public String identityKey;
    }

    /**
     * The keys namespace_id and instance_id fill the shorter fields namespace and instance, both
     * kept as strings.
     */
    public static class EddystoneUidAdvertiser extends BaseAdvertiser {
        @SerializedName("namespace_id")
        public String namespace;

        @SerializedName("instance_id")
        public String instance;
    }

    /**
     * Carries uuid, major and minor like IBeaconAdvertiser, and adds broadcastingScheme as a
     * BeaconType enum plus an eddystoneUrl string.
     */
    public static class NearableAdvertiser extends BaseAdvertiser {
        @SerializedName("uuid")
        public UUID uuid;

        @SerializedName("major")
        public Integer major;

        @SerializedName("minor")
        public Integer minor;

        @SerializedName("broadcasting_scheme")
        public BeaconType broadcastingScheme;

        @SerializedName("eddystone_url")
        public String eddystoneUrl;
    }

    /**
     * uuid is typed java.util.UUID, so Gson must convert the JSON string in standard UUID text
     * form; nonStrictMode is filled from "non_strict_mode_enabled".
     */
    public static class IBeaconAdvertiser extends BaseAdvertiser {
        @SerializedName("uuid")
        public UUID uuid;

        @SerializedName("major")
        public Integer major;

        @SerializedName("minor")
        public Integer minor;

        @SerializedName("security")
        public SecuritySettings security;

        @SerializedName("non_strict_mode_enabled")
        public Boolean nonStrictMode;
    }

    /**
     * Gson also fills inherited fields, so every subtype entry reads these five keys from the same
     * JSON object as its own keys.
     */
    public static class BaseAdvertiser {
        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("power")
        public Integer power;

        @SerializedName("interval")
        public Integer interval;

        @SerializedName("index")
        public Integer index;

        @SerializedName("name")
        public String name;
    }

    public static class SecuritySettings {
        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("interval_scaler")
        public Integer intervalScaler;
    }

    /**
     * lastSynced is a java.util.Date, so how its text is parsed depends on the date settings of
     * the Gson instance used.
     */
    public static class StatusReport {
        @SerializedName("clock_offset")
        public Integer clockOffset;

        @SerializedName("battery_voltage")
        public Float batteryVoltage;

        @SerializedName("battery_percentage")
        public Float batteryPercentage;

        @SerializedName("firmware_version")
        public String firmwareVersion;

        @SerializedName("last_synced")
        public Date lastSynced;

        @SerializedName("estimated_battery_lifetime")
        public Integer estimatedBatteryLifetime;
    }

    public static class Shadow {
        @SerializedName("id")
        public Integer id;

        @SerializedName("name")
        public String name;

        @SerializedName("indoor_location")
        public IndoorLocation indoorLocation;

        @SerializedName("tags")
        public List<String> tags;

        @SerializedName("location")
        public Address2 location;
    }

    public static class IndoorLocation {
        /**
         * The JSON key "identifier" fills the field id.
         */
        @SerializedName("identifier")
        public String id;

        @SerializedName("name")
        public String name;
    }

    /**
     * latitude, longitude and accuracy are Double and stay null when absent; all other address
     * parts, including zipcode and streetNumber, are strings.
     */
    public static class Address2 {
        @SerializedName("location_id")
        public Integer locationId;

        @SerializedName("city")
        public String city;

        @SerializedName("state")
        public String state;

        @SerializedName("state_code")
        public String stateCode;

        @SerializedName("country")
        public String country;

        @SerializedName("zipcode")
        public String zipcode;

        @SerializedName("street_name")
        public String streetName;

        @SerializedName("street_number")
        public String streetNumber;

        @SerializedName("latitude")
        public Double latitude;

        @SerializedName("longitude")
        public Double longitude;

        @SerializedName("timezone")
        public String timezone;

        @SerializedName("accuracy")
        public Double accuracy;
    }

}
