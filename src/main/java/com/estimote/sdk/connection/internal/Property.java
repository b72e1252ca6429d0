/*
 * Defines typed keys for a map of device properties. Each constant pairs a readable key string
 * with the Java type of its value. get looks a constant up in a Map<Property, Object> and casts
 * the result to that type, falling back to a caller-supplied default. The constructor is private,
 * so the constants here are the only instances. Because equals and hashCode are not overridden,
 * map lookups match by object identity, not by key string.
 */
package com.estimote.sdk.connection.internal;

import android.location.Location;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.settings.GpioSettings;
import com.estimote.sdk.settings.ScheduledTime;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.nfc.EstimoteNdefMessage;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The type parameter exists only at compile time. The map stores plain Objects, so nothing at
 * runtime checks that a value put under a key has the type that key declares.
 */
public final class Property<T> {

  /**
   * Keys are compared by identity, so the string passed in is only what toString shows. Two
   * constants built with the same string would still be different map keys.
   */
  public static final Property<String> NAME = new Property<String>("NAME");
  public static final Property<String> COLOR = new Property<String>("COLOR");
  public static final Property<String> FORM_FACTOR = new Property<String>("FORM_FACTOR");
  /**
   * GEO_LOCATION holds an Android Location object, and get returns that instance as stored,
   * without copying.
   */
  public static final Property<Location> GEO_LOCATION = new Property<Location>("GEO_LOCATION");
  /**
   * Both firmware version keys carry a Version2 value, while HARDWARE_VERSION below is a plain
   * String.
   */
  public static final Property<Version2> APPLICATION_VERSION = new Property<Version2>("APPLICATION_VERSION");
  public static final Property<Version2> BOOTLOADER_VERSION = new Property<Version2>("BOOTLOADER_VERSION");
  public static final Property<String> HARDWARE_VERSION = new Property<String>("HARDWARE_VERSION");
  public static final Property<String> BOOTLOADER_GIT_COMMIT_HASH = new Property<String>(
      "BOOTLOADER_GIT_COMMIT_HASH");
  public static final Property<String> APPLICATION_GIT_COMMIT_HASH = new Property<String>(
      "APPLICATION_GIT_COMMIT_HASH");
  /**
   * Numeric settings such as transmit power and advertising interval are boxed Integers. Because
   * get returns the default when the key is absent, a caller that unboxes the result must pass a
   * non-null default to avoid a NullPointerException.
   */
  public static final Property<Integer> CONNECTIVITY_TX_POWER = new Property<Integer>("CONNECTIVITY_TX_POWER");
  public static final Property<Integer> CONNECTIVITY_ADVERTISING_INTERVAL = new Property<Integer>(
      "CONNECTIVITY_ADVERTISING_INTERVAL");
  /**
   * Offsets and sensor readings use Float. Storing a Double or Integer under these keys compiles,
   * since the map takes Object, but fails with ClassCastException where the caller assigns the
   * result to Float.
   */
  public static final Property<Float> TEMPERATURE_OFFSET = new Property<Float>("TEMPERATURE_OFFSET");
  public static final Property<ConditionalBroadcasting> CONDITIONAL_BROADCASTING = new Property<ConditionalBroadcasting>(
      "CONDITIONAL_BROADCASTING");
  public static final Property<Boolean> FLIP_TO_SLEEP_ENABLE = new Property<Boolean>("FLIP_TOO_SLEEP_ENABLE");
  public static final Property<Boolean> MOTION_ONLY_ADVERTISING_ENABLE = new Property<Boolean>(
      "MOTION_ONLY_ADVERTISING_ENABLE");
  public static final Property<Boolean> SMART_POWER_MODE_ENABLE = new Property<Boolean>("SMART_POWER_MODE_ENABLE");
  public static final Property<Float> BATTERY_VOLTAGE_VALUE = new Property<Float>("BATTERY_VOLTAGE_VALUE");
  public static final Property<Integer> BATTERY_PERCENTAGE_VALUE = new Property<Integer>(
      "BATTERY_PERCENTAGE_VALUE");
  public static final Property<Float> TEMPERATURE_VALUE = new Property<Float>("TEMPERATURE_VALUE");
  public static final Property<Float> AMBIENT_LIGHT_VALUE = new Property<Float>("AMBIENT_LIGHT_VALUE");
  public static final Property<Boolean> DARK_TO_SLEEP_ENABLE = new Property<Boolean>("DARK_TO_SLEEP_ENABLE");
  public static final Property<Float> DARK_TO_SLEEP_THRESHOLD = new Property<Float>("DARK_TO_SLEEP_THRESHOLD");
  public static final Property<Boolean> MOTION_DETECTION_ENABLE = new Property<Boolean>("MOTION_DETECTION_ENABLE");
  public static final Property<Boolean> MOTION_STATE = new Property<Boolean>("MOTION_STATE");
  public static final Property<Integer> UPTIME_IN_SECONDS = new Property<Integer>("UPTIME_IN_SECONDS");
  public static final Property<Date> UTC_TIME = new Property<Date>("UTC_TIME");
  /**
   * The four GPIO pin configuration keys share the GpioSettings.GpioPullMode type. Port data and
   * interrupt enable below are single Byte values.
   */
  public static final Property<GpioSettings.GpioPullMode> GPIO_NUMBER_0_CONFIG = new Property<GpioSettings.GpioPullMode>("GPIO_NUMBER_0_CONFIG");
  public static final Property<GpioSettings.GpioPullMode> GPIO_NUMBER_1_CONFIG = new Property<GpioSettings.GpioPullMode>("GPIO_NUMBER_1_CONFIG");
  public static final Property<GpioSettings.GpioPullMode> GPIO_NUMBER_2_CONFIG = new Property<GpioSettings.GpioPullMode>("GPIO_NUMBER_2_CONFIG");
  public static final Property<GpioSettings.GpioPullMode> GPIO_NUMBER_3_CONFIG = new Property<GpioSettings.GpioPullMode>("GPIO_NUMBER_3_CONFIG");
  public static final Property<Byte> GPIO_PORT_DATA = new Property<Byte>("GPIO_PORT_DATA");
  public static final Property<Byte> GPIO_INTERRUPT_ENABLE = new Property<Byte>("GPIO_INTERRUPT_ENABLE");
  /**
   * Three generic advertiser instances, numbered 0 to 2, each have the same four keys: a Boolean
   * enable flag, an Integer transmit power, an Integer advertising interval and raw byte[]
   * advertising data.
   */
  public static final Property<Boolean> GENERIC_ADVERTISER_INSTANCE_0_ENABLE = new Property<Boolean>(
      "GENERIC_ADVERTISER_INSTANCE_0_ENABLE");
  public static final Property<Integer> GENERIC_ADVERTISER_INSTANCE_0_TX_POWER = new Property<Integer>(
      "GENERIC_ADVERTISER_INSTANCE_0_TX_POWER");
  public static final Property<Integer> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL = new Property<Integer>(
      "GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL");
  /**
   * For byte[] keys, get hands back the very array held in the map, so changing it changes the
   * stored value too.
   */
  public static final Property<byte[]> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA = new Property<byte[]>(
      "GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA");
  public static final Property<Boolean> GENERIC_ADVERTISER_INSTANCE_1_ENABLE = new Property<Boolean>(
      "GENERIC_ADVERTISER_INSTANCE_1_ENABLE");
  public static final Property<Integer> GENERIC_ADVERTISER_INSTANCE_1_TX_POWER = new Property<Integer>(
      "GENERIC_ADVERTISER_INSTANCE_1_TX_POWER");
  public static final Property<Integer> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL = new Property<Integer>(
      "GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL");
  public static final Property<byte[]> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA = new Property<byte[]>(
      "GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA");
  public static final Property<Boolean> GENERIC_ADVERTISER_INSTANCE_2_ENABLE = new Property<Boolean>(
      "GENERIC_ADVERTISER_INSTANCE_2_ENABLE");
  public static final Property<Integer> GENERIC_ADVERTISER_INSTANCE_2_TX_POWER = new Property<Integer>(
      "GENERIC_ADVERTISER_INSTANCE_2_TX_POWER");
  public static final Property<Integer> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL = new Property<Integer>(
      "GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL");
  public static final Property<byte[]> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA = new Property<byte[]>(
      "GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA");

