/*
 * Decodes BLE advertisements carrying the Eddystone service UUID into EddystoneFrame objects for
 * UID, URL and telemetry frames, or EidBeacon objects for EID frames. It also encodes URL strings
 * into the compressed byte form and builds a scan filter for that UUID. parseEddystone first
 * checks isEddystone, then picks the frame kind. The UID and URL checks read the frame type from
 * the service data, while the telemetry and EID checks and all payload fields read fixed offsets
 * in the raw record bytes. Two read-only tables, shared by decoders and encoders, map code bytes
 * to URL schemes and domain suffixes.
 */
package com.estimote.sdk.eddystone;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.beacondata.EddystoneFrame;
import com.estimote.sdk.beacondata.Telemetry;
import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.estimote.sdk.util.Preconditions.checkArgument;
import static com.estimote.sdk.util.Preconditions.checkNotNull;
import static com.estimote.sdk.util.bytes.ByteUtils.unsignedToSigned;

public class EddystoneParser {

    /**
     * Codes 0 to 6 expand to a suffix ending in a slash, and 7 to 13 to the same suffixes without
     * one; any other byte is copied as a character.
     */
    public static final Map<Byte, String> BYTE_EXPANSIONS;

    public static final Map<Byte, String> URL_SCHEMES;

    private static final ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(
            UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    // Byte code for a common top-level domains:
    static {
        Map<Byte, String> expansions = new HashMap<>();
        expansions.put((byte) 0, ".com/");
        expansions.put((byte) 1, ".org/");
        expansions.put((byte) 2, ".edu/");
        expansions.put((byte) 3, ".net/");
        expansions.put((byte) 4, ".info/");
        expansions.put((byte) 5, ".biz/");
        expansions.put((byte) 6, ".gov/");
        expansions.put((byte) 7, ".com");
        expansions.put((byte) 8, ".org");
        expansions.put((byte) 9, ".edu");
        expansions.put((byte) 10, ".net");
        expansions.put((byte) 11, ".info");
        expansions.put((byte) 12, ".biz");
        expansions.put((byte) 13, ".gov");
        BYTE_EXPANSIONS = Collections.unmodifiableMap(expansions);

        Map<Byte, String> schemes = new HashMap<>();
        schemes.put((byte) 0, "http://www.");
        schemes.put((byte) 1, "https://www.");
        schemes.put((byte) 2, "http://");
        schemes.put((byte) 3, "https://");
        URL_SCHEMES = Collections.unmodifiableMap(schemes);

    }

    /**
     * @param frame ScanFrame for eddystone device
     * @return URL string or an empty string if the service data is too short
     */
    static String parseUrl(ScanRecord2 frame) {
        // Service data of 0 to 2 bytes has no scheme byte, so the result is an empty string rather
        // than an index error.
        if (frame.getServiceData(EDDYSTONE_SERVICE_UUID).length < 3) {
            // min 3 bytes: frame type, tx power, url scheme
            return "";
        }
        byte schemeByte = (byte) (frame.getServiceData(EDDYSTONE_SERVICE_UUID)[2] & 0xF);
        String scheme = urlScheme(schemeByte);
        String url = encodedUrl(frame.getServiceData(EDDYSTONE_SERVICE_UUID), 3);
        return scheme + url;
    }

    private static boolean isUrlSchemePrefixed(String url) {
        for (String scheme : URL_SCHEMES.values()) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses an Eddystone UID, URL or telemetry packet.
     *
     * @param frame scan record of the Eddystone device.
     * @return Instance of {@link EddystoneFrame}, or null if the packet is not a supported Eddystone frame.
     */
    public static EddystoneFrame parseEddystone(BluetoothDevice device, int rssi, ScanRecord2 frame, long locationStamp) {
        if (!isEddystone(frame)) {
            return null;
        }

        final byte[] serviceData = frame.getServiceData(EDDYSTONE_SERVICE_UUID);
        if (serviceData.length < 2) {
            return null;
        }
        // Service data byte 1 holds the calibrated power as a signed byte, so 0xEE becomes -18;
        // the telemetry branch below ignores it and stores 0.
        final byte calibratedTxPower = serviceData[1];

        // The UID test runs first and reads service data byte 0, so a frame whose high nibble
        // there is 0 is never tried as URL or telemetry.
        if (isUidPacket(frame)) {
            // The namespace takes raw bytes 13 to 22 and the instance 23 to 28, so 29 bytes are
            // needed.
            if (!hasBytes(frame, 29)) {
                return null;
            }
            return new EddystoneFrame(
                    MacAddress.fromString(device.getAddress()),
                    calibratedTxPower,
                    rssi,
                    HexCodec.of(frame.getBytes(), 13, 10).hex(),  // namespace: 10 bytes
                    HexCodec.of(frame.getBytes(), 23, 6).hex(),   // instance: 6 bytes
                    null,
                    null,
                    null,
                    null
            );
        } else if (isUrlPacket(frame)) {
            // There is no length check here because parseUrl returns an empty URL when the service
            // data is shorter than 3 bytes.
            return new EddystoneFrame(
                    MacAddress.fromString(device.getAddress()),
                    calibratedTxPower,
                    rssi,
                    null,
                    null,
                    EddystoneParser.parseUrl(frame),
                    null,
                    null,
                    null
            );
        } else if (isTelemetryPacket(frame)) {
            // The last telemetry field is the 4-byte value at offset 21, so 25 bytes are needed;
            // the passed locationStamp becomes the telemetry timestamp.
            if (!hasBytes(frame, 25)) {
                return null;
            }
            return new EddystoneFrame(
                    MacAddress.fromString(device.getAddress()),
                    0,
                    rssi,
                    null,
                    null,
                    null,
                    locationStamp,
                    EddystoneParser.parseTelemetry(frame),
                    null
            );
        }

        return null;
    }

    public static EidBeacon parseEddystoneEid(BluetoothDevice device, int rssi, ScanRecord2 frame, long locationStamp){
        // 21 bytes cover the signed power at raw byte 12 and the 8 EID bytes at 13 to 20.
        if (!isEddystone(frame) || !isEidPacket(frame) || !hasBytes(frame, 21)){
            return null;
        }
        return new EidBeacon(
                MacAddress.fromString(device.getAddress()),
                (int) frame.getBytes()[12],
                rssi,
                HexCodec.of(frame.getBytes(), 13, 8)
                );
    }

    /**
     * Parses a telemetry packet frame.
     *
     * @param frame ScanFrame for eddystone device
     */
    private static Telemetry parseTelemetry(ScanRecord2 frame) {
        // All fields are big-endian at raw offsets 13 to 24: battery (16 bits), temperature (16
        // bits), advertisement count (32 bits), and a 32-bit time scaled by 100.
        int battery = readUint16(frame.getBytes(), 13);
        final double POW_2_8 = 256.0;
        // Dividing by 256 leaves 8 fractional bits, so a converted value of 6528 (0x1980) gives
        // 25.5.
        double temp = unsignedToSigned(readUint16(frame.getBytes(), 15), 16) / POW_2_8;
        long advCount = readUint32(frame.getBytes(), 17);
        long timeSinceReboot = 100L * readUint32(frame.getBytes(), 21);
        return new Telemetry(battery, temp, advCount, timeSinceReboot);
    }

    public static String urlScheme(byte prefix) {
        String scheme = URL_SCHEMES.get(prefix);
        return scheme != null ? scheme : "http://";
    }

    /**
     * Each byte from start onward is expanded through BYTE_EXPANSIONS or else copied as a
     * character; for 'a', 'b', 0x07 the result is "ab.com".
     */
    public static String encodedUrl(byte[] packet, int start) {
        StringBuilder url = new StringBuilder();
        for (int i = start; i < packet.length; i++) {
            String expanded = expandByte(packet[i]);
            if (expanded != null) {
                url.append(expanded);
            } else {
                url.append((char) packet[i]);
            }
        }
        return url.toString();
    }

    /**
     * Reverses encodedUrl: the matching scheme prefix and every known suffix are replaced by their
     * code characters, then each char is cast to one byte.
     */
    public static byte[] urlToBytes(String url) {
        checkNotNull(url, "Url cannot be null");
        checkArgument(isUrlSchemePrefixed(url), "URL needs to start with " + URL_SCHEMES.values());
        for (Map.Entry<Byte, String> scheme : URL_SCHEMES.entrySet()) {
            if (url.startsWith(scheme.getValue())) {
                url = url.replace(scheme.getValue(), String.valueOf((char) scheme.getKey().byteValue()));
            }
        }
        for (Map.Entry<Byte, String> byteExpansion : BYTE_EXPANSIONS.entrySet()) {
            url = url.replace(byteExpansion.getValue(), String.valueOf((char) byteExpansion.getKey().byteValue()));
        }

        checkArgument(url.length() <= 17, "URL cannot be bigger than 17 bytes.");
        byte[] eddystoneUrl = new byte[url.length()];
        for (int i = 0; i < url.length();i++) {
            eddystoneUrl[i] = (byte) url.charAt(i);
        }
        return eddystoneUrl;
    }

    public static byte[] urlToBytesForSticker(String url) {
        checkNotNull(url, "Url cannot be null");
        checkArgument(isUrlSchemePrefixed(url), "URL needs to start with " + URL_SCHEMES.values());
        for (Map.Entry<Byte, String> scheme : URL_SCHEMES.entrySet()) {
            if (url.startsWith(scheme.getValue())) {
                url = url.replace(scheme.getValue(), String.valueOf((char) scheme.getKey().byteValue()));
            }
        }
        for (Map.Entry<Byte, String> byteExpansion : BYTE_EXPANSIONS.entrySet()) {
            url = url.replace(byteExpansion.getValue(), String.valueOf((char) byteExpansion.getKey().byteValue()));
        }

        checkArgument(url.length() <= 15, "URL for sticker cannot be bigger than 15 bytes.");
        // The sticker layout is a fixed 16 bytes: a length byte, up to 15 URL bytes, then zero
        // padding. The 5-byte example above becomes 5, 3, 'a', 'b', 'c', 0 and ten more zeros.
        byte[] eddystoneUrl = new byte[16];
        eddystoneUrl[0] = (byte) url.length();
        for (int i = 1; i < 16;i++) {
            if ((i - 1) < url.length()) {
                eddystoneUrl[i] = (byte) url.charAt(i - 1);
            } else {
                eddystoneUrl[i] = 0;
            }
        }
        return eddystoneUrl;
    }

    private static String expandByte(byte b) {
        return BYTE_EXPANSIONS.get(b);
    }

    static boolean isUidPacket(ScanRecord2 frame) {
        final byte[] serviceDataBytes = frame.getServiceData(EDDYSTONE_SERVICE_UUID);
        if (serviceDataBytes == null || serviceDataBytes.length < 1) {
            return false;
        }
        // The frame type is the high nibble of the first service data byte, so first bytes 0x00
        // through 0x0F all count as UID.
        final int frameTypeByte = (serviceDataBytes[0] & 0xf0) >> 4;
        return frameTypeByte == 0x0;
    }

    public static boolean isEidPacket(ScanRecord2 frame){
        if (!hasBytes(frame, 12)) {
            return false;
        }
        // The EID and telemetry checks read raw record byte 11 rather than the service data, so
        // they need at least 12 bytes.
        final int eidData = frame.getBytes()[11];
        final int eidHeader = (eidData & 0xf0) >> 4;
        return eidHeader == 0x3;
    }

    /**
     * Checks whether the frame is an Eddystone-URL packet.
     */
    static boolean isUrlPacket(ScanRecord2 frame) {
        final byte[] serviceDataBytes = frame.getServiceData(EDDYSTONE_SERVICE_UUID);
        if (serviceDataBytes == null || serviceDataBytes.length < 1) {
            return false;
        }
        final int frameTypeByte = (serviceDataBytes[0] & 0xf0) >> 4;
        return frameTypeByte == 0x1;
    }

    /**
     * Telemetry packet check.
     */
    static boolean isTelemetryPacket(ScanRecord2 frame) {
        if (!hasBytes(frame, 12)) {
            return false;
        }
        // Masking keeps the high nibble, so 0x21 becomes 0x20 and shifting yields 2.
        final byte frameType = (byte) (frame.getBytes()[11] & 0xF0);
        return (frameType >> 4) == 0x2;
    }

    public static boolean isEddystone(ScanRecord2 frame) {
        // Requires the UUID in the advertised service list and non-empty service data under it;
        // parseEddystone relies on this before indexing the service data.
        return (frame != null
                && frame.getServiceUuids() != null
                && frame.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID)
                && frame.getServiceData(EDDYSTONE_SERVICE_UUID) != null
                && frame.getServiceData(EDDYSTONE_SERVICE_UUID).length > 0);
    }

    /**
     * ScanFilter exists only from API level 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ScanFilter createEddystoneScanFilter() {
        return new ScanFilter.Builder()
                .setServiceUuid(EDDYSTONE_SERVICE_UUID)
                .build();
    }

    private static int unsignedByte(byte b) {
        return b & 0xff;
    }

    private static boolean hasBytes(ScanRecord2 frame, int length) {
        final byte[] bytes = frame.getBytes();
        return bytes != null && bytes.length >= length;
    }

    /**
     * Combines two bytes big-endian after masking each to 0..255, e.g. 0x0B, 0xB8 gives 3000.
     */
    private static int readUint16(byte[] packet, int offset) {
        int high = unsignedByte(packet[offset]);
        int low = unsignedByte(packet[offset + 1]);
        return (high << 8) + low;
    }

    /**
     * Same big-endian scheme over four bytes, e.g. 0x00, 0x00, 0x01, 0x00 gives 256.
     */
    private static int readUint32(byte[] packet, int offset) {
        int b3 = unsignedByte(packet[offset]);
        int b2 = unsignedByte(packet[offset + 1]);
        int b1 = unsignedByte(packet[offset + 2]);
        int b0 = unsignedByte(packet[offset + 3]);
        return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
    }
}
