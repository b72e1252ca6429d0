package com.estimote.sdk.connection.internal.protocol;

import android.bluetooth.BluetoothGattService;

import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.n.exception.EstimoteException;

import java.util.List;

/**
 * Interface to handle protocol responsible for communication with specific firmware version.
 */
public interface Protocol<T> {

    /**
     * Serves both single reads and listener notifications, so onSuccess may fire repeatedly for a
     * listener until removePropertyListener. Values stay raw bytes at this level; typed conversion
     * belongs to Property converters.
     */
    interface ReadCallback {
        void onSuccess(byte[] value);
        void onFailure(EstimoteException exception);
    }

    /**
     * Write results carry no data; failure details come only in the EstimoteException. Values
     * reach this level already converted to bytes.
     */
    interface WriteCallback {
        void onSuccess();
        void onFailure(EstimoteException exception);
    }

    /**
     * Handle services discovery for a connection.
     *
     * @param connection connection instance
     * @param services list of BluetoothGattService found
     * @return true if protocol services were found during that method call
     */
    boolean processServices(GattConnection connection, List<BluetoothGattService> services);

    /**
     * @param propertyId property id to search for
     * @return true if given property is supported by the device
     */
    boolean isAvailable(PropertyId<T> propertyId);

    /**
     * Write value to a property.
     *
     * @param connection connection instance
     * @param propertyId property id to write to
     * @param value value to write
     * @param writeCallback callback called after write finish
     */
    void writeProperty(GattConnection connection, PropertyId<T> propertyId, byte[] value, WriteCallback writeCallback);

    /**
     * Read value from a property.
     *
     * @param connection connection instance
     * @param propertyId property id to read from
     * @param readCallback callback called after read finish
     */
    void readProperty(GattConnection connection, PropertyId<T> propertyId, ReadCallback readCallback);

    /**
     * Set a listener for a property that receives changed value in notifications.
     *
     * @param connection connection instance
     * @param propertyId property id to listen to
     * @param readCallback callback called after each value update
     */
    void setPropertyListener(GattConnection connection, PropertyId<T> propertyId, ReadCallback readCallback);

    /**
     * Remove listener from a property.
     *
     * @param connection connection instance
     * @param propertyId property id to listen to
     */
    void removePropertyListener(GattConnection connection, PropertyId<T> propertyId);

    /**
     * Handle connection event for protocol plugin cleanup.
     *
     * @param connection connection instance
     */
    void onDisconnected(GattConnection connection);
}
