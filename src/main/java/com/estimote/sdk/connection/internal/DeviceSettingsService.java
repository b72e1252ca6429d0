package com.estimote.sdk.connection.internal;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.WritableSetting;

import java.util.Map;

/** Manages synchronization of settings between cloud and device. */
public interface DeviceSettingsService {

    /** Saves settings to the device.
     *
     * First, pending settings from cloud along with current settings from cloud
     *  are read into a map, then a request is made to save them to the device.
     *  */
    void saveSettingsToDevice(DeviceConnection connection, DeviceInfo deviceInfo, Callback callback);

    /**
     * Reads ones of settings and sends state to the cloud
     */
    void updateStatus(DeviceConnection connection);

    /**
     * Saves ones setting on device and cloud
     */
    <T> void writeSetting(DeviceId deviceId, DeviceConnection connection, Property<T> property, T value,
                          Callback<T> callback);

    /**
     * Saves settings on device and cloud
     */
    void writeSettings(DeviceConnection connection, Map<WritableSetting, Object> values, Callback<Map<Property, Object>> callback);

    /**
     * Reads device settings from the cloud
     */
    void getDeviceSettings(DeviceId deviceId, Callback<DeviceInfo> callback);
}
