/*
 * Decodes one service-data entry of a BLE advertisement into an EstimoteLocation. isProximity
 * accepts the record only when that entry's first byte has a low nibble of 1. parse repeats that
 * check, takes the frame type from the high nibble, then reads the device id and the power and
 * channel fields that follow it.
 */
package com.estimote.sdk.location.scan;

import android.os.ParcelUuid;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.ble.record.ScanRecord2;
import com.estimote.sdk.location.EstimoteLocation;

import java.nio.ByteBuffer;
import java.util.UUID;

public class ProximityParser {
	private static final ParcelUuid PROXIMITY_SERVICE_UUID = new ParcelUuid(
			UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));
	/**
	 * The channel field's two low bits index this table, so 2 gives 38 and 0 gives 0.
	 */
	private static int[] ADVERTISING_CHANNELS = {0, 37, 38, 39};

	public static boolean isProximity(ScanRecord2 scanRecord) {
		if (scanRecord == null || scanRecord.getServiceData() == null || scanRecord.getServiceData().size() == 0 ||
				scanRecord.getServiceData(PROXIMITY_SERVICE_UUID) == null ||
				scanRecord.getServiceData(PROXIMITY_SERVICE_UUID).length == 0) {
			return false;
		}

		return (scanRecord.getServiceData(PROXIMITY_SERVICE_UUID)[0] & 0x0F) == 0x01;
	}

	public static EstimoteLocation parse(ScanRecord2 scanRecord, int rssi) {
		if (!isProximity(scanRecord)) {
			return null;
		}

		ByteBuffer buffer = ByteBuffer.wrap(scanRecord.getServiceData(PROXIMITY_SERVICE_UUID));
		byte frameType = (byte) ((buffer.get() & 0xf0) >> 4);
		final int len = frameType == 0x00 ? 8 : 16;
		// Frame type 0 carries an 8-byte id and one meta byte; any other type carries a 16-byte id
		// and two. A first byte of 0x01 gives type 0, so at least 9 bytes must follow or parse
		// returns null.
		if (buffer.remaining() < len + (frameType == 0x00 ? 1 : 2)) {
			return null;
		}
		final byte[] id = new byte[len];
		buffer.get(id);
		DeviceId deviceId = DeviceId.fromBytes(id);

		final byte meta0 = buffer.get();

		int txPower;
		byte channel;
		if (frameType == 0x00) {
			// Short frame: low nibble encodes the power level, high nibble the channel.
			txPower = (byte) rssiToPowerLevel(meta0).powerInDbm;
			// For meta0 0x21, the low nibble 1 selects LEVEL_2's dBm and the high nibble 2 selects
			// channel 38.
			channel = (byte) ((byte) (meta0 >> 4) & 0x0F);
		} else {
			// Long frames store the power directly as a signed byte, followed by a separate
			// channel byte.
			txPower = meta0;
			channel = buffer.get();
		}

		return new EstimoteLocation(deviceId, rssi, txPower, ADVERTISING_CHANNELS[channel & 0x03]);
	}

	private static BroadcastingPower rssiToPowerLevel(byte rssi) {
		// Only the low nibble is used; values 8 to 15 fall to LEVEL_4, the same level as 6.
		switch ((byte)(rssi & 0x0F)) {
			case 0x00:
				return BroadcastingPower.LEVEL_1;
			case 0x01:
				return BroadcastingPower.LEVEL_2;
			case 0x02:
				return BroadcastingPower.LEVEL_3;
			case 0x03:
				return BroadcastingPower.LEVEL_7;
			case 0x04:
				return BroadcastingPower.LEVEL_5;
			case 0x05:
				return BroadcastingPower.LEVEL_6;
			case 0x06:
				return BroadcastingPower.LEVEL_4;
			case 0x07:
				return BroadcastingPower.LEVEL_8;
			default:
				return BroadcastingPower.LEVEL_4;
		}
	}
}
