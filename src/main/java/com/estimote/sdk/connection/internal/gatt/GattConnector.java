/*
 * Resolves a MAC address to a platform BluetoothDevice once at construction and opens GATT
 * connections to it; GattConnection reads the device field for its connection-state check. On
 * Android M and later the connection is forced onto the LE transport, while older versions use the
 * default connect call.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

/**
 * A wrapper for connecting with devices by Bluetooth Gatt protocol
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattConnector {

    final BluetoothDevice device;

    public GattConnector(Context context, com.estimote.sdk.MacAddress address) {
        device = resolveDevice(context, address);
    }

    private BluetoothDevice resolveDevice(Context context, com.estimote.sdk.MacAddress address) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getRemoteDevice throws IllegalArgumentException for an address string it cannot parse,
        // so construction fails on a bad address.
        return bluetoothAdapter.getRemoteDevice(address.toStandardString());
    }

    /**
     * Connect to GATT Server hosted by this device
     */
    public BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);

        } else {
            return device.connectGatt(context, autoConnect, callback);
        }
    }

}
