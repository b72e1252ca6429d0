/*
 * Wraps one characteristic write, with or without response, as a queued GATT operation. execute
 * loads the stored bytes and write type into the characteristic only when the write actually runs.
 * When the platform refuses the write, execute reports failure at once through onWrite and leaves
 * refused set, so the connection's queue moves on without waiting for a stack callback.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicWrite implements GattOperation {

    private final BluetoothGattCharacteristic characteristic;
    private final GattConnection.CharacteristicCallback callback;

    /**
     * True selects WRITE_TYPE_NO_RESPONSE, false selects WRITE_TYPE_DEFAULT.
     */
    private final boolean writeNoResponse;
    private final byte[] value;
    // Set when the platform refuses the write, which then gets no callback from the stack.
    boolean refused;

    public CharacteristicWrite(BluetoothGattCharacteristic characteristic, GattConnection.CharacteristicCallback callback,
                               boolean writeNoResponse, byte[] value) {
        this.characteristic = characteristic;
        this.callback = callback;
        this.writeNoResponse = writeNoResponse;
        this.value = value;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        characteristic.setValue(value);
        characteristic.setWriteType(writeNoResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // GattConnection reads this flag right after execute returns to decide whether to start
        // the next operation itself.
        refused = !gatt.writeCharacteristic(characteristic);
        if (refused) {
            // GATT_FAILURE goes through the same path as a stack-reported error, so the caller
            // sees onFailure with that code.
            onWrite(characteristic, BluetoothGatt.GATT_FAILURE);
        }
    }

    public void onWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(characteristic);

        } else {
            callback.onFailure(GattStatus.getGettError(status), status);
        }
    }
}
