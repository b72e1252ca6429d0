/*
 * Checks ProximityParser on FE9A service data. It covers a short frame with an 8-byte id and a
 * packed meta byte, and a long frame with a 16-byte id, a signed power byte and a channel byte.
 * Truncated frames, other frame types and another service must give null.
 */
package com.estimote.sdk.location.scan;

import static com.estimote.sdk.AdBytes.record;
import static com.estimote.sdk.AdBytes.seq;
import static com.estimote.sdk.AdBytes.serviceData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.location.EstimoteLocation;

import org.junit.Test;

public class ProximityParserTest {

    @Test
    public void readsShortAndLongFrames() {
        // short frame: 8-byte id, meta 0xA2: channel nibble 0xA (low two bits 2 = 38), power code 2 (LEVEL_3)
        EstimoteLocation shortFrame = ProximityParser.parse(record(serviceData(0xFE9A, 0x01, seq(1, 8), 0xA2)), -55);
        assertEquals(DeviceId.fromBytes(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}), shortFrame.id);
        assertEquals(BroadcastingPower.LEVEL_3.powerInDbm, shortFrame.txPower);
        assertEquals(38, shortFrame.channel);
        assertEquals(-55, shortFrame.rssi);

        // long frame (type 1): 16-byte id, tx power -12, channel 3 (39)
        EstimoteLocation longFrame = ProximityParser.parse(record(serviceData(0xFE9A, 0x11, seq(1, 16), -12, 3)), -55);
        assertEquals(16, longFrame.id.toBytes().length);
        assertEquals(-12, longFrame.txPower);
        assertEquals(39, longFrame.channel);
    }

    @Test
    public void shortOrForeignPacketsGiveNull() {
        assertNull(ProximityParser.parse(record(serviceData(0xFE9A, 0x01, seq(1, 8))), -55));       // no meta byte
        assertNull(ProximityParser.parse(record(serviceData(0xFE9A, 0x11, seq(1, 16), -12)), -55)); // no channel
        assertNull(ProximityParser.parse(record(serviceData(0xFE9A, 0x02, seq(1, 9))), -55));       // low nibble not 1
        assertNull(ProximityParser.parse(record(serviceData(0xFEAA, 0x01, seq(1, 9))), -55));       // other service
    }
}
