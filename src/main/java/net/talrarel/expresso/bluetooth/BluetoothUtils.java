package net.talrarel.expresso.bluetooth;

import java.util.Locale;

/**
 * Reads a UUID out of a raw BLE advertisement (scan record).
 */
public class BluetoothUtils {
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    /**
     * Returns the iBeacon proximity UUID if the record carries one, else the first advertised
     * service UUID (16-, 32- or 128-bit, as a full UUID string), else null.
     */
    public static String getBluetoothUuid(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String serviceUuid = null;
        int i = 0;
        while (i < scanRecord.length - 1) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            int data = i + 2;
            int dataLength = length - 1;
            if (type == 0xff && dataLength >= 20 && (scanRecord[data] & 0xff) == 0x4c && scanRecord[data + 1] == 0
                    && scanRecord[data + 2] == 0x02 && scanRecord[data + 3] == 0x15) {
                return toUuid(scanRecord, data + 4, false);
            }
            if (serviceUuid == null) {
                if ((type == 0x02 || type == 0x03) && dataLength >= 2) {
                    serviceUuid = String.format(Locale.US, "0000%02x%02x", scanRecord[data + 1], scanRecord[data]) + BASE_UUID_TAIL;
                } else if ((type == 0x04 || type == 0x05) && dataLength >= 4) {
                    serviceUuid = String.format(Locale.US, "%02x%02x%02x%02x", scanRecord[data + 3], scanRecord[data + 2],
                            scanRecord[data + 1], scanRecord[data]) + BASE_UUID_TAIL;
                } else if ((type == 0x06 || type == 0x07) && dataLength >= 16) {
                    serviceUuid = toUuid(scanRecord, data, true);
                }
            }
            i += length + 1;
        }
        return serviceUuid;
    }

    /** 16 bytes from offset as a UUID string; reversed for the little-endian service UUID field. */
    private static String toUuid(byte[] bytes, int offset, boolean reversed) {
        StringBuilder sb = new StringBuilder(36);
        for (int k = 0; k < 16; k++) {
            if (k == 4 || k == 6 || k == 8 || k == 10) {
                sb.append('-');
            }
            sb.append(String.format(Locale.US, "%02x", bytes[reversed ? offset + 15 - k : offset + k]));
        }
        return sb.toString();
    }
}
