package com.estimote.sdk.telemetry.parser;

import static com.estimote.sdk.AdBytes.bytes;
import static com.estimote.sdk.AdBytes.record;
import static com.estimote.sdk.AdBytes.seq;
import static com.estimote.sdk.AdBytes.serviceData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.estimote.sdk.telemetry.Duration;
import com.estimote.sdk.telemetry.Telemetry;
import com.estimote.sdk.telemetry.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelemetryParserTest {

    /** Version 2 frames of device 10..1F: the id frame, frame A and frame B. */
    private static final Object[] ID = {0x20, seq(0x10, 16)};
    private static final Object[] A = {0x22, seq(0x10, 8), 0x00, 127, -127, 0, 0x45, 0xE1, 0x95, 0, 0, 1, 0};
    private static final Object[] B = {0x22, seq(0x10, 8), 0x01, -128, 64, 0, 0x35, 0x05, 0x10, 0x50, 0x40, 0x2E, 80};

    private final TelemetryParser parser = new TelemetryParser();

    private Telemetry parse(Object... payload) {
        return parser.parse(null, record(serviceData(0xFE9A, payload)), -65, SystemClock.elapsedRealtime());
    }

    private static String text(Duration d) {
        return d.value + " " + d.unit;
    }

    @Test
    public void assemblesIdFrameAAndFrameB() {
        assertNull(parse(ID));
        assertNull(parse(A));
        Telemetry t = parse(B);

        assertArrayEquals(bytes(seq(0x10, 16)), t.deviceId.toBytes());
        assertEquals(2, t.protocolVersion);
        assertEquals(-65, t.rssi);
        // frame A: acceleration x 2/127, durations 0x45 = 5 min and 0xE1 = 33 - 32 = 1 week,
        // flags 0x95 = moving, application error, GPIO 0 and 3; pressure 0x10000 / 256
        assertEquals(new Vector3(2, -2, 0).toString(), t.accelerometer.toString());
        assertEquals("5 MINUTES", text(t.previousMotionDuration));
        assertEquals("7 DAYS", text(t.motionDuration));
        assertTrue(t.motionState && t.applicationError && !t.rtcError);
        assertTrue(t.GPIO[0] && !t.GPIO[1] && !t.GPIO[2] && t.GPIO[3]);
        assertEquals(256.0, t.pressure, 0);
        // frame B: magnetometer / 128, light 2^3 x 5 x 0.72, uptime 0x1005 = 5 min,
        // temperature 0x50 << 2 sixteenths, battery 0x2E << 6 | 1, percentage 80
        assertEquals(new Vector3(-1, 0.5, 0).toString(), t.magnetometer.toString());
        assertEquals(28.8, t.ambientLight, 1e-9);
        assertEquals("5 MINUTES", text(t.uptime));
        assertEquals(20.0, t.temperature, 0);
        assertEquals(2945, t.batteryVoltage);
        assertEquals(Integer.valueOf(80), t.batteryPercentage);
    }

    @Test
    public void shortForeignOrIncompleteFramesGiveNothing() {
        assertNull(parse(0x20, seq(0x10, 15)));               // id frame one byte short
        assertNull(parse(0x01, seq(0x10, 16)));               // type 1 of version 0 carries no id
        assertNull(parse(0x23, seq(0x10, 8), 0x00));          // frame type 3
        assertNull(parse(0x22, seq(0x10, 8)));                // no sub-frame byte
        assertNull(parse(0x22, seq(0x10, 8), 0x00, new int[9])); // version 2 frame A needs 10 bytes
        assertNull(parse(A));
        assertNull(parse(0x22, seq(0x30, 8), 0x01, new int[10])); // frame B of another device
        assertNull(parse(B));                                  // no id frame taken so far
        assertNotNull(parse(ID));                              // the first whole id frame completes it
    }

    private Telemetry complete(Object... frameB) {
        parse(ID);
        parse(A);
        return parse(frameB);
    }

    @Test
    public void frameBBytesAboveSevenBitsKeepTheirMeaning() {
        // runtime bytes C8 00 = 200 s; temperature 0x280 / 16 = 40.0; percentage 0xFF = unknown
        Telemetry t = complete(0x22, seq(0x10, 8), 0x01, 0, 0, 0, 0x35, 0xC8, 0x00, 0xA0, 0x40, 0x2E, 0xFF);
        assertEquals("200 SECONDS", text(t.uptime));
        assertEquals(40.0, t.temperature, 0);
        assertNull(t.batteryPercentage);
        // 12-bit two's complement 0xEC0 = -20.0
        assertEquals(-20.0, complete(0x22, seq(0x10, 8), 0x01, 0, 0, 0, 0x35, 0x05, 0x10, 0xB0, 0x43, 0x2E, 80).temperature, 0);
    }
}
