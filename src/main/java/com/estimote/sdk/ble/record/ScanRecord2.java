/*
 * Parses a raw BLE advertisement once, in parseFromBytes, and keeps the raw bytes alongside the
 * results. The results are the flags byte, a list of service UUIDs, service data keyed by UUID,
 * manufacturer data keyed by company id, and the local name. One loop walks the structures by
 * their length bytes and switches on the type byte. extractBytes bounds each copy and throws when
 * it cannot, and the catch around the loop turns any such failure into a record holding only the
 * raw bytes. The getters return the stored lists, maps and array themselves, not copies.
 */
package com.estimote.sdk.ble.record;

import android.os.ParcelUuid;

import com.estimote.sdk.internal.bluetooth.UuidHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A BLE advertisement split into its AD structures (Bluetooth Core Specification, Vol 3 Part C
 * §11): each structure is a length byte, a type byte and length - 1 data bytes. Parsing stops at
 * a zero length or at the end of the bytes; a record that cannot be parsed keeps only its raw
 * bytes.
 */
public final class ScanRecord2 {

  /**
   * AD type codes; any type not listed here falls to the default case and is skipped by its
   * length.
   */
  private static final int DATA_TYPE_FLAGS = 0x01;
  private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
  private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
  private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
  private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
  private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
  private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
  private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
  private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
  private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
  private static final int DATA_TYPE_SERVICE_DATA_32_BIT = 0x20;
  private static final int DATA_TYPE_SERVICE_DATA_128_BIT = 0x21;
  private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

  private final int advertiseFlags;
  private final List<ParcelUuid> serviceUuids;
  private final Map<ParcelUuid, byte[]> serviceData;
  private final Map<Integer, byte[]> manufacturerSpecificData;
  private final String deviceName;
  /**
   * The caller's array, kept without copying; getBytes returns this same array.
   */
  private final byte[] bytes;

  private ScanRecord2(int advertiseFlags, List<ParcelUuid> serviceUuids,
                      Map<ParcelUuid, byte[]> serviceData, Map<Integer, byte[]> manufacturerSpecificData,
                      String deviceName, byte[] bytes) {
    this.advertiseFlags = advertiseFlags;
    this.serviceUuids = serviceUuids;
    this.serviceData = serviceData;
    this.manufacturerSpecificData = manufacturerSpecificData;
    this.deviceName = deviceName;
    this.bytes = bytes;
  }

  /** The flags byte, or -1 when the record has none. */
  public int getAdvertiseFlags() {
    return advertiseFlags;
  }

  /** The advertised service UUIDs, or null when the record lists none. */
  public List<ParcelUuid> getServiceUuids() {
    return serviceUuids;
  }

  /** Service data by UUID; empty, never null, when the record has none. */
  public Map<ParcelUuid, byte[]> getServiceData() {
    return serviceData;
  }

  /**
   * A null UUID returns null without a map lookup.
   */
  public byte[] getServiceData(ParcelUuid serviceDataUuid) {
    return serviceDataUuid == null ? null : serviceData.get(serviceDataUuid);
  }

  /** Manufacturer data by company id; empty, never null, when the record has none. */
  public Map<Integer, byte[]> getManufacturerSpecificData() {
    return manufacturerSpecificData;
  }

  /** The data after the 2-byte little-endian company id, or null. */
  public byte[] getManufacturerSpecificData(int manufacturerId) {
    return manufacturerSpecificData.get(manufacturerId);
  }

  public String getDeviceName() {
    return deviceName;
  }

  /** The raw advertisement as received. */
  public byte[] getBytes() {
    return bytes;
  }

