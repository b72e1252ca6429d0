/*
 * Keeps a nearable's cloud record in step with settings written over a device connection.
 * Properties that have a binding in settingsMap are mirrored into a DeviceInfo and sent with
 * syncNearable; all other properties go only to the device. pushNearable uses a SyncState so only
 * one sync runs at a time and a pending flag triggers one follow-up. saveSettingsToDevice copies
 * the cloud-held values onto the device and reads the missing ones back into the cloud.
 * writeSetting and writeSettings send cloud-bound values to the cloud first, then to the device,
 * then sync the confirmed values.
 */
package com.estimote.sdk.connection.internal.properties;

import android.content.Context;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.Nearable;
import com.estimote.sdk.connection.internal.CallbackGroup;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.DeviceSettingsService;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsBinder;
import com.estimote.sdk.connection.internal.SettingsMappings;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.exception.UnsupportedSettingException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.WritableSetting;
import com.estimote.sdk.n.update.ConfigurableDevice;
import com.estimote.sdk.n.update.DeviceType;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CloudSettingsConnection implements DeviceSettingsService {
    /**
     * This is the running mirror of the device's cloud settings. It is updated by writeAndSync and
     * writeSettingsMap and pushed together with the syncState field.
     */
    private DeviceInfo nearable;
    private SyncState syncState;
    private CloudClient cloudApi;
    private DeviceId deviceId;
    /**
     * Maps each cloud-backed property to a binding that reads and writes its value in
     * DeviceSettings. A property missing here is handled on the device only.
     */
    public Map<Property, SettingsBinder.Setting> settingsMap;


    /**
     * While a sync is in flight, this returns without sending anything, and only state.pending
     * causes a follow-up. For example, if three reads finish close together, the first sends, the
     * next two set pending, and one more sync on completion carries all three values.
     */
    private void pushNearable(final DeviceInfo nearable, final SyncState state) {
        if (!state.inFlight) {
            state.inFlight = true;
            cloudApi.syncNearable(deviceId, DeviceConverter.toNearable(nearable),
                    new com.estimote.sdk.cloud.Callback<Nearable>() {
                        @Override public void success(Nearable result) {
                            onSyncDone();
                        }

                        @Override public void failure(ApiError error) {
                            // A failure is only logged and still counts as done, so inFlight is
                            // cleared and any pending change is still sent.
                            Logger.e(String.format("Notify failed: %s ", error.body), error);
                            onSyncDone();
                        }

                        private void onSyncDone() {
                            state.inFlight = false;
                            if (state.pending) {
                                // Pending is cleared before the new push, so a change that arrives
                                // during that push sets it again and gets its own follow-up.
                                state.pending = false;
                                pushNearable(nearable, state);
                            }
                        }
                    });
        }
    }

    @SuppressWarnings("unchecked")
    private void readSettings(Map<Property, Object> propertyMap, List<Property> readList, DeviceInfo.DeviceSettings settings) {
        for (Map.Entry<Property, SettingsBinder.Setting> cloudPropertyEntry : settingsMap.entrySet()) {
            try {
                Object propertyValue = cloudPropertyEntry.getValue().read(settings);
                if (propertyValue != null) {
                    propertyMap.put(cloudPropertyEntry.getKey(), propertyValue);
                } else {
                    readList.add(cloudPropertyEntry.getKey());
                }
            } catch (Exception e) {
                // Ignore properties which failed to read
            }
        }
    }

    private static class SyncState {
        boolean inFlight;
        boolean pending;
    }

    /**
     * The mirror starts with this device's identifier and empty settings, and the mapping is built
     * for the NEARABLE device type.
     */
    public CloudSettingsConnection(Context context,
                                   final ConfigurableDevice device) {
        cloudApi = CloudClient.getInstance();
        this.deviceId = device.deviceId;
        syncState = new SyncState();
        nearable = new DeviceInfo();
        nearable.identifier = deviceId;
        nearable.settings = new DeviceInfo.DeviceSettings();

        settingsMap = SettingsMappings.createCloudSettingsMapping(DeviceType.NEARABLE);
    }


    @Override
    public void updateStatus(DeviceConnection connection) {

    }

    @Override
    public void getDeviceSettings(DeviceId id, final Callback<DeviceInfo> callback) {
        // The request uses the deviceId field, and the id parameter is only used to label the
        // error.
        CloudClient.getInstance().fetchNearableDetails(deviceId.toHexString(),
                new com.estimote.sdk.cloud.Callback<Nearable>() {

                    @Override
                    public void success(Nearable result) {
                        callback.onSuccess(DeviceConverter.toDevice(result));
                    }

                    @Override
                    public void failure(ApiError error) {
                        callback.onFailure(error.asDeviceConnectionException(id));
                    }
                });
    }

    @Override
    public void saveSettingsToDevice(final DeviceConnection connection,
                                     final DeviceInfo device,
                                     final Callback callback) {

        // The overridden put drops null values and properties the connection lacks. The insertion
        // order follows the iteration order of settingsMap.
        final Map<Property, Object> writeSettings =
                new LinkedHashMap<Property, Object>() {
                    @Override
                    public Object put(Property key, Object value) {
                        if (value != null && connection.isSettingAvailable(key)) {
                            super.put(key, value);
                        }
                        return value;
                    }
                };

        // The overridden add refuses, returning false, any property the connection does not offer.
        final List<Property> readSettings =
                new LinkedList<Property>() {
                    @Override public boolean add(Property property) {
                        return connection.isSettingAvailable(property)
                                && super.add(property);
                    }
                };

        Logger.d("Saving settings to device");

        readSettings(writeSettings, readSettings, device.settings);

        // If the cloud holds nothing to write and nothing is missing, the caller gets success with
        // null at once.
        if (writeSettings.isEmpty() && readSettings.isEmpty()) {
            callback.onSuccess(null);
        } else {
            final Callback finisher = new Callback() {
                // The counter holds one per write plus one per read, and each outcome counts it
                // down. For example, 2 writes and 1 read start it at 3, and the caller is notified
                // when the third outcome arrives. Failures are counted too, so one failed setting
                // does not stall the others.
                int remaining = writeSettings.size() + readSettings.size();

                @Override
                public void onSuccess(Object o) {
                    if (--remaining <= 0) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(EstimoteException error) {
                    if (--remaining <= 0) {
                        callback.onSuccess(null);
                    }
                }
            };

            // All writes start at once, without waiting for each other.
            for (final Entry<Property, Object> entry : writeSettings.entrySet()) {
                connection.writeSetting(entry.getKey(), entry.getValue(),
                        new Callback() {
                            @Override
                            public void onSuccess(Object o) {
                                finisher.onSuccess(o);
                            }

                            @Override
                            public void onFailure(EstimoteException error) {
                                Logger.e(
                                        "Unable to save setting " + entry.getKey() + " value " + entry
                                                .getValue(), error);

                                finisher.onFailure(error);
                            }
                        });

            }

            // This save gets its own SyncState and DeviceInfo so its pushes do not contend with
            // the syncState field. copy shares the same settings object as device, so the values
            // read here also appear in the caller's device.settings.
            final SyncState state = new SyncState();
            final DeviceInfo copy = new DeviceInfo();
            copy.settings = device.settings;
            copy.identifier = device.identifier;


            for (final Property property : readSettings) {
                Callback<Object> settingDownloadedListener = new Callback<Object>() {
                    @Override
                    public void onFailure(EstimoteException error) {
                        Logger.e("Unable to read setting " + property, error);
                        finisher.onFailure(error);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        SettingsBinder.Setting binding = settingsMap.get(property);
                        if (binding != null) {
                            binding.write(copy.settings, o);
                            // Pending is set before the push, so if a push is already in flight
                            // its completion sends again with this value included.
                            state.pending = true;
                            pushNearable(copy, state);
                        }

                        finisher.onSuccess(o);
                    }
                };
                connection.readSetting(property, settingDownloadedListener);
            }
        }
    }

    /**
     * Cloud-bound properties are synced first as a fresh DeviceInfo holding only this value. The
     * device write happens only after the cloud accepts, and a cloud failure leaves the device
     * unwritten.
     */
    @Override
    public <T> void writeSetting(final DeviceId id,
                                 final DeviceConnection connection,
                                 final Property<T> property,
                                 final T value,
                                 final Callback<T> callback) {
        if (!connection.isSettingAvailable(property)) {
            callback.onFailure(new UnsupportedSettingException(property));
            return;
        }

        final DeviceInfo nearable = new DeviceInfo();
        nearable.settings = new DeviceInfo.DeviceSettings();
        nearable.identifier = id;

        SettingsBinder.Setting setting = settingsMap.get(property);
        if (setting != null) {
            setting.write(nearable.settings, value);
            cloudApi.syncNearable(id, DeviceConverter.toNearable(nearable),
                    new com.estimote.sdk.cloud.Callback<Nearable>() {
                        @Override
                        public void success(Nearable result) {
                            writeAndSync(connection, id, property, value, callback);

                        }

                        @Override
                        public void failure(ApiError error) {
                            callback.onFailure(error.asDeviceConnectionException(id));
                        }
                    });
        } else {
            connection.writeSetting(property, value, callback);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void writeAndSync(DeviceConnection connection,
                                  DeviceId id,
                                  final Property<T> property,
                                  final T value,
                                  final Callback<T> callback) {
        connection.writeSetting(property, value, new Callback<T>() {

            // Update cloud
            @Override
            public void onSuccess(T t) {
                SettingsBinder.Setting binding = settingsMap.get(property);
                if (binding != null) {
                    binding.write(nearable.settings, t);
                    pushNearable(nearable, syncState);
                }
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(EstimoteException error) {
                callback.onFailure(error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void writeSettingsMap(final DeviceConnection connection,
                                  Map<Property, Object> map,
                                  final Callback callback) {
        final CallbackGroup batchCallback = new CallbackGroup(callback);

        for (final Entry<Property, Object> entry : map.entrySet()) {

            Callback<Object> batch = batchCallback.createCallback(new Callback() {
                @Override
                public void onSuccess(Object o) {
                    SettingsBinder.Setting binding = settingsMap.get(entry.getKey());
                    if (binding != null) {
                        binding.write(nearable.settings, o);
                    }

                    pushNearable(nearable, syncState);
                }

                @Override
                public void onFailure(EstimoteException error) {
                    Logger.e("Unable to save setting  " + entry.getKey() + " value " + entry
                            .getValue());
                }
            });

            connection.writeSetting(entry.getKey(), entry.getValue(), batch);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeSettings(final DeviceConnection connection,
                              Map<WritableSetting, Object> writeSettings,
                              final Callback<Map<Property, Object>> callback) {
        // Cloud-bound settings are collected as pending settings and in cloudMap. All other
        // settings are written to the device straight away, each with its own slot from
        // batchCallback.
        final DeviceInfo nearable = new DeviceInfo();
        nearable.identifier = deviceId;
        nearable.pendingSettings = new DeviceInfo.DeviceSettings();
        boolean updateCloud = false;

        final CallbackGroup batchCallback = new CallbackGroup(callback);
        // This slot stands for the whole cloud part. It completes after the sync and
        // writeSettingsMap, or at once with null when no setting is cloud-bound.
        final Callback finisher = batchCallback.createCallback();
        final Map<Property, Object> cloudMap = new HashMap<Property, Object>();


        for (Entry<WritableSetting, Object> entry : writeSettings.entrySet()) {

            SettingsBinder.Setting binding = settingsMap.get(entry.getKey().getId());

            if (binding != null) {
                binding.write(nearable.pendingSettings, entry.getValue());
                updateCloud = true;
                cloudMap.put(entry.getKey().getId(), entry.getValue());
            } else if (connection.isSettingAvailable(entry.getKey().getId())) {
                connection.writeSetting(entry.getKey().getId(), entry.getValue(),
                        batchCallback.createCallback());
            } else {
                connection.writeSetting(entry.getKey().getId(), entry.getValue(),
                        batchCallback.createCallback());
            }
        }

        if (updateCloud) {
            cloudApi.syncNearable(deviceId, DeviceConverter.toNearable(nearable),
                    new com.estimote.sdk.cloud.Callback<Nearable>() {
                        @Override
                        public void success(Nearable result) {
                            // Cloud-bound values reach the device only after the cloud has
                            // accepted them as pending settings.
                            writeSettingsMap(connection, cloudMap, finisher);
                        }

                        @Override
                        public void failure(ApiError error) {
                            // If the cloud sync fails, the error goes straight to the caller and
                            // the cloud-bound values are never written to the device.
                            callback.onFailure(error.asDeviceConnectionException(deviceId));
                        }
                    });
        } else {
            finisher.onSuccess(null);
        }

    }
}
