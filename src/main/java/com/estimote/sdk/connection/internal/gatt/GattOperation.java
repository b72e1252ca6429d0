/*
 * Common contract for queued GATT steps: execute starts one platform request.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.bluetooth.BluetoothGatt;

public interface GattOperation {
    void execute(BluetoothGatt gatt);
}
