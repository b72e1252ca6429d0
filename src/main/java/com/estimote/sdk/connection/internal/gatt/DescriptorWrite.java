/*
 * Queues a descriptor write, such as the configuration value that enables or disables
 * notifications; execute stores the bytes on the descriptor and asks the platform to write it.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public class DescriptorWrite implements GattOperation {

    private final BluetoothGattDescriptor descriptor;
    private final byte[] value;

    public DescriptorWrite(BluetoothGattDescriptor descriptor, byte[] value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        descriptor.setValue(value);
        gatt.writeDescriptor(descriptor);
    }
}
