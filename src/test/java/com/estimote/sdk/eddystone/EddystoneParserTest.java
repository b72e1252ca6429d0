/*
 * Feeds advertisements built by AdBytes into EddystoneParser. parseEddystone must decode UID, URL
 * and telemetry frames with the device's MAC and the given RSSI, and for telemetry also the given
 * time. parseEddystoneEid handles EID frames. Frames that are short, of the other parser's kind,
 * or not under a listed FEAA service UUID must give null.
 */
package com.estimote.sdk.eddystone;

import static com.estimote.sdk.AdBytes.ad;
import static com.estimote.sdk.AdBytes.eddystone;
import static com.estimote.sdk.AdBytes.record;
import static com.estimote.sdk.AdBytes.seq;
import static com.estimote.sdk.AdBytes.serviceData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.beacondata.EddystoneFrame;
import com.estimote.sdk.ble.record.ScanRecord2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EddystoneParserTest {

    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");

    private EddystoneFrame parse(ScanRecord2 record) {
        // RSSI -60 and time 1234 reappear in the frames, the time as telemetryLastSeenMillis.
        return EddystoneParser.parseEddystone(device, -60, record, 1234L);
    }

    @Test
    public void readsUidUrlTelemetryAndEidFrames() {
        // Frame byte 0x00, power -20, a 10-byte namespace 01..0a and a 6-byte instance 0b..10,
        // read back as lowercase hex.
        EddystoneFrame uid = parse(record(eddystone(0x00, -20, seq(1, 10), seq(0x0B, 6))));
        assertEquals(MacAddress.fromString("AA:BB:CC:DD:EE:01"), uid.macAddress);
        assertEquals("0102030405060708090a", uid.namespace);
        assertEquals("0b0c0d0e0f10", uid.instance);
        assertEquals(-20, uid.calibratedTxPower);
        assertEquals(-60, uid.rssi);

        // scheme 3 = "https://", code 1 = ".org/", code 7 = ".com"
        assertEquals("https://ab.org/c.com", parse(record(eddystone(0x10, -20, 3, "ab", 1, "c", 7))).url);

        // battery 3000 mV, temperature 0xFF80 = -0.5, 256 packets, uptime 36000 x 0.1 s
        EddystoneFrame tlm = parse(record(eddystone(0x20, 0, 0x0B, 0xB8, 0xFF, 0x80, 0, 0, 1, 0, 0, 0, 0x8C, 0xA0)));
        // Values are big-endian: 0x0BB8 is 3000, 0xFF80 as signed 8.8 fixed point is -128/256 =
        // -0.5, and 0x8CA0 is 36000 tenths of a second, or 3_600_000 ms.
        assertEquals(3000, tlm.telemetry.batteryVoltage);
        assertEquals(-0.5, tlm.telemetry.temperature, 0);
        assertEquals(256, tlm.telemetry.packetCounter);
        assertEquals(3_600_000, tlm.telemetry.uptimeMillis);
        assertEquals(Long.valueOf(1234), tlm.telemetryLastSeenMillis);

        EidBeacon eid = EddystoneParser.parseEddystoneEid(device, -60, record(eddystone(0x30, -20, seq(0xA1, 8))), 0);
        assertEquals("a1a2a3a4a5a6a7a8", eid.eid.hex());
        assertEquals(-20, eid.calibratedTxPower);
    }

    @Test
    public void shortOrForeignPacketsGiveNull() {
        // UID needs 16 id bytes after the power byte, so 15 gives null.
        assertNull(parse(record(eddystone(0x00, -20, seq(1, 15)))));           // UID one byte short
        assertNull(parse(record(eddystone(0x20, 0, seq(1, 11)))));             // TLM one byte short
        assertNull(parse(record(eddystone(0x30, -20, seq(1, 8)))));            // EID is not a parseEddystone frame
        assertNull(parse(record(eddystone(0x00)))); // no tx power byte
        // Service data alone is not enough; the 16-bit UUID list must name FEAA as well.
        assertNull(parse(record(ad(0x01, 6), serviceData(0xFEAA, 0x00, -20, seq(1, 16))))); // UUID not listed
        assertNull(parse(record(ad(0x01, 6), ad(0x03, 0x9A, 0xFE), serviceData(0xFE9A, 0x00, -20, seq(1, 16)))));
        assertNull(EddystoneParser.parseEddystoneEid(device, -60, record(eddystone(0x30, -20, seq(1, 7))), 0));
        assertNull(EddystoneParser.parseEddystoneEid(device, -60, record(eddystone(0x00, -20, seq(1, 16))), 0));
    }
}
