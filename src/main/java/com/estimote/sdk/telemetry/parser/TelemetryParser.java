/*
 * Decodes telemetry carried in BLE service data under one fixed service UUID and assembles samples
 * that arrive across three frames: an identifier frame and two telemetry sub-frames, A and B.
 * parse reads the header byte and routes each frame to a per-device PartialTelemetry held in
 * statesByDevice, and the sub-frame decoders fill its shared Telemetry object. Once the
 * identifier, A and B have all been seen, canReturn removes the entry and returns the finished
 * sample; until then parse returns null. Entries persist between calls, so all frames of one
 * device must pass through the same parser instance.
 */
package com.estimote.sdk.telemetry.parser;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.telemetry.Duration;
import com.estimote.sdk.telemetry.Telemetry;
import com.estimote.sdk.telemetry.Vector3;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TelemetryParser {

    /**
     * Service data is looked up under this UUID only; other service data in the record is ignored.
     */
    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    // Telemetry samples arrive split over several frames (id, frame A, frame B);
    // parts are collected per device until all of them have been seen.
    private static class PartialTelemetry {
        /**
         * Filled in step by step by the identifier branch of parse, parseFrameA and parseFrameB,
         * and returned as-is once complete.
         */
        public Telemetry telemetry;
        /**
         * Each flag is set once its frame has been decoded; canReturn needs all three to be true.
         */
        public boolean hasFrameA;
        public boolean hasFrameB;
        public boolean hasId;

        public PartialTelemetry() {
            telemetry = new Telemetry();
        }
    }

    /**
     * Keyed by an 8-byte id: the identifier frame uses the first 8 bytes of its 16-byte id and
     * telemetry frames use their 8-byte hash, so parts join only when those bytes match.
     */
    private HashMap<DeviceId, PartialTelemetry> statesByDevice =
            new HashMap<DeviceId, PartialTelemetry>();

    private PartialTelemetry stateFor(DeviceId deviceId) {
        PartialTelemetry existingState = statesByDevice.get(deviceId);
        if (existingState == null) {
            PartialTelemetry state = new PartialTelemetry();
            statesByDevice.put(deviceId, state);
            return state;
        } else {
            return existingState;
        }
    }

    private void parseFrameA(Telemetry telemetry, ByteBuffer payload) {
        byte ax = payload.get();
        byte ay = payload.get();
        byte az = payload.get();
        // The signed byte is scaled so that 127 maps to 2.0, e.g. -64 gives about -1.01.
        telemetry.accelerometer = new Vector3(2d * ax / 127d, 2d * ay / 127d, 2d * az / 127d);

        // Each duration byte goes through parseDuration(byte), which uses the weeks encoding.
        byte previousMotionStateDuration = payload.get();
        telemetry.previousMotionDuration = parseDuration(previousMotionStateDuration);

        byte motionStateDuration = payload.get();
        telemetry.motionDuration = parseDuration(motionStateDuration);

        byte flags = payload.get();

        // Any nonzero value in bits 0-1 counts as moving.
        byte motionState = (byte) (flags & 0x03);
        telemetry.motionState = motionState > 0;

        boolean[] GPIO = new boolean[4];
        byte b = (byte) (flags & 0x10);
        GPIO[0] = b > 0;
        b = (byte) (flags & 0x20);
        GPIO[1] = b > 0;
        b = (byte) (flags & 0x40);
        GPIO[2] = b > 0;
        b = (byte) (flags & 0x80);
        // 0x80 cast to byte is -128, so this bit is tested with != 0; a > 0 test would always be
        // false.
        GPIO[3] = b != 0;
        telemetry.GPIO = GPIO;

        // parse sets protocolVersion before calling this, so the branches see the current frame's
        // version; version 1 appends a separate warnings byte.
        if (telemetry.protocolVersion == 1) {
            byte warnings = payload.get();
            b = (byte) (warnings & 0x01);
            telemetry.applicationError = b > 0;
            b = (byte) (warnings & 0x02);
            telemetry.rtcError = b > 0;
        }

        if (telemetry.protocolVersion >= 2) {
            // From version 2 on, the error flags are bits 2 and 3 of 'flags'
            // instead of a separate warnings byte.
            byte warnings = flags;
            b = (byte) ((warnings & 0x04) >> 2);
            telemetry.applicationError = b > 0;
            b = (byte) ((warnings & 0x08) >> 3);
            telemetry.rtcError = b > 0;
            // Four bytes in little-endian order scaled by 1/256, e.g. bytes 00 00 01 00 give 65536
            // / 256 = 256.0.
            byte[] pressure = new byte[4];
            payload.get(pressure);
            // Protocol V2 pressure is signed int
            telemetry.pressure = (long) (((0xFF & pressure[0]) << 0) + ((0xFF & pressure[1]) << 8) + ((0xFF & pressure[2]) << 16) + ((0xFF & pressure[3]) << 24)) / 256d;
        } else {
            // Versions below 2 carry no pressure field, so 0 is stored rather than leaving the
            // field null.
            telemetry.pressure = 0d;
        }
    }

    private void parseFrameB(Telemetry telemetry, ByteBuffer payload) {
        byte mx = payload.get();
        byte my = payload.get();
        byte mz = payload.get();
        // The signed byte is divided by 128, giving a range of -1.0 to just under 1.0.
        telemetry.magnetometer = new Vector3(mx / 128d, my / 128d, mz / 128d);

        byte light = payload.get();
        // The high nibble is a power-of-two exponent and the low nibble the mantissa, e.g. 0x35
        // gives 2^3 * 5 * 0.72 = 28.8.
        double exponent = (light & 0xF0) >>> 4;
        double mantissa = light & 0x0F;
        telemetry.ambientLight = Math.pow(2, exponent) * mantissa * 0.72d;

        byte[] runtime = new byte[2];
        payload.get(runtime, 0, 2);
        // Little-endian 16-bit field: bits 14-15 feed the temperature, bits 12-13 pick the time
        // unit and bits 0-11 hold the count.
        short runtimesec = (short) ((runtime[0] & 0xFF) + (runtime[1] << 8));

        // the two top bits of the runtime field are the lowest bits of the temperature
        byte temperature_low_bits = (byte) ((runtimesec & 0xC000) >>> 14);
        short runtime_quantity = (short) (runtimesec & 0x3FFF);
        byte runtime_time_base = (byte) ((runtime_quantity & 0x3000) >> 12);
        // Uses the non-weeks form, so unit 3 means plain days; e.g. field 0x1005 gives unit 1 and
        // count 5, which is 5 MINUTES.
        telemetry.uptime = parseDuration(runtime_time_base, 0x0FFF & runtime_quantity, false);

        byte third = payload.get();
        byte fourth = payload.get();

        // A signed 12-bit value built from 2 runtime bits, 8 bits of 'third' and the low 2 bits of
        // 'fourth', in sixteenths. E.g. third 0x50 with the rest 0 gives 320 / 16 = 20.0.
        int temperature_quantity = (temperature_low_bits | (third & 0xFF) << 2 | (fourth & 0x03) << 10) << 20 >> 20;
        double temperature = temperature_quantity;
        telemetry.temperature = temperature / 16d;

        // The next byte is shifted left 6 and combined with the top two bits of fourth, e.g. byte
        // 0x30 with fourth 0xC0 gives 48 << 6 | 3 = 3075.
        short batteryVoltage = (short) (payload.get() << 6 | (fourth & 0xC0) >> 6);
        telemetry.batteryVoltage = batteryVoltage;
        // Version 1 and later end with a battery percentage byte, where 255 means no value and
        // yields null; version 0 ends with the warnings byte instead.
        if (telemetry.protocolVersion > 0) {
            byte batteryPercentage = payload.get();
            if (batteryPercentage != (byte) 255) {
                telemetry.batteryPercentage = (int) batteryPercentage;
            } else {
                telemetry.batteryPercentage = null;
            }
        } else {
            byte warnings = payload.get();
            byte b;
            b = (byte) (warnings & 0x01);
            telemetry.applicationError = b > 0;
            b = (byte) (warnings & 0x02);
            telemetry.rtcError = b > 0;
        }
    }

    /**
     * Returns the sample only when the identifier, frame A and frame B are all present, removing
     * the entry so the device's next frames start a fresh sample; otherwise it returns null and
     * keeps the parts. deviceId is set whenever hasId is, so the check passes on this path.
     */
    public Telemetry canReturn(DeviceId deviceId, PartialTelemetry state) {
        if (state.hasId && state.hasFrameA && state.hasFrameB) {
            // have all we need, reset and return
            statesByDevice.remove(deviceId);

            Preconditions.checkNotNull(state.telemetry.deviceId);

            return state.telemetry;
        } else {
            return null;
        }
    }

    /**
     * scanTimeElapsed is taken on the SystemClock.elapsedRealtime clock, which is what the
     * timestamp conversion below assumes.
     */
    public Telemetry parse(BluetoothDevice device, ScanRecord2 scanRecord, int rssi, long scanTimeElapsed) {
        if (scanRecord == null || scanRecord.getServiceData() == null
                || scanRecord.getServiceData().size() == 0) {
            return null;
        }

        byte[] payload =
                scanRecord.getServiceData(SERVICE_UUID);
        if (payload == null || payload.length < 1) {
            return null;
        }

        ByteBuffer packet = ByteBuffer.wrap(payload);
        // The low nibble is the frame type and the high nibble the protocol version, e.g. 0x22 is
        // type 2, version 2.
        byte flags = packet.get();

        byte frameType = (byte) (flags & 0x0F);
        byte protocolVersion = (byte) ((flags & 0xF0) >> 4);

        if (frameType == 0 || (frameType == 1 && protocolVersion > 0)) {
            // these frames carry the full device id

            byte[] full_id = new byte[16];
            // Each length is checked before reading, so a short payload returns null instead of
            // underflowing the buffer.
            if (packet.remaining() < full_id.length) {
                return null;
            }
            packet.get(full_id);
            DeviceId deviceId = DeviceId.fromBytes(full_id, 0, 8);

            PartialTelemetry state = stateFor(deviceId);
            state.telemetry.deviceId = DeviceId.fromBytes(full_id);
            state.hasId = true;

            return canReturn(deviceId, state);
        } else if (frameType != 2) {
            return null;  // we ignore anything that's not a telemetry frame
        } else {
            byte[] hash = new byte[8];
            if (packet.remaining() < hash.length + 1) {
                return null;
            }
            packet.get(hash);
            DeviceId deviceId = DeviceId.fromBytes(hash);

            PartialTelemetry state = stateFor(deviceId);

            // Only the low two bits select the sub-frame: 0 is A, 1 is B, and 2 or 3 fall through
            // to the final null.
            byte subFrameType = (byte) (packet.get() & 0x03);
            if (packet.remaining() < frameLength(subFrameType, protocolVersion)) {
                return null;
            }

            state.telemetry.protocolVersion = protocolVersion;
            // Every telemetry sub-frame overwrites rssi and timestamp, so the returned sample
            // reflects the last frame received.
            state.telemetry.rssi = rssi;

            // Maps the elapsed-realtime scan time to wall-clock time, e.g. now 1,000,000 ms,
            // 50,000 ms since boot and a scan at 48,000 ms give 998,000.
            state.telemetry.timestamp =
                    new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + scanTimeElapsed);

            if (subFrameType == 0) {
                parseFrameA(state.telemetry, packet);
                state.hasFrameA = true;

                return canReturn(deviceId, state);
            } else if (subFrameType == 1) {
                parseFrameB(state.telemetry, packet);
                state.hasFrameB = true;

                return canReturn(deviceId, state);
            }
        }
        return null;
    }

    /**
     * Gives the minimum bytes needed after the sub-frame byte. A has 3 accelerometer bytes, 2
     * durations and a flags byte, plus one warnings byte in version 1 or 4 pressure bytes from
     * version 2. B always needs 10. Other types get 0, so the check passes and parse returns null.
     */
    private static int frameLength(byte subFrameType, byte protocolVersion) {
        if (subFrameType == 0) {
            int length = 6;
            if (protocolVersion == 1) {
                length += 1;
            }
            if (protocolVersion >= 2) {
                length += 4;
            }
            return length;
        } else if (subFrameType == 1) {
            return 10;
        }
        return 0;
    }

    public Duration parseDuration(byte rawValue) {
        // The top two bits select the unit and the low six hold the count, e.g. 0x45 gives 5
        // MINUTES.
        byte unit = (byte) ((rawValue & 0xC0) >> 6);
        int value = rawValue & 0x3F;

        return parseDuration(unit, value, true);
    }

    /**
     * Returns null for a unit outside 0-3; both callers pass values masked to two bits, so they
     * always get a Duration.
     */
    public Duration parseDuration(byte unit, int value, boolean weeks) {
        switch (unit) {
            case 0x00:
                return new Duration(TimeUnit.SECONDS, value);

            case 0x01:
                return new Duration(TimeUnit.MINUTES, value);

            case 0x02:
                return new Duration(TimeUnit.HOURS, value);

            case 0x03:
                if (weeks) {
                    // In weeks mode, counts from 32 up carry a week flag in bit 5; the low 5 bits
                    // are weeks, e.g. 0xE1 (unit 3, count 33) gives 7 DAYS.
                    if (value < 32) {
                        return new Duration(TimeUnit.DAYS, value);
                    } else {
                        return new Duration(TimeUnit.DAYS, (value & 0x1F) * 7);
                    }
                } else {
                    // In the runtime form, unit 3 is a plain day count of up to 4095.
                    return new Duration(TimeUnit.DAYS, value);
                }

            default:
                return null;

        }
    }
}
