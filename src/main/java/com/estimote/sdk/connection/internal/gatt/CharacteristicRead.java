/*
 * Wraps one characteristic read as a queued GATT operation: execute starts the platform read, and
 * the connection's read callback later passes the result to onRead, which reports success with the
 * characteristic or failure with the mapped status and raw code.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicRead implements GattOperation {

    private final BluetoothGattCharacteristic characteristic;
    private final GattConnection.CharacteristicCallback callback;

    public CharacteristicRead(BluetoothGattCharacteristic characteristic, GattConnection.CharacteristicCallback callback) {
        this.characteristic = characteristic;
        this.callback = callback;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        gatt.readCharacteristic(characteristic);
    }

    public void onRead(BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(characteristic);

        } else {
            // Failures pass both the GattStatus from getGettError and the raw integer, so callers
            // keep the original code.
            callback.onFailure(GattStatus.getGettError(status), status);
        }
    }
}