  /**
   * Eddystone keys come in per-frame groups of enable flag, advertising interval and transmit
   * power, plus frame-specific payload keys. Identifiers and URL data are Strings, and the MAC is
   * a MacAddress.
   */
  public static final Property<MacAddress> EDDYSTONE_MAC = new Property<MacAddress>("EDDYSTONE_MAC");
  public static final Property<Boolean> EDDYSTONE_UID_ENABLE = new Property<Boolean>("EDDYSTONE_UID_ENABLE");
  public static final Property<Integer> EDDYSTONE_UID_ADVERTISING_INTERVAL = new Property<Integer>(
      "EDDYSTONE_UID_ADVERTISING_INTERVAL");
  public static final Property<String> EDDYSTONE_UID_NAMESPACE_ID = new Property<String>(
      "EDDYSTONE_UID_NAMESPACE_ID");
  public static final Property<String> EDDYSTONE_UID_INSTANCE_ID = new Property<String>("EDDYSTONE_UID_INSTANCE_ID");
  public static final Property<Integer> EDDYSTONE_UID_TX_POWER = new Property<Integer>("EDDYSTONE_UID_TX_POWER");
  public static final Property<Boolean> EDDYSTONE_URL_ENABLE = new Property<Boolean>("EDDYSTONE_URL_ENABLE");
  public static final Property<Integer> EDDYSTONE_URL_ADVERTISING_INTERVAL = new Property<Integer>(
      "EDDYSTONE_URL_ADVERTISING_INTERVAL");
  public static final Property<Integer> EDDYSTONE_URL_TX_POWER = new Property<Integer>("EDDYSTONE_URL_TX_POWER");
  public static final Property<String> EDDYSTONE_URL_DATA = new Property<String>("EDDYSTONE_URL_DATA");
  public static final Property<Boolean> EDDYSTONE_TLM_ENABLE = new Property<Boolean>("EDDYSTONE_TLM_ENABLE");
  public static final Property<Integer> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new Property<Integer>(
      "EDDYSTONE_TLM_ADVERTISING_INTERVAL");
  public static final Property<Integer> EDDYSTONE_TLM_TX_POWER = new Property<Integer>("EDDYSTONE_TLM_TX_POWER");
  public static final Property<Boolean> EDDYSTONE_EID_ENABLE = new Property<Boolean>("EDDYSTONE_EID_ENABLE");
  public static final Property<Integer> EDDYSTONE_EID_ADVERTISING_INTERVAL = new Property<Integer>(
      "EDDYSTONE_EID_ADVERTISING_INTERVAL");
  /**
   * The EID identity key is kept as a String, and the rotation period scaler as an Integer.
   */
  public static final Property<String> EDDYSTONE_EID_IDENTITY_KEY = new Property<String>("EDDYSTONE_EID_IDENTITY_KEY");
  public static final Property<Integer> EDDYSTONE_EID_ROTATION_PERIOD_SCALER = new Property<Integer>(
      "EDDYSTONE_EID_ROTATION_PERIOD_SCALER");
  public static final Property<Integer> EDDYSTONE_EID_TX_POWER = new Property<Integer>("EDDYSTONE_EID_TX_POWER");