  public static ScanRecord2 parseFromBytes(byte[] scanRecord) {
    if (scanRecord == null) {
      return null;
    }
    int currentPos = 0;
    int advertiseFlag = -1;
    List<ParcelUuid> serviceUuids = new ArrayList<>();
    Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
    Map<Integer, byte[]> manufacturerData = new HashMap<>();
    String localName = null;

    try {
      while (currentPos < scanRecord.length) {
        // Masking makes the length 0 to 255; it counts the type byte plus the data bytes.
        int length = scanRecord[currentPos++] & 0xFF;
        if (length == 0) {
          break;
        }
        // For the structure 02 01 06, the length is 2 and the type is 0x01 (flags), so dataLength
        // is 1 and the single data byte 0x06 becomes advertiseFlag.
        int dataLength = length - 1;
        int fieldType = scanRecord[currentPos++] & 0xFF;
        switch (fieldType) {
          case DATA_TYPE_FLAGS:
            // Only the first data byte is read. A flags structure with no data byte at the very
            // end of the array throws here and falls to the catch.
            advertiseFlag = scanRecord[currentPos] & 0xFF;
            break;
          case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
          case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
            parseServiceUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
            break;
          case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
          case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
            parseServiceUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
            break;
          case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
          case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
            parseServiceUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
            break;
          case DATA_TYPE_LOCAL_NAME_SHORT:
          case DATA_TYPE_LOCAL_NAME_COMPLETE:
            // The name bytes are decoded with the platform default charset.
            localName = new String(extractBytes(scanRecord, currentPos, dataLength));
            break;
          case DATA_TYPE_SERVICE_DATA_16_BIT:
          case DATA_TYPE_SERVICE_DATA_32_BIT:
          case DATA_TYPE_SERVICE_DATA_128_BIT:
            // The UUID width follows the type: 0x16 gives 2 bytes, 0x20 gives 4 and 0x21 gives 16;
            // the bytes after the UUID are the service data.
            int uuidLength = fieldType == DATA_TYPE_SERVICE_DATA_16_BIT ? 2
                : fieldType == DATA_TYPE_SERVICE_DATA_32_BIT ? 4 : 16;
            ParcelUuid uuid = UuidHelper.parseUuidFrom(extractBytes(scanRecord, currentPos, uuidLength));
            // A later structure with the same UUID replaces the earlier one in the map.
            serviceData.put(uuid, extractBytes(scanRecord, currentPos + uuidLength, dataLength - uuidLength));
            break;
          case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
            // The company id is little-endian: data bytes 0x34 0x12 give (0x12 << 8) + 0x34 =
            // 0x1234.
            int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) + (scanRecord[currentPos] & 0xFF);
            // A structure too short for the id makes dataLength - 2 negative; for example, length
            // 2 with one data byte gives -1, so extractBytes throws and the catch keeps only the
            // raw bytes.
            manufacturerData.put(manufacturerId, extractBytes(scanRecord, currentPos + 2, dataLength - 2));
            break;
          default:
            break;
        }
        // Advances past the data whatever the type, so the next pass starts at the following
        // length byte.
        currentPos += dataLength;
      }
      // The UUID list becomes null when it is empty, but the two maps are passed on even when
      // empty.
      return new ScanRecord2(advertiseFlag, serviceUuids.isEmpty() ? null : serviceUuids, serviceData,
          manufacturerData, localName, scanRecord);
    } catch (RuntimeException e) {
      // A malformed structure (a length running past the end): keep only the raw bytes.
      return new ScanRecord2(-1, null, new HashMap<ParcelUuid, byte[]>(), new HashMap<Integer, byte[]>(),
          null, scanRecord);
    }
  }

  /**
   * Cuts dataLength bytes into UUIDs of uuidLength bytes each; for example, a 16-bit list with 4
   * data bytes yields two UUIDs, read at currentPos and currentPos + 2. The parameters are local
   * copies, so the caller's position is left unchanged.
   */
  private static void parseServiceUuids(byte[] scanRecord, int currentPos, int dataLength,
                                        int uuidLength, List<ParcelUuid> serviceUuids) {
    while (dataLength > 0) {
      serviceUuids.add(UuidHelper.parseUuidFrom(extractBytes(scanRecord, currentPos, uuidLength)));
      dataLength -= uuidLength;
      currentPos += uuidLength;
    }
  }

  private static byte[] extractBytes(byte[] scanRecord, int start, int length) {
    // A negative length or a range past the end of the array throws IndexOutOfBoundsException, a
    // RuntimeException that parseFromBytes catches.
    if (length < 0 || start + length > scanRecord.length) {
      throw new IndexOutOfBoundsException("AD structure runs past the record");
    }
    return Arrays.copyOfRange(scanRecord, start, start + length);
  }

  @Override
  public String toString() {
    // Only the map keys are printed, because a byte array's own toString shows just its type and
    // hash.
    return "ScanRecord2{advertiseFlags=" + advertiseFlags + ", serviceUuids=" + serviceUuids
        + ", serviceData=" + serviceData.keySet() + ", manufacturerIds="
        + manufacturerSpecificData.keySet() + ", deviceName=" + deviceName + '}';
  }
}
