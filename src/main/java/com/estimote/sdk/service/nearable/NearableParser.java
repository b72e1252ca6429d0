/*
 * Decodes the 20-byte manufacturer-specific payload of a nearable advertisement into a Nearable.
 * parse checks the record with isNearable, requires format byte 1, then reads fixed offsets for
 * the identifier, versions, temperature, motion, acceleration, timers, battery and transmit power.
 * Byte 13 is shared: bit 6 is the motion flag, bit 7 decides whether the voltage counts as
 * charging or passive, and its low bits together with byte 12 carry the voltage. The class also
 * builds the matching Android scan filter and offers zero-value checks on a decoded Nearable.
 */
package com.estimote.sdk.service.nearable;

import android.bluetooth.le.ScanFilter;

import com.estimote.sdk.BeaconRegion;
import com.estimote.sdk.Nearable;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NearableParser {

  public static final String UNKNOWN = "Unknown";

  public static Nearable parse(ScanRecord2 scanRecord, int rssi) {
    if (isNearable(scanRecord)) {
      byte[] nearBytes = scanRecord.getManufacturerSpecificData(349);

      // The format byte is read as signed; only the value 1 is decoded, and anything else returns
      // null.
      int advertisingFormat = nearBytes[0];
      if (advertisingFormat != 1) {
        return null;
      }

      // The hex of the identifier bytes serves both as the Nearable identifier and as input to
      // createRegion.
      String region = HexCodec.of(nearBytes, 1, 8).hex();
      BeaconRegion beaconRegion = createRegion(region);
      Nearable.FirmwareState firmwareState = parseFirmwareType(nearBytes[19]);
      String hwVersion = parseHardwareVersion(nearBytes[9]);
      String swVersion = parseAppVersion(nearBytes[10]);
      // Reads the same byte 10 as swVersion, but through a different lookup table.
      String bootloaderSwVersion = parseSoftwareVersion(nearBytes[10]);
      double temperature = parseTemperature(nearBytes);
      boolean inMotion = parseMotionFlag(nearBytes[13]);
      double xAcceleration = toAcceleration(nearBytes[14]);
      double yAcceleration = toAcceleration(nearBytes[15]);
      double zAcceleration = toAcceleration(nearBytes[16]);
      long motionDetectionChangeTimestamp = parseTimeInterval(nearBytes[17]);
      long sensorActivationTimestamp = parseTimeInterval(nearBytes[18]);
      double passiveBatteryVoltage = readVoltageIfDischarging(nearBytes);
      double chargingBatteryVoltage = readVoltageIfCharging(nearBytes);
      Nearable.BatteryLevel batteryLevel =
          classifyBattery(passiveBatteryVoltage, chargingBatteryVoltage);
      BroadcastingPower txPowerLevel = parseLevel(nearBytes[19]);

      return new Nearable(
          region, beaconRegion, firmwareState, hwVersion, swVersion,
          bootloaderSwVersion, temperature, rssi, inMotion, xAcceleration, yAcceleration,
          zAcceleration, motionDetectionChangeTimestamp, sensorActivationTimestamp, batteryLevel,
          txPowerLevel);
    }
    return null;
  }

  /**
   * Splits the hex identifier into three parts. The first 8 characters complete the fixed UUID
   * prefix, characters 8 to 11 become the major, and the rest become the minor, both parsed as
   * base 16. For example, "0123456789abcdef" gives major 0x89ab = 35243 and minor 0xcdef = 52719;
   * a string shorter than 12 characters throws.
   */
  static private BeaconRegion createRegion(String hex) {
    String identifier = "nearable-" + hex;
    String romTh = hex.substring(0, 8);
    String version = "d0d3fa86-ca76-45ec-9bd9-6af4" + romTh;
    UUID uuid = UUID.fromString(version);

    int major = Integer.parseInt(hex.substring(8, 12), 16);
    int minor = Integer.parseInt(hex.substring(12), 16);

    return new BeaconRegion(identifier, uuid, major, minor);
  }

  static private String parseHardwareVersion(byte data) {
    switch (data) {
      case 1:
        return "D3.2";
      case 2:
        return "D3.3";
      case 3:
        return "D3.4";
      case 4:
        return "SB0";
      default:
        return UNKNOWN;
    }
  }

  static private String parseAppVersion(byte data) {
    switch (data) {
      // The cases are signed byte values, so -127 and -126 match the raw bytes 0x81 and 0x82.
      case -127:
        return "SA1.0.0";
      case -126:
        return "SA1.0.1";
      default:
        return UNKNOWN;
    }
  }

  static private String parseSoftwareVersion(byte data) {
    switch (data) {
      case 1:
        return "SB1.0.0";
      default:
        return UNKNOWN;
    }
  }

  static private double parseTemperature(byte[] mfgData) {
    // Builds a 12-bit two's-complement value from byte 11 (low) and the low nibble of byte 12.
    // Shifting left by 4 moves its sign bit to bit 15, where the branch below tests it. For
    // example, bytes 0x40 and 0x01 give 0x140, shifted to 5120, and 5120/256 = 20.0. The value
    // 0xFF0 shifts to 0xFF00 and takes the negative branch: (0x7F00 - 32768)/256 = -1.0.
    int rawTemp = (((mfgData[12] & 0xFF) << 8) + (mfgData[11] & 0xFF)) & 0xFFF;
    rawTemp <<= 4;
    double temperature;
    if ((rawTemp & 0x8000) == 0) {
      // Rounds away from zero at three decimals (ceil when positive, floor when negative) before
      // dividing back by 1000.
      temperature = Math.ceil((rawTemp & 0xFFFF) / 256.0 * 1000);
    } else {
      temperature = Math.floor(((rawTemp & 0x7FFF) - 32768) / 256.0 * 1000);
    }
    return temperature / 1000;
  }

  static private boolean parseMotionFlag(byte motionFlag) {
    return (motionFlag & 64) == 64;
  }

  static private double toAcceleration(byte data) {
    // Scales the signed byte by 15.625, so -64 gives -1000.0 and 127 gives 1984.375.
    return data * 15.625;
  }

  static private long parseTimeInterval(byte data) {
    // The top two bits select the unit and the low six bits give the count; the mask after >>>
    // removes sign-extension bits. For example, 0x45 is unit 1 with count 5, which gives 300
    // seconds. In unit 3 a count of 32 or more means weeks, so 0xE2 (count 34) gives 2 weeks, or
    // 1209600 seconds.
    byte timeFrame = (byte) ((data >>> 6) & 3);
    byte interval = (byte) (data & 63);

    switch (timeFrame) {
      case 0:
        return interval;
      case 1:
        return TimeUnit.MINUTES.toSeconds(interval);
      case 2:
        return TimeUnit.HOURS.toSeconds(interval);
      default:
        if (interval < 32) {
          return TimeUnit.DAYS.toSeconds(interval);
        } else {
          return TimeUnit.DAYS.toSeconds(interval - 32) * 7;
        }
    }
  }

  static private Nearable.FirmwareState parseFirmwareType(byte data) {
    return ((data & 64) == 64) ?
        Nearable.FirmwareState.APP : Nearable.FirmwareState.BOOTLOADER;
  }

  static private double readVoltageIfCharging(byte[] mfgData) {
    // Bit 7 of byte 13 decides which of the two voltage readers returns a reading; the other
    // returns 0.
    if ((mfgData[13] & 0x80) != 0) {
      return parseVoltage(mfgData);
    }

    return 0;
  }

  static private double readVoltageIfDischarging(byte[] mfgData) {
    if ((mfgData[13] & 0x80) == 0) {
      return parseVoltage(mfgData);
    }

    return 0;
  }

  static private double parseVoltage(byte[] mfgData) {
    // Takes bits 4 to 13 of the little-endian word in bytes 12 and 13 as a 10-bit value, scales it
    // to referenceVoltage and rounds to three decimals. For example, byte 12 = 0x00 and byte 13 =
    // 0x30 give 0x3000, then 768, and 768 * 3.6 / 1023 ≈ 2.703.
    int adcResult = ((mfgData[13] & 0xFF) << 8) + (mfgData[12] & 0xFF);
    final double referenceVoltage = 3.5999999999999996;
    int maxValue = 0x3FF;
    return Math.round((adcResult >>> 4 & 0x3FF) * referenceVoltage / maxValue * 1000) / 1000.;
  }

  /**
   * Looks only at the passive voltage: 2.95 or more is HIGH, from 2.7 up to 2.95 is MEDIUM, above
   * 0 is LOW, and anything else is UNKNOWN. While charging, the passive reading is 0, so the level
   * is UNKNOWN; the 2.703 from the example above is MEDIUM.
   */
  private static Nearable.BatteryLevel classifyBattery(double passiveBatteryVoltage,
                                                       double chargingBatteryVoltage) {
    //noinspection ConstantConditions
    if (passiveBatteryVoltage >= 2.95) {
      return Nearable.BatteryLevel.HIGH;
    }

    if (passiveBatteryVoltage < 2.95 && passiveBatteryVoltage >= 2.7) {
      return Nearable.BatteryLevel.MEDIUM;
    }

    if (passiveBatteryVoltage > 0) {
      return Nearable.BatteryLevel.LOW;
    }

    return Nearable.BatteryLevel.UNKNOWN;
  }

  private static BroadcastingPower parseLevel(byte data) {
    // Uses only the low nibble; the mapping does not follow level order, and values 8 to 15 fall
    // back to LEVEL_4.
    byte txPower = (byte) (data & 0xF);

    switch (txPower) {
      case 0:
        return BroadcastingPower.LEVEL_1;
      case 1:
        return BroadcastingPower.LEVEL_2;
      case 2:
        return BroadcastingPower.LEVEL_3;
      case 3:
        return BroadcastingPower.LEVEL_7;
      case 4:
        return BroadcastingPower.LEVEL_5;
      case 5:
        return BroadcastingPower.LEVEL_6;
      case 6:
        return BroadcastingPower.LEVEL_4;
      case 7:
        return BroadcastingPower.LEVEL_8;
      default:
        return BroadcastingPower.LEVEL_4;
    }
  }

  /**
   * Requires a present but empty service-data map and exactly 20 bytes of manufacturer data under
   * id 349, which lets parse index bytes 0 to 19 without bounds errors.
   */
  public static boolean isNearable(ScanRecord2 scanRecord) {
    return (scanRecord != null
        && scanRecord.getServiceData() != null
        && scanRecord.getServiceData().size() == 0
        && scanRecord.getManufacturerSpecificData(349) != null
        && scanRecord.getManufacturerSpecificData(349).length == 20);
  }

  public static ScanFilter createNearableScanFilter() {
    ScanFilter.Builder builder = new ScanFilter.Builder();
    // An empty data prefix makes the filter match on the manufacturer id alone.
    builder.setManufacturerData(349, new byte[]{});
    return builder.build();
  }

  /**
   * Both checks compare against exact zero: all three axes here, and temperature in
   * isTemperatureBroken.
   */
  public static boolean isMotionBroken(Nearable nearable) {
    return nearable.zAcceleration == 0 && nearable.xAcceleration == 0 && nearable.yAcceleration == 0;
  }

  public static boolean isTemperatureBroken(Nearable nearable) {
    return nearable.temperature == 0;
  }
}