  /**
   * In the iBeacon keys, UUIDs use java.util.UUID, major and minor are Integers, and the secure
   * and motion UUID features each have their own Boolean enable flag.
   */
  public static final Property<MacAddress> IBEACON_MAC = new Property<MacAddress>("IBEACON_MAC");
  public static final Property<Integer> IBEACON_TX_POWER = new Property<Integer>("IBEACON_TX_POWER");
  public static final Property<Boolean> IBEACON_ENABLE = new Property<Boolean>("IBEACON_ENABLE");
  public static final Property<Integer> IBEACON_ADVERTISING_INTERVAL = new Property<Integer>(
      "IBEACON_ADVERTISING_INTERVAL");
  public static final Property<UUID> IBEACON_UUID = new Property<UUID>("IBEACON_UUID");
  public static final Property<UUID> IBEACON_MOTION_UUID = new Property<UUID>("IBEACON_MOTION_UUID");
  public static final Property<Integer> IBEACON_MAJOR = new Property<Integer>("IBEACON_MAJOR");
  public static final Property<Integer> IBEACON_MINOR = new Property<Integer>("IBEACON_MINOR");
  public static final Property<Boolean> IBEACON_SECURE_UUID_ENABLE = new Property<Boolean>(
      "IBEACON_SECURE_UUID_ENABLE");
  public static final Property<Integer> IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER = new Property<Integer>(
      "IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER");
  public static final Property<Boolean> IBEACON_MOTION_UUID_ENABLE = new Property<Boolean>("IBEACON_MOTION_UUID_ENABLE");
  public static final Property<Boolean> IBEACON_NON_STRICT_MODE = new Property<Boolean>("IBEACON_NON_STRICT_MODE");

  /**
   * The location and telemetry groups mirror each other with transmit power, enable flag and
   * advertising interval; only telemetry adds a MAC key.
   */
  public static final Property<Integer> LOCATION_TX_POWER = new Property<Integer>("LOCATION_TX_POWER");
  public static final Property<Boolean> LOCATION_EN = new Property<Boolean>("LOCATION_EN");
  public static final Property<Integer> LOCATION_ADVERTISING_INTERVAL = new Property<Integer>(
      "LOCATION_ADVERTISING_INTERVAL");

  public static final Property<MacAddress> TELEMETRY_MAC = new Property<MacAddress>("TELEMETRY_MAC");
  public static final Property<Integer> TELEMETRY_TX_POWER = new Property<Integer>("TELEMETRY_TX_POWER");
  public static final Property<Boolean> TELEMETRY_EN = new Property<Boolean>("TELEMETRY_EN");
  public static final Property<Integer> TELEMETRY_ADVERTISING_INTERVAL = new Property<Integer>(
      "TELEMETRY_ADVERTISING_INTERVAL");
  /**
   * EVENT_LOG_COUNT is an Integer, while EVENT_LOG carries raw bytes, so decoding the log is left
   * to whoever reads the value.
   */
  public static final Property<Integer> EVENT_LOG_COUNT = new Property<Integer>("EVENT_LOG_COUNT");
  public static final Property<byte[]> EVENT_LOG = new Property<byte[]>("EVENT_LOG");

