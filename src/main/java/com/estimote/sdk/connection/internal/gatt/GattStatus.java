package com.estimote.sdk.connection.internal.gatt;

/**
 * GATT status codes as reported to BluetoothGattCallback (see BluetoothGatt.GATT_* and the
 * Bluetooth Core Specification error codes). DISCONNECTED is used for operations on a closed
 * connection; codes not listed map to UNKNOWN.
 */
public enum GattStatus {
  SUCCESS(0x00),
  READ_NOT_PERMITTED(0x02),
  WRITE_NOT_PERMITTED(0x03),
  INSUFFICIENT_AUTHENTICATION(0x05),
  REQUEST_NOT_SUPPORTED(0x06),
  INVALID_OFFSET(0x07),
  CONNECTION_TIMEOUT(0x08),
  INVALID_ATTRIBUTE_LENGTH(0x0D),
  INSUFFICIENT_ENCRYPTION(0x0F),
  TERMINATED_BY_PEER(0x13),
  TERMINATED_LOCALLY(0x16),
  LMP_RESPONSE_TIMEOUT(0x22),
  FAILED_TO_ESTABLISH(0x3E),
  GATT_ERROR(0x85),
  CONNECTION_CONGESTED(0x8F),
  GATT_FAILURE(0x101),
  DISCONNECTED(-2),
  UNKNOWN(-1);

  public final int code;

  GattStatus(int code) {
    this.code = code;
  }

  public static GattStatus getGettError(int code) {
    for (GattStatus status : values()) {
      if (status.code == code) {
        return status;
      }
    }
    return UNKNOWN;
  }
}
