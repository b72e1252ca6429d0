/*
 * Builds, in a static block run at class load, the table of property descriptors that maps each
 * setting key to a device register id, a value converter and a Version2 passed to availableFrom.
 * Most entries are plain register bindings, but two supply custom handlers. Conditional
 * broadcasting spans the flip-to-sleep and motion-only registers through the FlipToSleep classes.
 * NFC data spreads one NDEF message over four records of up to 64 bytes. The list is the only
 * state and is filled only in that block.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.ValueConverters;
import com.estimote.sdk.connection.internal.protocol.Property;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.PropertyReader;
import com.estimote.sdk.connection.internal.protocol.PropertyWriter;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.nfc.EstimoteNdefMessage;
import com.estimote.sdk.nfc.records.NdefMessageCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no instance state; all behaviour comes from the static list and the handlers stored in its
 * entries.
 */
public class PropertyDescriptors {

  /**
   * The raw List<Property> type lets descriptors of different value types sit side by side, and
   * the list is public and mutable. Entries appear in the order added below. The same register can
   * appear under more than one key, as the flip-to-sleep and motion-only registers do.
   */
  public static final List<Property> propertyDescriptorList = new ArrayList<>();

  static {
    // Two classes share the name Property. The imported protocol Property is the descriptor being
    // built, while the fully qualified connection.internal Property names the setting key. Each
    // plain entry chains builder(key), propertyId, converter and availableFrom before build, and
    // the version-info entries here share VERSION_CONVERTER or STRING_CONVERTER.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.BOOTLOADER_VERSION)
            .propertyId(RegisterIds.BOOTLOADER_VERSION)
            .converter(ValueConverters.VERSION_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.APPLICATION_VERSION)
            .propertyId(RegisterIds.APPLICATION_VERSION)
            .converter(ValueConverters.VERSION_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.HARDWARE_VERSION)
            .propertyId(RegisterIds.HARDWARE_VERSION)
            .converter(ValueConverters.STRING_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.BOOTLOADER_GIT_COMMIT_HASH)
            .propertyId(RegisterIds.BOOTLOADER_GIT_COMMIT_HASH)
            .converter(ValueConverters.STRING_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.APPLICATION_GIT_COMMIT_HASH)
            .propertyId(RegisterIds.APPLICATION_GIT_COMMIT_HASH)
            .converter(ValueConverters.STRING_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );
    // The connectivity keys bind to registers prefixed ESTIMOTE rather than CONNECTIVITY; the
    // register id, not the key name, decides which register is read or written.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.CONNECTIVITY_TX_POWER)
            .propertyId(RegisterIds.ESTIMOTE_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.CONNECTIVITY_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.ESTIMOTE_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    // Scheduled advertising is split into an enable flag and a period, each in its own register,
    // so turning it on and setting its period are separate writes.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.SCHEDULED_ADVERTISING_ENABLE)
            .propertyId(RegisterIds.SCHEDULED_ADVERTISING_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.SCHEDULED_ADVERTISING_PERIOD)
            .propertyId(RegisterIds.SCHEDULED_ADVERTISING_PERIOD)
            .converter(ValueConverters.SCHEDULED_ADVERTISING_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.TEMPERATURE_OFFSET)
            .propertyId(RegisterIds.TEMPERATURE_OFFSET)
            .converter(ValueConverters.TEMPERATURE_OFFSET)
            .availableFrom(new Version2(2, 2))
            .build()
    );

    // This entry has no propertyId and no converter. Reads and writes go through FlipToSleepReader
    // and FlipToSleepWriter, which use the flip-to-sleep register and, when the motion-only
    // setting is available, the motion-only register. They combine the two into FLIP_TO_SLEEP,
    // MOTION_ONLY or OFF.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.CONDITIONAL_BROADCASTING)
            .customWriteHandler(new FlipToSleepWriter())
            .customReadHandler(new FlipToSleepReader())
            .availableFrom(new Version2(2, 2))
            .build()
    );
    // Exposes the same flip-to-sleep register as a plain boolean, so writing this key changes what
    // the conditional-broadcasting entry reads back, without touching the motion-only register.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.FLIP_TO_SLEEP_ENABLE)
            .propertyId(RegisterIds.FLIP_TO_SLEEP_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );
    // The FlipToSleep handlers call isSettingAvailable with this key before touching the
    // motion-only register. Whatever the connection answers for it therefore decides whether
    // conditional broadcasting can report or set MOTION_ONLY. Its Version2(4, 4) is later than the
    // Version2(2, 2) of the conditional-broadcasting entry.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.MOTION_ONLY_ADVERTISING_ENABLE)
            .propertyId(RegisterIds.MOTION_ONLY_ADVERTISING)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 4))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.SMART_POWER_MODE_ENABLE)
            .propertyId(RegisterIds.SMART_POWER_MODE_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );

    // Battery and temperature readings use CharacteristicConverters instead of ValueConverters,
    // the same family as the Eddystone namespace, instance and URL entries below.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.BATTERY_VOLTAGE_VALUE)
            .propertyId(RegisterIds.BATTERY_VOLTAGE_VALUE)
            .converter(CharacteristicConverters.BATTERY_VOLTAGE_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.BATTERY_PERCENTAGE_VALUE)
            .propertyId(RegisterIds.BATTERY_PERCENTAGE_VALUE)
            .converter(CharacteristicConverters.BATTERY_PERCENTAGE_CONVERTER)
            .availableFrom(new Version2(4, 5))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.TEMPERATURE_VALUE)
            .propertyId(RegisterIds.TEMPERATURE_VALUE)
            .converter(CharacteristicConverters.TEMPERATURE)
            .availableFrom(new Version2(1, 9))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.AMBIENT_LIGHT_VALUE)
            .propertyId(RegisterIds.AMBIENT_LIGHT_VALUE)
            .converter(ValueConverters.AMBIENT_LIGHT)
            .availableFrom(new Version2(4, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.DARK_TO_SLEEP_ENABLE)
            .propertyId(RegisterIds.DARK_TO_SLEEP_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.DARK_TO_SLEEP_THRESHOLD)
            .propertyId(RegisterIds.DARK_TO_SLEEP_THRESHOLD)
            .converter(ValueConverters.AMBIENT_LIGHT_THRESHOLD)
            .availableFrom(new Version2(4, 1))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.MOTION_DETECTION_ENABLE)
            .propertyId(RegisterIds.MOTION_DETECTION_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(2, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.MOTION_STATE)
            .propertyId(RegisterIds.MOTION_STATE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(2, 1))
            .build()
    );
    // Uptime is read through UINT16_CONVERTER, the same converter object used for iBeacon major
    // and minor, so changing it affects all three.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.UPTIME_IN_SECONDS)
            .propertyId(RegisterIds.UPTIME_IN_SECONDS)
            .converter(ValueConverters.UINT16_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    // The key is UTC_TIME but the register is UTC_TIME_IN_SECONDS; any conversion between the two
    // is left to UTC_TIME_CONVERTER.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.UTC_TIME)
            .propertyId(RegisterIds.UTC_TIME_IN_SECONDS)
            .converter(ValueConverters.UTC_TIME_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );

    // The four GPIO pin configs, 0 to 3, share GPIO_CONFIG and differ only in key and register, so
    // adding a pin means one more entry of the same shape.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GPIO_NUMBER_0_CONFIG)
            .propertyId(RegisterIds.ESTIGPIO_NUMBER_0_CONFIG)
            .converter(ValueConverters.GPIO_CONFIG)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GPIO_NUMBER_1_CONFIG)
            .propertyId(RegisterIds.ESTIGPIO_NUMBER_1_CONFIG)
            .converter(ValueConverters.GPIO_CONFIG)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GPIO_NUMBER_2_CONFIG)
            .propertyId(RegisterIds.ESTIGPIO_NUMBER_2_CONFIG)
            .converter(ValueConverters.GPIO_CONFIG)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GPIO_NUMBER_3_CONFIG)
            .propertyId(RegisterIds.ESTIGPIO_NUMBER_3_CONFIG)
            .converter(ValueConverters.GPIO_CONFIG)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    // Port data and interrupt enable are single registers passed as bytes through BYTE_CONVERTER,
    // not split into per-pin entries like the configs above.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GPIO_PORT_DATA)
            .propertyId(RegisterIds.ESTIGPIO_PORT_DATA)
            .converter(ValueConverters.BYTE_CONVERTER)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GPIO_INTERRUPT_ENABLE)
            .propertyId(RegisterIds.ESTIGPIO_INTERRUPT_ENABLE)
            .converter(ValueConverters.BYTE_CONVERTER)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    // Generic advertiser instances 0, 1 and 2 each get four entries in the same order: enable, tx
    // power, advertising interval and data, all with Version2(4, 1).
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_0_ENABLE)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_0_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA)
            .converter(ValueConverters.DATA_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_1_ENABLE)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_1_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA)
            .converter(ValueConverters.DATA_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_2_ENABLE)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_2_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA)
            .propertyId(RegisterIds.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA)
            .converter(ValueConverters.DATA_CONVERTER)
            .availableFrom(new Version2(4, 1))
            .build()
    );

    // Eddystone entries start with a MAC, then the UID, URL, TLM and EID frames follow. Each frame
    // has its own enable, interval and tx power registers.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_MAC)
            .propertyId(RegisterIds.EDDYSTONE_MAC)
            .converter(ValueConverters.MAC_ADDRESS_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_UID_ENABLE)
            .propertyId(RegisterIds.EDDYSTONE_UID_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_UID_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.EDDYSTONE_UID_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    // Every Eddystone tx power entry carries Version2(4, 4), while the other UID, URL and TLM
    // entries carry Version2(3, 1).
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_UID_TX_POWER)
            .propertyId(RegisterIds.EDDYSTONE_UID_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 4))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_UID_NAMESPACE_ID)
            .propertyId(RegisterIds.EDDYSTONE_UID_NAMESPACE_ID)
            .converter(CharacteristicConverters.EDDYSTONE_NAMESPACE)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_UID_INSTANCE_ID)
            .propertyId(RegisterIds.EDDYSTONE_UID_INSTANCE_ID)
            .converter(CharacteristicConverters.EDDYSTONE_INSTANCE)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_URL_ENABLE)
            .propertyId(RegisterIds.EDDYSTONE_URL_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_URL_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.EDDYSTONE_URL_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_URL_TX_POWER)
            .propertyId(RegisterIds.EDDYSTONE_URL_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 4))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_URL_DATA)
            .propertyId(RegisterIds.EDDYSTONE_URL_DATA)
            .converter(CharacteristicConverters.EDDYSTONE_URL)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_TLM_ENABLE)
            .propertyId(RegisterIds.EDDYSTONE_TLM_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(3, 1))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_TLM_TX_POWER)
            .propertyId(RegisterIds.EDDYSTONE_TLM_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 4))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_EID_ENABLE)
            .propertyId(RegisterIds.EDDYSTONE_EID_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_EID_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.EDDYSTONE_EID_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    // The identity key uses its own IDENTITY_KEY_CONVERTER. The rotation period scaler that
    // follows shares ROTATION_PERIOD with the iBeacon secure UUID scaler.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_EID_IDENTITY_KEY)
            .propertyId(RegisterIds.EDDYSTONE_EID_IDENTITY_KEY)
            .converter(ValueConverters.IDENTITY_KEY_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_EID_ROTATION_PERIOD_SCALER)
            .propertyId(RegisterIds.EDDYSTONE_EID_ROTATION_PERIOD_SCALER)
            .converter(ValueConverters.ROTATION_PERIOD)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_EID_TX_POWER)
            .propertyId(RegisterIds.EDDYSTONE_EID_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 4))
            .build()
    );

    // In the iBeacon entries, the UUID and motion UUID share UUID_CONVERTER, and major and minor
    // share UINT16_CONVERTER.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_MAC)
            .propertyId(RegisterIds.IBEACON_MAC)
            .converter(ValueConverters.MAC_ADDRESS_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_TX_POWER)
            .propertyId(RegisterIds.IBEACON_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_ENABLE)
            .propertyId(RegisterIds.IBEACON_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.IBEACON_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_UUID)
            .propertyId(RegisterIds.IBEACON_UUID)
            .converter(ValueConverters.UUID_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_MOTION_UUID)
            .propertyId(RegisterIds.IBEACON_MOTION_UUID)
            .converter(ValueConverters.UUID_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_MAJOR)
            .propertyId(RegisterIds.IBEACON_MAJOR)
            .converter(ValueConverters.UINT16_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_MINOR)
            .propertyId(RegisterIds.IBEACON_MINOR)
            .converter(ValueConverters.UINT16_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_SECURE_UUID_ENABLE)
            .propertyId(RegisterIds.IBEACON_SECURE_UUID_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER)
            .propertyId(RegisterIds.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER)
            .converter(ValueConverters.ROTATION_PERIOD)
            .availableFrom(new Version2(4, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.IBEACON_MOTION_UUID_ENABLE)
            .propertyId(RegisterIds.IBEACON_MOTION_UUID_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(1, 9))
            .build()
    );
    // Keys named LOCATION bind to registers named INDOOR; renaming either side means keeping this
    // mapping in step.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.LOCATION_TX_POWER)
            .propertyId(RegisterIds.INDOOR_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(2, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.LOCATION_EN)
            .propertyId(RegisterIds.INDOOR_EN)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.LOCATION_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.INDOOR_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(2, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.TELEMETRY_MAC)
            .propertyId(RegisterIds.TELEMETRY_MAC)
            .converter(ValueConverters.MAC_ADDRESS_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.TELEMETRY_TX_POWER)
            .propertyId(RegisterIds.TELEMETRY_TX_POWER)
            .converter(ValueConverters.TRANSMIT_POWER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.TELEMETRY_EN)
            .propertyId(RegisterIds.TELEMETRY_EN)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.TELEMETRY_ADVERTISING_INTERVAL)
            .propertyId(RegisterIds.TELEMETRY_ADVERTISING_INTERVAL)
            .converter(ValueConverters.ADVERTISING_INTERVAL_CONVERTER)
            .availableFrom(new Version2(4, 3))
            .build()
    );
    // Event log count and event log are separate registers, and the log itself passes through
    // DATA_CONVERTER as raw data.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EVENT_LOG_COUNT)
            .propertyId(RegisterIds.ESTILOG_EVENT_COUNT)
            .converter(ValueConverters.EVENTLOG_COUNT)
            .availableFrom(new Version2(4, 2))
            .build()
    );
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EVENT_LOG)
            .propertyId(RegisterIds.ESTILOG_EVENT)
            .converter(ValueConverters.DATA_CONVERTER)
            .availableFrom(new Version2(4, 2))
            .build()
    );

    // The Eddystone configuration service entries are enable, modified flag and lock code, the
    // last with its own ECS_LOCK_CODE_CONVERTER. All three carry Version2(4, 6).
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE)
            .propertyId(RegisterIds.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 6))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG)
            .propertyId(RegisterIds.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG)
            .converter(ValueConverters.BOOLEAN_CONVERTER)
            .availableFrom(new Version2(4, 6))
            .build()
    );

    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE)
            .propertyId(RegisterIds.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE)
            .converter(ValueConverters.ECS_LOCK_CODE_CONVERTER)
            .availableFrom(new Version2(4, 6))
            .build()
    );

    // NFC data sets the propertyId of record 1 and a converter, and also both custom handlers. The
    // handlers below address records 1 to 4 directly, since one message can span all four.
    propertyDescriptorList.add(
        Property.builder(com.estimote.sdk.connection.internal.Property.NFC_DATA)
            .propertyId(RegisterIds.NFC_DATA_RECORD_1)
            .customWriteHandler(
                new PropertyWriter<EstimoteNdefMessage>() {
                  @SuppressWarnings("unchecked")
                  @Override
                  public void write(DeviceConnection connection, Property<EstimoteNdefMessage> property,
                                    EstimoteNdefMessage value,
                                    final WriteCallback callback) {
                    // The message is wrapped before anything is sent. An IllegalArgumentException
                    // from encoding is reported as an EstimoteException with the same message, and
                    // no register is written. A null value throws NullPointerException instead,
                    // which is not caught.
                    byte[] wrappedNdefMessage;
                    try {
                      wrappedNdefMessage = NdefMessageCodec.wrapNdefMessage(value.toNdefMessage());
                    } catch (IllegalArgumentException e) {
                      callback.onFailure(new EstimoteException(e.getMessage()));
                      return;
                    }

                    // The chunk count rounds up. A 150-byte wrapped message gives ceil(2.34) = 3
                    // chunks of 64, 64 and 22 bytes, and an empty one gives 0 chunks. Only four
                    // records exist, so a message over 256 bytes reaches associated[4] and throws
                    // ArrayIndexOutOfBoundsException after the clearing writes and four chunk
                    // writes have been issued.
                    final int numberOfChunks = (int) Math.ceil(wrappedNdefMessage.length / 64.0);

                    // Reports success once all clearing writes and chunk writes have completed
                    Protocol.WriteCallback nfcWriteCallback = new Protocol.WriteCallback() {
                      // One success is expected per write issued: four clearing writes plus one
                      // per chunk. The 3-chunk example therefore needs 7 successes before the
                      // caller hears success. Failures are forwarded as they arrive and leave the
                      // count unchanged.
                      int expectedCalls = 4 + numberOfChunks;

                      @Override
                      public void onFailure(EstimoteException exception) {
                        callback.onFailure(exception);
                      }

                      @Override
                      public void onSuccess() {
                        // The callback counts down instead of tracking which write finished, so
                        // replies may arrive in any order. The caller's onSuccess fires when the
                        // count reaches zero.
                        expectedCalls -= 1;
                        if (expectedCalls <= 0) {
                          callback.onSuccess();
                        }
                      }
                    };

                    // Chunk i goes to associated[i], so record 1 holds bytes 0 to 63, record 2
                    // holds bytes 64 to 127, and so on.
                    final PropertyId[] associated = new PropertyId[] {
                            RegisterIds.NFC_DATA_RECORD_1,
                            RegisterIds.NFC_DATA_RECORD_2,
                            RegisterIds.NFC_DATA_RECORD_3,
                            RegisterIds.NFC_DATA_RECORD_4
                    };

                    // Clear all records first, then write the message in 64-byte chunks
                    for (int i = 0; i < 4; i++) {
                      // The empty writes to every record are issued before any chunk. A record
                      // past the new message's last chunk therefore ends up empty, provided the
                      // connection performs writes in the order issued.
                      connection.writeProperty(associated[i], new byte[0], nfcWriteCallback);
                    }

                    for (int i = 0; i < numberOfChunks; i++) {
                      final PropertyId propertyId = associated[i];
                      // For i = 2, offset is 128 and the copy ends at min(length, 192), so a
                      // 150-byte message yields its last 22 bytes.
                      int offset = i * 64;
                      byte[] dataToWrite = Arrays.copyOfRange(wrappedNdefMessage, offset,
                          Math.min(wrappedNdefMessage.length, offset + 64));
                      connection.writeProperty(propertyId, dataToWrite, nfcWriteCallback);
                    }
                  }
                }
            )
            .customReadHandler(
                new PropertyReader<EstimoteNdefMessage>() {
                  @Override
                  public void read(DeviceConnection connection, Property<EstimoteNdefMessage> property,
                                   final Callback<EstimoteNdefMessage> callback) {
                    // Collects the four record reads into one buffer and decodes once all four
                    // have answered. Bytes are joined in the order the replies arrive.
                    Protocol.ReadCallback nfcReadCallback = new Protocol.ReadCallback() {
                      // Capacity is 256 bytes, four records of 64. Replies totalling more than
                      // that make put throw BufferOverflowException.
                      ByteBuffer byteBuffer = ByteBuffer.allocate(16 * 16);
                      int totalReadBytes = 0;
                      // One reply is expected per record read issued below; failures are forwarded
                      // and do not count.
                      int expectedCalls = 4;

                      @Override
                      public void onFailure(EstimoteException exception) {
                        callback.onFailure(exception);
                      }

                      @Override
                      public void onSuccess(byte[] bytes) {
                        totalReadBytes += bytes.length;
                        byteBuffer.put(bytes);

                        expectedCalls -= 1;
                        // After the fourth success, only the bytes actually received, 0 to
                        // totalReadBytes, are decoded, so unused buffer space is never passed to
                        // the codec. Replies of 64, 64, 22 and 0 bytes, for example, decode 150
                        // bytes.
                        if (expectedCalls <= 0) {
                          callback.onSuccess(NdefMessageCodec.toEstimoteNdefMessage(
                              NdefMessageCodec.toNdefMessage(Arrays.copyOfRange(byteBuffer.array(), 0, totalReadBytes))));
                        }
                      }
                    };

                    final PropertyId[] associated = new PropertyId[] {
                            RegisterIds.NFC_DATA_RECORD_1,
                            RegisterIds.NFC_DATA_RECORD_2,
                            RegisterIds.NFC_DATA_RECORD_3,
                            RegisterIds.NFC_DATA_RECORD_4
                    };

                    // All four records are read every time, even when the stored message fits in
                    // fewer, because the callback waits for exactly four replies.
                    for (int i = 0; i < 4; i++) {
                      connection.readProperty(associated[i], nfcReadCallback);
                    }
                  }
                }
            )
            .converter(ValueConverters.NFC_DATA_CONVERTER)
            .availableFrom(new Version2(4, 5))
            .build()
    );

    // These two keys bind to registers with different names: shake-to-connect to
    // SHAKE_TO_CONFIGURE_ENABLE and near-to-connect to AUTOCONNECT_ENABLE.
    propertyDescriptorList.add(
            Property.builder(com.estimote.sdk.connection.internal.Property.SHAKE_TO_CONNECT_ENABLE)
                    .propertyId(RegisterIds.SHAKE_TO_CONFIGURE_ENABLE)
                    .converter(ValueConverters.BOOLEAN_CONVERTER)
                    .availableFrom(new Version2(4, 7))
                    .build()
    );
    propertyDescriptorList.add(
            Property.builder(com.estimote.sdk.connection.internal.Property.NEAR_TO_CONNECT_ENABLE)
                    .propertyId(RegisterIds.AUTOCONNECT_ENABLE)
                    .converter(ValueConverters.BOOLEAN_CONVERTER)
                    .availableFrom(new Version2(4, 7))
                    .build()
    );

    // Pressure value is the last descriptor added, carrying Version2(4, 5) like NFC data and
    // battery percentage.
    propertyDescriptorList.add(
            Property.builder(com.estimote.sdk.connection.internal.Property.PRESSURE_VALUE)
                    .propertyId(RegisterIds.PRESSURE_VALUE)
                    .converter(ValueConverters.PRESSURE_VALUE_CONVERTER)
                    .availableFrom(new Version2(4, 5))
                    .build()
    );
  }
}