  public static final Property<String> INDOOR_LOCATION_ID = new Property<String>("INDOOR_LOCATION_ID");
  public static final Property<String> INDOOR_LOCATION_NAME = new Property<String>("INDOOR_LOCATION_NAME");
  public static final Property<Boolean> SCHEDULED_ADVERTISING_ENABLE = new Property<Boolean>(
      "SCHEDULED_ADVERTISING_ENABLE");
  /**
   * Scheduled advertising is split into a Boolean switch and a ScheduledTime period value.
   */
  public static final Property<ScheduledTime> SCHEDULED_ADVERTISING_PERIOD = new Property<ScheduledTime>(
      "SCHEDULED_ADVERTISING_PERIOD");
  public static final Property<Integer> ESTIMATED_BATTERY_LIFETIME = new Property<Integer>("ESTIMATED_BATTERY_LIFETIME");

  /**
   * Among the Eddystone configuration service keys, the lock code is a String and the enable and
   * modified markers are Booleans.
   */
  public static final Property<Boolean> EDDYSTONE_CONFIGURATION_SERVICE_ENABLE = new Property<Boolean>(
      "EDDYSTONE_CONFIGURATION_SERVICE_ENABLE");
  public static final Property<String> EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE = new Property<String>(
      "EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE");
  public static final Property<Boolean> EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG = new Property<Boolean>(
      "EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG");
  /**
   * The nearable broadcasting scheme uses the BeaconType from the properties subpackage. It is
   * written fully qualified because it is a different type from the BeaconType enum in this
   * package.
   */
  public final static Property<com.estimote.sdk.connection.internal.properties.BeaconType> NEARABLE_BROADCASTING_SCHEME =
      new Property<com.estimote.sdk.connection.internal.properties.BeaconType>("NEARABLE_BROADCASTING_SCHEME");
  public final static Property<Integer> NEARABLE_TX_POWER = new Property<Integer>("NEARABLE_TX_POWER");
  public final static Property<Integer> NEARABLE_INTERVAL = new Property<Integer>("NEARABLE_INTERVAL");
  public final static Property<String> NEARABLE_EDDYSTONE_URL = new Property<String>("NEARABLE_EDDYSTONE_URL");
  public final static Property<Integer> NEARABLE_MINOR = new Property<Integer>("NEARABLE_MINOR");
  public final static Property<Integer> NEARABLE_MAJOR = new Property<Integer>("NEARABLE_MAJOR");
  public final static Property<UUID> NEARABLE_UUID = new Property<UUID>("NEARABLE_UUID");
  /**
   * TAGS stores a String[] and NFC_DATA an EstimoteNdefMessage; as with every key, get returns the
   * stored reference itself.
   */
  public static final Property<String[]> TAGS = new Property<String[]>("TAGS");
  public static final Property<EstimoteNdefMessage> NFC_DATA = new Property<EstimoteNdefMessage>(
      "NFC_DATA");

  public static final Property<Boolean> SHAKE_TO_CONNECT_ENABLE = new Property<Boolean>("SHAKE_TO_CONNECT_ENABLE");
  public static final Property<Boolean> NEAR_TO_CONNECT_ENABLE = new Property<Boolean>("NEAR_TO_CONNECT_ENABLE");

  /**
   * PRESSURE_VALUE follows the other sensor readings and is a Float.
   */
  public static final Property<Float> PRESSURE_VALUE = new Property<Float>("PRESSURE_VALUE");

  /**
   * The readable name given at construction; it plays no part in map lookup, because equals and
   * hashCode are inherited from Object.
   */
  private final String key;

  /**
   * Private, so no code outside this class can create further keys, and every key is one of the
   * constants above.
   */
  private Property(final String key) {
    this.key = key;
  }

  /**
   * Returns the value mapped to this key cast to T, or defaultValue when the key is absent or
   * mapped to null. For example, with IBEACON_MAJOR mapped to 100, IBEACON_MAJOR.get(map, 0)
   * returns 100 and IBEACON_MINOR.get(map, 0) returns 0. A null map throws NullPointerException.
   */
  public T get(final Map<Property, Object> propertiesMap, final T defaultValue) {
    final Object value = propertiesMap.get(this);
    // Because of type erasure this cast checks nothing, and a mismatched value surfaces as a
    // ClassCastException only where the caller uses it as T.
    return value != null ? (T) value : defaultValue;
  }

  @Override
  public String toString() {
    return key;
  }
}
