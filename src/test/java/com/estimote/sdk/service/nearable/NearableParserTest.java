package com.estimote.sdk.service.nearable;

import static com.estimote.sdk.AdBytes.ad;
import static com.estimote.sdk.AdBytes.record;
import static com.estimote.sdk.AdBytes.serviceData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.estimote.sdk.Nearable;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.ble.record.ScanRecord2;

import java.util.UUID;

import org.junit.Test;

public class NearableParserTest {

    /** Manufacturer data of company 349 (0x015D): format 1, id 11..88, then bytes 9..19. */
    private static ScanRecord2 nearable(int b11, int b12, int b13, Object... extra) {
        return record(ad(0xFF, 0x5D, 0x01, 1, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88,
                2, 0x81, b11, b12, b13, 0x40, 0xC0, 0x00, 0x45, 0xE1, 0x43), extra);
    }

    @Test
    public void readsNearableManufacturerData() {
        // temperature 0x190 = 25.0; ADC 0x355 = 3.002 V; bit 6 of byte 13 = moving
        Nearable n = NearableParser.parse(nearable(0x90, 0x51, 0x75), -70);
        assertEquals("1122334455667788", n.identifier);
        assertEquals(UUID.fromString("d0d3fa86-ca76-45ec-9bd9-6af411223344"), n.region.getProximityUUID());
        assertEquals(0x5566, (int) n.region.getMajor());
        assertEquals(0x7788, (int) n.region.getMinor());
        assertEquals("D3.3", n.hardwareVersion);
        assertEquals("SA1.0.0", n.firmwareVersion);
        assertEquals(Nearable.FirmwareState.APP, n.firmwareState);
        assertEquals(25.0, n.temperature, 0);
        assertTrue(n.isMoving);
        assertEquals(1000.0, n.xAcceleration, 0);
        assertEquals(-1000.0, n.yAcceleration, 0);
        assertEquals(300, n.currentMotionStateDuration);
        assertEquals(604800, n.lastMotionStateDuration);
        assertEquals(Nearable.BatteryLevel.HIGH, n.batteryLevel);
        assertEquals(BroadcastingPower.LEVEL_7, n.power);
        assertEquals(-70, n.rssi);
    }

    @Test
    public void chargingAndBelowZeroReadings() {
        // 0xFF0 = -1.0 degrees; bit 7 of byte 13 = charging, so the passive voltage is unknown
        Nearable n = NearableParser.parse(nearable(0xF0, 0x5F, 0xB5), -70);
        assertEquals(-1.0, n.temperature, 0);
        assertEquals(Nearable.BatteryLevel.UNKNOWN, n.batteryLevel);
        // ADC 0x2F0 = 2.65 V is LOW
        assertEquals(Nearable.BatteryLevel.LOW, NearableParser.parse(nearable(0x90, 0x01, 0x2F), -70).batteryLevel);
    }

    @Test
    public void otherPacketsGiveNull() {
        assertNull(NearableParser.parse(record(ad(0xFF, 0x5D, 0x01, new int[19])), -70)); // 19 bytes
        assertNull(NearableParser.parse(record(ad(0xFF, 0x5D, 0x01, 2, new int[19])), -70)); // format 2
        assertNull(NearableParser.parse(record(ad(0xFF, 0x4C, 0x00, 1, new int[19])), -70)); // other company
        assertNull(NearableParser.parse(nearable(0x90, 0x51, 0x75, serviceData(0xFEAA, 0)), -70));
    }
}
