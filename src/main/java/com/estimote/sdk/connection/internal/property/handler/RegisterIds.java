/*
 * Defines the numeric register ids that name device settings, readings and commands, each wrapped
 * in a PropertyId over a short. Single-byte ids cover version info, device settings, GPIO and NFC.
 * Most two-byte ids put the group in the high byte and the field in the low byte; for example,
 * EDDYSTONE_UID_ADVERTISING_INTERVAL is 0x1003. No two constants here share a value, so each id
 * maps to exactly one constant, and any new constant needs a value that is not already taken.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.connection.internal.protocol.PropertyId;

/**
 * Package-private holder of constants only, with no instance state and no methods.
 */
class RegisterIds {

    /**
     * The lowest id is 0x00, and the version and commit-hash registers follow it at 0x01 to 0x05.
     */
    public static final PropertyId<Short> FEATURE_SET = new PropertyId<>((short) 0x00);

    public static final PropertyId<Short> BOOTLOADER_VERSION = new PropertyId<>((short) 0x01);
    public static final PropertyId<Short> APPLICATION_VERSION = new PropertyId<>((short) 0x02);

    public static final PropertyId<Short> HARDWARE_VERSION = new PropertyId<>((short) 0x03);

    public static final PropertyId<Short> BOOTLOADER_GIT_COMMIT_HASH = new PropertyId<>((short) 0x04);
    public static final PropertyId<Short> APPLICATION_GIT_COMMIT_HASH = new PropertyId<>((short) 0x05);
    /**
     * Settings start here at 0x80, and the ids run in declaration order up to 0x83 before jumping.
     */
    public static final PropertyId<Short> ESTIMOTE_TX_POWER = new PropertyId<>((short) 0x80);
    public static final PropertyId<Short> ESTIMOTE_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x81);
    public static final PropertyId<Short> TEMPERATURE_OFFSET = new PropertyId<>((short) 0x82);
    public static final PropertyId<Short> FLIP_TO_SLEEP_ENABLE = new PropertyId<>((short) 0x83);
    /**
     * Declared out of numeric order: 0x95 sits between 0x83 and 0x84, so source order does not
     * follow id order.
     */
    public static final PropertyId<Short> MOTION_ONLY_ADVERTISING = new PropertyId<>((short) 0x95);
    public static final PropertyId<Short> SMART_POWER_MODE_ENABLE = new PropertyId<>((short) 0x84);


    /**
     * The two battery readings are far apart numerically, with voltage at 0x85 and percentage at
     * 0x99.
     */
    public static final PropertyId<Short> BATTERY_VOLTAGE_VALUE = new PropertyId<>((short) 0x85);
    public static final PropertyId<Short> BATTERY_PERCENTAGE_VALUE = new PropertyId<>((short) 0x99);

    public static final PropertyId<Short> TEMPERATURE_VALUE = new PropertyId<>((short) 0x86);
    public static final PropertyId<Short> AMBIENT_LIGHT_VALUE = new PropertyId<>((short) 0x87);
    /**
     * The enable flag and its threshold are adjacent, at 0x88 and 0x89.
     */
    public static final PropertyId<Short> DARK_TO_SLEEP_ENABLE = new PropertyId<>((short) 0x88);
    public static final PropertyId<Short> DARK_TO_SLEEP_THRESHOLD = new PropertyId<>((short) 0x89);


    /**
     * Motion registers take 0x8A and 0x8B; nothing in this class uses 0x8C to 0x8E.
     */
    public static final PropertyId<Short> MOTION_DETECTION_ENABLE = new PropertyId<>((short) 0x8A);
    public static final PropertyId<Short> MOTION_STATE = new PropertyId<>((short) 0x8B);


    /**
     * Pressure sits at 0x9C, which is above the later-declared 0x9A and 0x9B.
     */
    public static final PropertyId<Short> PRESSURE_VALUE = new PropertyId<>((short) 0x9C);


    /**
     * Time and log registers use 0x8F, 0x90, 0x93 and 0x94; 0x91 and 0x92 belong to the
     * scheduled-advertising pair declared further down.
     */
    public static final PropertyId<Short> UPTIME_IN_SECONDS = new PropertyId<>((short) 0x8F);
    public static final PropertyId<Short> UTC_TIME_IN_SECONDS = new PropertyId<>((short) 0x90);
    public static final PropertyId<Short> ESTILOG_EVENT = new PropertyId<>((short) 0x93);
    public static final PropertyId<Short> ESTILOG_EVENT_COUNT = new PropertyId<>((short) 0x94);

    /**
     * The four per-pin config registers take 0xB0 to 0xB3, so the pin number equals the low
     * nibble. Port data and interrupt enable skip ahead to 0xB8 and 0xB9.
     */
    public static final PropertyId<Short> ESTIGPIO_NUMBER_0_CONFIG = new PropertyId<>((short) 0xB0);
    public static final PropertyId<Short> ESTIGPIO_NUMBER_1_CONFIG = new PropertyId<>((short) 0xB1);
    public static final PropertyId<Short> ESTIGPIO_NUMBER_2_CONFIG = new PropertyId<>((short) 0xB2);
    public static final PropertyId<Short> ESTIGPIO_NUMBER_3_CONFIG = new PropertyId<>((short) 0xB3);
    public static final PropertyId<Short> ESTIGPIO_PORT_DATA = new PropertyId<>((short) 0xB8);
    public static final PropertyId<Short> ESTIGPIO_INTERRUPT_ENABLE = new PropertyId<>((short) 0xB9);


    public static final PropertyId<Short> SCHEDULED_ADVERTISING_ENABLE = new PropertyId<>((short) 0x91);
    public static final PropertyId<Short> SCHEDULED_ADVERTISING_PERIOD = new PropertyId<>((short) 0x92);
    /**
     * Generic advertiser ids put the instance in the high byte as instance plus one and the field
     * in the low byte: enable is 0, TX power 1, interval 2 and data 3. Instance 2 advertising data
     * is therefore 0x0300 + 0x03 = 0x0303.
     */
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ENABLE = new PropertyId<>((short) 0x0100);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_TX_POWER = new PropertyId<>((short) 0x0101);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0102);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA = new PropertyId<>((short) 0x0103);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ENABLE = new PropertyId<>((short) 0x0200);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_TX_POWER = new PropertyId<>((short) 0x0201);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0202);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA = new PropertyId<>((short) 0x0203);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ENABLE = new PropertyId<>((short) 0x0300);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_TX_POWER = new PropertyId<>((short) 0x0301);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0302);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA = new PropertyId<>((short) 0x0303);
    /**
     * The 0x10xx block holds the EDDYSTONE_* registers. The per-frame TX power ids sit apart at
     * 0x1010 to 0x1013, in the order UID, URL, TLM, EID, rather than beside each frame's other
     * fields.
     */
    public static final PropertyId<Short> EDDYSTONE_MAC = new PropertyId<>((short) 0x1000);
    public static final PropertyId<Short> EDDYSTONE_TX_POWER = new PropertyId<>((short) 0x1001);
    public static final PropertyId<Short> EDDYSTONE_UID_ENABLE = new PropertyId<>((short) 0x1002);
    public static final PropertyId<Short> EDDYSTONE_UID_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x1003);
    public static final PropertyId<Short> EDDYSTONE_UID_NAMESPACE_ID = new PropertyId<>((short) 0x1004);
    public static final PropertyId<Short> EDDYSTONE_UID_INSTANCE_ID = new PropertyId<>((short) 0x1005);
    /**
     * Declared between 0x1005 and 0x1006 but valued 0x1010, the first id of the per-frame TX power
     * block.
     */
    public static final PropertyId<Short> EDDYSTONE_UID_TX_POWER = new PropertyId<>((short) 0x1010);
    public static final PropertyId<Short> EDDYSTONE_URL_ENABLE = new PropertyId<>((short) 0x1006);
    public static final PropertyId<Short> EDDYSTONE_URL_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x1007);
    public static final PropertyId<Short> EDDYSTONE_URL_DATA = new PropertyId<>((short) 0x1008);
    public static final PropertyId<Short> EDDYSTONE_URL_TX_POWER = new PropertyId<>((short) 0x1011);
    public static final PropertyId<Short> EDDYSTONE_TLM_ENABLE = new PropertyId<>((short) 0x1009);
    public static final PropertyId<Short> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x100A);
    public static final PropertyId<Short> EDDYSTONE_TLM_TX_POWER = new PropertyId<>((short) 0x1012);
    public static final PropertyId<Short> EDDYSTONE_EID_ENABLE = new PropertyId<>((short) 0x100B);
    public static final PropertyId<Short> EDDYSTONE_EID_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x100C);
    public static final PropertyId<Short> EDDYSTONE_EID_IDENTITY_KEY = new PropertyId<>((short) 0x100D);
    public static final PropertyId<Short> EDDYSTONE_EID_ROTATION_PERIOD_SCALER = new PropertyId<>((short) 0x100E);
    public static final PropertyId<Short> EDDYSTONE_EID_TX_POWER = new PropertyId<>((short) 0x1013);
    /**
     * The 0x20xx block holds the IBEACON_* registers: 0x2000 to 0x2007 run consecutively, then
     * 0x200F to 0x2011 hold the secure and motion UUID switches.
     */
    public static final PropertyId<Short> IBEACON_MAC = new PropertyId<>((short) 0x2000);
    public static final PropertyId<Short> IBEACON_TX_POWER = new PropertyId<>((short) 0x2001);
    public static final PropertyId<Short> IBEACON_ENABLE = new PropertyId<>((short) 0x2002);
    public static final PropertyId<Short> IBEACON_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x2003);
    public static final PropertyId<Short> IBEACON_UUID = new PropertyId<>((short) 0x2004);
    public static final PropertyId<Short> IBEACON_MOTION_UUID = new PropertyId<>((short) 0x2005);
    public static final PropertyId<Short> IBEACON_MAJOR = new PropertyId<>((short) 0x2006);
    public static final PropertyId<Short> IBEACON_MINOR = new PropertyId<>((short) 0x2007);
    public static final PropertyId<Short> IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER = new PropertyId<>((short) 0x200F);
    public static final PropertyId<Short> IBEACON_SECURE_UUID_ENABLE = new PropertyId<>((short) 0x2010);
    public static final PropertyId<Short> IBEACON_MOTION_UUID_ENABLE = new PropertyId<>((short) 0x2011);
    /**
     * INDOOR_* and TELEMETRY_* share the 0x30xx range, split at low-byte offsets 0x00 and 0x10.
     * Each uses the same order: MAC, TX power, enable, interval.
     */
    public static final PropertyId<Short> INDOOR_MAC = new PropertyId<>((short) 0x3000);
    public static final PropertyId<Short> INDOOR_TX_POWER = new PropertyId<>((short) 0x3001);
    public static final PropertyId<Short> INDOOR_EN = new PropertyId<>((short) 0x3002);
    public static final PropertyId<Short> INDOOR_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x3003);
    public static final PropertyId<Short> TELEMETRY_MAC = new PropertyId<>((short) 0x3010);
    public static final PropertyId<Short> TELEMETRY_TX_POWER = new PropertyId<>((short) 0x3011);
    public static final PropertyId<Short> TELEMETRY_EN = new PropertyId<>((short) 0x3012);
    public static final PropertyId<Short> TELEMETRY_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x3013);
    /**
     * The 0x80xx ids exceed Short.MAX_VALUE, so the cast wraps them: (short) 0x8000 is -32768 and
     * (short) 0x8005 is -32763. The 16 bits are unchanged, but widening one to int keeps the
     * negative value unless it is masked with 0xFFFF.
     */
    public static final PropertyId<Short> REMOTE_CHECKS_CURRENT_AUTH_LEVEL = new PropertyId<>((short) 0x8000);
    public static final PropertyId<Short> REMOTE_SENDS_AUTH_LEVEL_REQUEST = new PropertyId<>((short) 0x8001);
    public static final PropertyId<Short> REMOTE_GETS_LOCAL_CHALLENGE = new PropertyId<>((short) 0x8002);
    public static final PropertyId<Short> REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE = new PropertyId<>((short) 0x8003);
    public static final PropertyId<Short> REMOTE_SENDS_REM_CHALLENGE = new PropertyId<>((short) 0x8004);
    public static final PropertyId<Short> REMOTE_GETS_REM_CHALLENGE_RESPONSE = new PropertyId<>((short) 0x8005);
    /**
     * Placed after the 0x80xx block but numbered 0x1020 to 0x1022, which is inside the EDDYSTONE_*
     * range.
     */
    public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_ENABLE = new PropertyId<>((short) 0x1020);
    public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE = new PropertyId<>((short) 0x1021);
    public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG = new PropertyId<>((short) 0x1022);



    /**
     * The four NFC record slots take consecutive ids, so record n is at 0xBF + n; for example,
     * record 1 is 0xC0.
     */
    public static final PropertyId<Short> NFC_DATA_RECORD_1 = new PropertyId<>((short) 0xC0);
    public static final PropertyId<Short> NFC_DATA_RECORD_2 = new PropertyId<>((short) 0xC1);
    public static final PropertyId<Short> NFC_DATA_RECORD_3 = new PropertyId<>((short) 0xC2);
    public static final PropertyId<Short> NFC_DATA_RECORD_4 = new PropertyId<>((short) 0xC3);



    /**
     * 0x9A and 0x9B fill part of the gap between the battery percentage id 0x99 and the pressure
     * id 0x9C.
     */
    public static final PropertyId<Short> SHAKE_TO_CONFIGURE_ENABLE = new PropertyId<>((short) 0x9A);
    public static final PropertyId<Short> AUTOCONNECT_ENABLE = new PropertyId<>((short) 0x9B);
}
