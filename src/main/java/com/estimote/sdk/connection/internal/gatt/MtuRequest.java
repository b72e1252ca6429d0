/*
 * Queues an MTU change request; execute asks the platform for the given size, and the connection's
 * onMtuChanged handler passes back the resulting size or the failing status.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MtuRequest implements GattOperation {

    private int mtu;
    private GattConnection.MtuCallback callback;

    public MtuRequest(int mtu, GattConnection.MtuCallback callback) {
        this.mtu = mtu;
        this.callback = callback;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        gatt.requestMtu(mtu);
    }

    /**
     * On success the callback gets the size the stack reports, which can differ from the one
     * requested.
     */
    public void onMtuChanged(int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(mtu);

        } else {
            callback.onFailure(status);
        }
    }
}
