/*
 * Contract for a component that, once enabled with an UpdateListener, accepts scan results and
 * devices to connect to and update, reporting each device's UpdateState through the listener and
 * success and failure totals when done.
 */
package com.estimote.sdk.n.update;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.n.exception.SdkException;

import java.util.List;

public interface DeviceUpdater {

    void onDevicesFound(List<ConfigurableDeviceScanner.ScanResult2> scanResult2s);

    void connectAndUpdate(ConfigurableDevice configurableDevice);

    void enable(UpdateListener listener);

    void disable();

    void setDevicesToUpdate(List<DeviceId> devicesToUpdate);

    boolean isDeviceUpdating(DeviceId deviceId);

    interface UpdateListener {
        void onReceivedDevicesToUpdate(List<DeviceId> deviceIds, UpdateState updateState);

        void onDeviceStatusChange(ConfigurableDevice configurableDevice, UpdateState updateState, String message);

        /**
         * Receives the number of devices that succeeded and the number that failed.
         */
        void onFinished(int success, int failure);

        void onError(SdkException error);
    }

    public enum UpdateState {
        UNKNOWN,
        SCANNING,
        CONNECTING,
        UPDATING,
        SUCCEEDED,
        FAILED
    }

}
