package com.estimote.sdk.auth;

import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.CancellableCallbackWrapper;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.ConfigEditor;
import com.estimote.sdk.settings.DeviceConfig;
import com.estimote.sdk.settings.Subscription;

/**
 * Represents basic connection controller for connecting, disconnecting, updating device, etc.
 */
public class BeaconConnection {

    /**
     * Every method that uses connection.connection checks isAttached first and does nothing when
     * it is not attached.
     */
    private SettingsFactory connection;
    public final DeviceConfig settings;

    public BeaconConnection(SettingsFactory connection) {
        this.connection = connection;
        settings = new DeviceConfig(connection);
    }

    /**
     * Interface definition for a callback to be invoked when a new firmware version was fetched from Estimote Cloud.
     */
    public interface FirmwareCheckCallback {

        /**
         * Invoked when a connected device needs a firmware update.
         *
         * @param firmwareInfo information about the device's firmware.
         */
        void onDeviceNeedsUpdate(FirmwareInfo firmwareInfo);

        /**
         * Invoked when a connected device's firmware is up-to-date.
         *
         * @param firmwareInfo information about the device's firmware.
         */
        void onDeviceUpToDate(FirmwareInfo firmwareInfo);

        /**
         * Invoked when an error occurs during fetching.
         *
         * @param exception EstimoteException which triggers the error.
         */
        void onError(EstimoteException exception);

    }

    /**
     * Interface definition for a callback to be invoked when update of a connected device has progressed.
     */
    public interface DeviceUpdateCallback {

        /**
         * Invoked when an update progress of connected device is changed.
         *
         * @param currentProgress [0..1], specified by step which is currently performed.
         * @param step            Information about step which is currently performed.
         */
        void onProgress(float currentProgress, String step);

        /**
         * Invoked when an update is completed successfully.
         */
        void onSuccess();

        /**
         * Invoked when update has failed due to an error.
         *
         * @param exception EstimoteException that represents update error.
         */
        void onFailure(EstimoteException exception);

    }

    /**
     * Connects to a beacon.
     *
     * @param listener See {@link ConnectionListener}
     */
    public void connect(ConnectionListener listener) {
        // When not attached, the listener is neither stored nor called.
        if (connection.connection.isAttached()) {
            if (connection.connection.get().isConnected()) {
                // An existing connection makes onConnected fire synchronously, inside this call.
                connection.connection.setDeviceConnectionCallback(listener).onConnected();
            } else {
                // The listener is registered before connect() so that the connection result
                // reaches it.
                connection.connection.setDeviceConnectionCallback(listener);
                connection.connection.get().connect();
            }
        }
    }

    /**
     * Closes existing connection to a beacon.
     */
    public void close() {
        if (connection.connection.isAttached()) {
            connection.connection.get().close();
        }
    }

    /**
     * @return connection status.
     */
    public boolean isConnected() {
        if (connection.connection.isAttached()) {
            return connection.connection.get().isConnected();
        }
        // A detached connection counts as not connected.
        return false;
    }

    /**
     * Reconnects to a device.
     */
    public void reconnect() {
        if (connection.connection.isAttached()) {
            connection.connection.get().connect();
        }
    }

    /**
     * Check on Estimote Cloud API whether there is a new firmware version.
     * Call can be cancelled by doing unsubscribe on Subscription return
     *
     * @param callback See {@link FirmwareCheckCallback}
     * @return Subscription for cancelling operation.
     */
    public Subscription checkForFirmwareUpdate(FirmwareCheckCallback callback) {
        // When not attached, the Subscription is still returned, but the callback is never
        // invoked.
        CancellableCallbackWrapper cancellable = new CancellableCallbackWrapper();

        if (connection.connection.isAttached()) {
            connection.connection.get().checkForFirmwareUpdate(cancellable.wrap(callback));
        }
        return cancellable;
    }

    /**
     * Detaches from the underlying device connection.
     */
    public void destroy() {
        if (connection.connection.isAttached()) {
            connection.connection.detach();
        }
    }

    /**
     * Updates the firmware of the connected device.
     * Call can be cancelled by doing unsubscribe on Subscription returned.
     *
     * @param callback See {@link DeviceUpdateCallback}
     * @return Subscription for cancelling operation.
     */
    public Subscription updateDevice(DeviceUpdateCallback callback) {
        CancellableCallbackWrapper cancellable = new CancellableCallbackWrapper();

        // As with the firmware check, a detached connection leaves the callback uninvoked.
        if (connection.connection.isAttached()) {
            connection.connection.get().updateDevice(cancellable.wrap(callback));
        }
        return cancellable;
    }

    /**
     * Enables multiple device changes, like changing two parameter in one step.
     *
     * @return ConfigEditor joining multiple changes in one step.
     */
    public ConfigEditor edit() {
        // Unlike the other methods, this does not check isAttached.
        return connection.getEditor();
    }

    /**
     * Reads RSSI of the connected device.
     *
     * @param roundedRssiCallback See {@link Callback}
     * @return Subscription for cancelling operation.
     */
    public Subscription readRssi(Callback<Integer> roundedRssiCallback) {
        CancellableCallbackWrapper cancellable = new CancellableCallbackWrapper();
        if (connection.connection.isAttached()) {
            // The callback is wrapped by the cancellable first, then by the connection.
            // Unsubscribing acts on the outer Subscription.
            connection.connection.get().readRssi(connection.connection.wrap(cancellable.wrap(roundedRssiCallback)));
        }
        return cancellable;
    }
}
