/*
 * Keeps a device's settings in step between the cloud service and a live connection. A property
 * with a binder is first recorded as a pending cloud setting and only then written to the device,
 * and each successful device write is handed to the notifier. Saving to the device reads current
 * and pending cloud settings through the per-type binder map. Status updates read a fixed list of
 * properties, push a report to the cloud, and, when the device holds event log entries, read them
 * one by one, upload them and reset the count.
 */
package com.estimote.sdk.connection.internal;

import android.content.Context;

import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.FirmwareBuild;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.exception.UnsupportedSettingException;
import com.estimote.sdk.n.update.ConfigurableDevice;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.WritableSetting;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.bytes.ByteUtils;
import com.estimote.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingsManager implements DeviceSettingsService {

    private com.estimote.sdk.DeviceId deviceId;
    private CloudClient cloudService;
    protected final SettingsNotifier cloudNotifier;
    /**
     * Binder for each property that reads or writes it in cloud DeviceSettings; a property missing
     * here skips the cloud step and goes to the device only. It is empty for device types
     * SettingsMappings does not handle.
     */
    public Map<Property, SettingsBinder.Setting> settingsMap;

    /**
     * Battery, uptime and application version feed the status report; the event log count decides
     * whether logs are uploaded; the two commit hashes are attached to every uploaded log entry.
     */
    private static List<Property> statusSettings = new ArrayList<>();


    static {
        statusSettings.add(Property.BATTERY_VOLTAGE_VALUE);
        statusSettings.add(Property.BATTERY_PERCENTAGE_VALUE);
        statusSettings.add(Property.UPTIME_IN_SECONDS);
        statusSettings.add(Property.APPLICATION_VERSION);
        statusSettings.add(Property.EVENT_LOG_COUNT);
        statusSettings.add(Property.APPLICATION_GIT_COMMIT_HASH);
        statusSettings.add(Property.BOOTLOADER_GIT_COMMIT_HASH);

    }

    /**
     * The binder map is picked by the device's type, and the notifier is bound to the same device
     * id that the cloud calls use.
     */
    public DeviceSettingsManager(Context context, ConfigurableDevice device) {
        this.cloudService = CloudClient.getInstance();
        this.deviceId = device.deviceId;
        this.settingsMap = SettingsMappings.createCloudSettingsMapping(device.type);
        this.cloudNotifier = new SettingsNotifier(deviceId);
    }

    /**
     * In both current and pending settings, an advertiser list that is present but empty is
     * replaced with null before the DeviceInfo goes to the cloud. Null lists and null settings
     * groups are left as they are.
     */
    private void clearEmptyAdvertisers(DeviceInfo deviceInfo) {
        DeviceInfo.DeviceSettings[] settingsToClear = {deviceInfo.settings, deviceInfo.pendingSettings};
        for (DeviceInfo.DeviceSettings deviceSettings : settingsToClear) {
            if (deviceSettings != null && deviceSettings.advertisers != null) {
                if (deviceSettings.advertisers.eddystoneUrl != null && deviceSettings.advertisers.eddystoneUrl.isEmpty()) {
                    deviceSettings.advertisers.eddystoneUrl = null;
                }
                if (deviceSettings.advertisers.eddystoneUid != null && deviceSettings.advertisers.eddystoneUid.isEmpty()) {
                    deviceSettings.advertisers.eddystoneUid = null;
                }
                if (deviceSettings.advertisers.eddystoneTelemetry != null && deviceSettings.advertisers.eddystoneTelemetry.isEmpty()) {
                    deviceSettings.advertisers.eddystoneTelemetry = null;
                }
                if (deviceSettings.advertisers.iBeacon != null && deviceSettings.advertisers.iBeacon.isEmpty()) {
                    deviceSettings.advertisers.iBeacon = null;
                }
                if (deviceSettings.advertisers.estimoteTelemetry != null && deviceSettings.advertisers.estimoteTelemetry.isEmpty()) {
                    deviceSettings.advertisers.estimoteTelemetry = null;
                }
                if (deviceSettings.advertisers.connectivity != null && deviceSettings.advertisers.connectivity.isEmpty()) {
                    deviceSettings.advertisers.connectivity = null;
                }
            }
        }
    }

    /**
     * Writes zero to the count register after a successful upload, so a later status update does
     * not start another upload of the same entries; the outcome is only logged.
     */
    private void clearEventLogCount(final DeviceConnection deviceConnection) {
        deviceConnection.writeSetting(Property.EVENT_LOG_COUNT, 0, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer value) {
                Logger.d("EVENT_LOG_COUNT register cleared");
            }

            @Override
            public void onFailure(EstimoteException exception) {
                Logger.e("Failed to clear EVENT_LOG_COUNT register + " + exception.getMessage());
            }
        });
    }


    /**
     * Runs every binder against one settings group and stores each non-null result under its
     * property. A binder that throws is skipped, so one unreadable field does not stop the rest.
     * Calling this twice on one map lets the second group's values replace the first's for the
     * same key.
     */
    private void readSettingsInto(Map<Property, Object> valueMap, DeviceInfo.DeviceSettings settings) {
        for (Map.Entry<Property, SettingsBinder.Setting> entry : settingsMap.entrySet()) {
            try {
                Object value = entry.getValue().read(settings);
                if (value != null) {
                    valueMap.put(entry.getKey(), value);
                }
            }catch (Exception e){
                // settings that cannot be read are skipped
            }
        }
    }

    /**
     * Reads one EVENT_LOG entry per call and calls itself again from the success callback, so
     * reads run strictly one after another. Each entry is kept as a hex string. Example: a count
     * of 3 gives three reads, then one upload. A failed read only logs, so that round uploads
     * nothing.
     */
    private void readEventLogEntry(final List<String> eventLogs, final com.estimote.sdk.DeviceId deviceId, final DeviceConnection deviceConnection,
                                   final String applicationGitHash, final String bootloaderGitHash, final int eventLogCount) {
        deviceConnection.readSetting(Property.EVENT_LOG, new Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] eventLog) {
                String hexOfEventLog = ByteUtils.byteArrayToHexString(eventLog);
                Logger.d("eventLog hex string: " + hexOfEventLog);
                eventLogs.add(hexOfEventLog);
                // The list starts empty and grows by one per read, so it reaches the count exactly
                // and equality is enough.
                if (eventLogs.size() == eventLogCount) {
                    sendEventLogs(eventLogs, deviceId, deviceConnection, applicationGitHash, bootloaderGitHash);
                } else {
                    readEventLogEntry(eventLogs, deviceId, deviceConnection,
                            applicationGitHash, bootloaderGitHash, eventLogCount);

                }
            }

            @Override
            public void onFailure(EstimoteException exception) {
                Logger.e("Unable to read all event logs.", exception);
                // TODO: Handle failure
            }
        });
    }

    /**
     * Each hex entry is paired with the same two commit hashes into a FirmwareBuild, and all are
     * sent in one cloud call. The device count is cleared only after the cloud accepts them, so a
     * failed upload leaves the entries counted on the device.
     */
    private void sendEventLogs(List<String> eventLogs, com.estimote.sdk.DeviceId deviceId, final DeviceConnection deviceConnection,
                               String applicationGitHash, String bootloaderGitHash) {

        List<FirmwareBuild> firmwareBuilds = new ArrayList<>();
        for (String eventLog : eventLogs) {
            firmwareBuilds.add(new FirmwareBuild(eventLog, applicationGitHash, bootloaderGitHash));
        }
        this.cloudService.sendEvents(deviceId, firmwareBuilds, new com.estimote.sdk.cloud.Callback<Void>() {
            @Override
            public void success(Void aVoid) {
                Logger.d("Estilogs sent successfully!");
                clearEventLogCount(deviceConnection);
            }

            @Override
            public void failure(ApiError error) {
                Logger.e("Failed to send logs." + error.getMessage());
                // TODO: Handle failure
            }
        });

    }

    private void startEventLogUpload(final DeviceConnection deviceConnection, final String applicationGitHash,
                                     final String bootloaderGitHash) {

        final List<String> eventLogs = new ArrayList<>();
        readEventLogCount(eventLogs, deviceId, deviceConnection, applicationGitHash, bootloaderGitHash);

    }

    /**
     * Reads the count again from the device instead of reusing the value updateStatus already has,
     * and starts reading entries only when it is above zero.
     */
    private void readEventLogCount(final List<String> eventLogs, final com.estimote.sdk.DeviceId deviceId, final DeviceConnection deviceConnection, final String applicationGitHash,
                                   final String bootloaderGitHash) {
        deviceConnection.readSetting(Property.EVENT_LOG_COUNT, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer eventLogCount) {
                Logger.d("EventLog count: " + eventLogCount);
                if (eventLogCount > 0) {
                    readEventLogEntry(eventLogs, deviceId, deviceConnection, applicationGitHash,
                            bootloaderGitHash, eventLogCount);
                }
            }

            @Override
            public void onFailure(EstimoteException exception) {
                Logger.e("Unable to read all event logs.", exception);
                // TODO: Handle failure
            }
        });
    }


    /**
     * After a successful device write, the device's returned result goes to the notifier when the
     * property has a binder, then to the caller. On failure the caller gets the device exception
     * unchanged and nothing is noted.
     */
    private <T> void writeSettingAndNotify(DeviceConnection connection, com.estimote.sdk.DeviceId deviceId,
                                           final Property<T> property, final T value, final Callback<T> callback) {

        connection.writeSetting(property, value, new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                final SettingsBinder.Setting setting = settingsMap.get(property);
                if (setting != null) {
                    cloudNotifier.addCloudNotify(setting, result);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(EstimoteException exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Starts one device write per entry without waiting between them, each with a callback created
     * through a group built on the outer callback. A success notes the requested value, not the
     * device's result; a failure is only logged here.
     */
    private void writeSettingsAndNotify(DeviceConnection connection, final Map<Property, Object> values,
                                        final Callback callback) {
        CallbackGroup group = new CallbackGroup(callback);

        for (final Map.Entry<Property, Object> entry : values.entrySet()) {
            connection.writeSetting(entry.getKey(), entry.getValue(), group.createCallback(new Callback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    final SettingsBinder.Setting setting = settingsMap.get(entry.getKey());
                    if (setting != null) {
                        cloudNotifier.addCloudNotify(setting, entry.getValue());
                    }
                }

                @Override
                public void onFailure(EstimoteException exception) {
                    Logger.e("Unable to save setting  " + entry.getKey() + " value " + entry.getValue());
                }
            }));
        }
    }


    /**
     * API errors are turned into a connection exception carrying this manager's own device id, not
     * the id passed in.
     */
    @Override
    public void getDeviceSettings(final com.estimote.sdk.DeviceId deviceId, final Callback<DeviceInfo> callback) {

        this.cloudService.getDeviceSettings(deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
            @Override
            public void success(DeviceInfo deviceInfo) {
                callback.onSuccess(deviceInfo);
            }

            @Override
            public void failure(ApiError error) {
                callback.onFailure(error.asDeviceConnectionException(DeviceSettingsManager.this.deviceId));
            }
        });

    }


    /**
     * Current settings are read first, then pending ones. Because the map keeps insertion order, a
     * pending value replaces the current one but keeps that property's first position. Null values
     * and settings the connection lacks are dropped by the overridden put.
     */
    @Override
    public void saveSettingsToDevice(final DeviceConnection connection, DeviceInfo deviceInfo,
                                     final Callback callback) {
        // only keeps values that are set and supported by the connected device
        final Map<Property, Object> settingsToWrite = new LinkedHashMap<Property, Object>() {
            @Override
            public Object put(Property key, Object value) {
                if (value != null && connection.isSettingAvailable(key)) {
                    super.put(key, value);
                }
                return value;
            }
        };

        Logger.d("Saving settings to device");

        readSettingsInto(settingsToWrite, deviceInfo.settings);
        readSettingsInto(settingsToWrite, deviceInfo.pendingSettings);
        // UTC_TIME goes through the same filtering put. If the connection lacks it and nothing
        // else survived, the map is empty and the save completes at once with null.
        settingsToWrite.put(Property.UTC_TIME, new Date());

        if (settingsToWrite.isEmpty()) {
            callback.onSuccess(null);
            return;
        }

        // Counts down from the number of writes, and each device write reports here exactly once.
        // Example: five settings start remaining at 5, and the fifth reply, whether success or
        // failure, completes the save with null.
        final Callback<Object> countdown = new Callback<Object>() {
            int remaining = settingsToWrite.size();

            @Override
            public void onSuccess(Object result) {
                if (--remaining <= 0) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(EstimoteException exception) {
                if (--remaining <= 0) {
                    callback.onSuccess(null);
                }
            }
        };


        // The map is fully built before this loop, so its size already matches the countdown;
        // changing the map after the countdown is created would break the count.
        for (final Map.Entry<Property, Object> entry : settingsToWrite.entrySet()) {
            connection.writeSetting(entry.getKey(), entry.getValue(), new Callback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    final SettingsBinder.Setting setting = settingsMap.get(entry.getKey());
                    if (setting != null) {
                        cloudNotifier.addCloudNotify(setting, entry.getValue());
                    }
                    countdown.onSuccess(result);
                }

                @Override
                public void onFailure(final EstimoteException exception) {
                    Logger.e("Unable to save setting " + entry.getKey() + " value " + entry.getValue(), exception);
                    countdown.onFailure(exception);
                }
            });
        }
    }

    @Override
    public void updateStatus(final DeviceConnection deviceConnection) {

        // An empty result skips both the cloud report and the event log upload.
        deviceConnection.readSettings(statusSettings, new Callback<Map<Property, Object>>() {
            @Override
            public void onSuccess(Map<Property, Object> values) {

                if (values.isEmpty()) {
                    Logger.d("No values was read from device. Skipping status update.");
                    return;
                }


                // Only the identifier and the status report are set on this DeviceInfo.
                DeviceInfo response = new DeviceInfo();
                response.identifier = deviceId;

                response.status = new DeviceInfo.StatusReport();

                response.status.batteryVoltage = Property.BATTERY_VOLTAGE_VALUE.get(values, null);
                Integer percent = Property.BATTERY_PERCENTAGE_VALUE.get(values, null);
                if (percent != null) {
                    // The device reports percentage as an Integer, and the report stores it as a
                    // float, so 87 becomes 87.0f.
                    response.status.batteryPercentage = (float) percent;
                }
                com.estimote.sdk.settings.Version2 appVersion = Property.APPLICATION_VERSION.get(values, null);
                if (appVersion != null) {
                    response.status.firmwareVersion = appVersion.toString();
                }
                response.status.clockOffset = Property.UPTIME_IN_SECONDS.get(values, null);

                clearEmptyAdvertisers(response);
                // The status sync's outcome is only logged. It does not gate the log upload below,
                // which starts in the same callback without waiting for it.
                cloudService.synchronizeDeviceSettings(response, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
                    @Override
                    public void success(DeviceInfo deviceInfo) {
                        Logger.d("Device status updated");
                    }

                    @Override
                    public void failure(ApiError error) {
                        Logger.e("Device status update failed", error);
                    }
                });

                // This count only decides whether to start the upload. A hash that was not read
                // comes back as null from the map and is passed on as null.
                Integer eventLogCount = (Integer) values.get(Property.EVENT_LOG_COUNT);
                if (eventLogCount != null && eventLogCount > 0) {
                    startEventLogUpload(deviceConnection,
                            (String) values.get(Property.APPLICATION_GIT_COMMIT_HASH),
                            (String) values.get(Property.BOOTLOADER_GIT_COMMIT_HASH));
                }
            }

            @Override
            public void onFailure(EstimoteException exception) {
                Logger.e("Unable to notify about status.");
            }
        });
    }

    /**
     * Unsupported properties are rejected before any cloud traffic. For a property with a binder,
     * the value is written into a fresh pending-settings group and synced to the cloud, and the
     * device write happens only after the cloud accepts it. A cloud failure ends the call without
     * touching the device. Properties without a binder go straight to the device and are not
     * noted.
     */
    @Override
    public <T> void writeSetting(final com.estimote.sdk.DeviceId deviceId, final DeviceConnection connection, final Property<T> property, final T value, final Callback<T> callback) {
        if (!connection.isSettingAvailable(property)) {
            callback.onFailure(new UnsupportedSettingException(property));
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.pendingSettings = new DeviceInfo.DeviceSettings();
        deviceInfo.identifier = deviceId;
        final SettingsBinder.Setting setting = settingsMap.get(property);
        if (setting != null) {
            setting.write(deviceInfo.pendingSettings, value);

            clearEmptyAdvertisers(deviceInfo);
            cloudService.synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
                @Override
                public void success(DeviceInfo deviceInfo) {
                    writeSettingAndNotify(connection, deviceId, property, value, callback);
                }

                @Override
                public void failure(ApiError error) {
                    callback.onFailure(error.asDeviceConnectionException(deviceId));
                }
            });
        } else {
            connection.writeSetting(property, value, callback);
        }
    }

    /**
     * Each entry is sent to one of three places. Properties with a binder are gathered into one
     * pending group for a single cloud sync and reach the device only after it succeeds. Other
     * properties the connection supports are written to the device at once. The rest are set
     * through the WritableSetting itself.
     */
    @Override
    public void writeSettings(final DeviceConnection connection, Map<WritableSetting, Object> values, final Callback<Map<Property, Object>> callback) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.identifier = deviceId;
        deviceInfo.pendingSettings = new DeviceInfo.DeviceSettings();
        CallbackGroup group = new CallbackGroup(callback);
        // This group callback covers the whole cloud-then-device branch. It is completed at once
        // when no entry had a binder.
        final Callback countdown = group.createCallback();
        boolean cloudPendingSettings = false;
        final Map<Property, Object> written = new HashMap<>();

        for (Map.Entry<WritableSetting, Object> entry : values.entrySet()) {
            final SettingsBinder.Setting setting = settingsMap.get(entry.getKey().getId());
            if (setting != null) {
                setting.write(deviceInfo.pendingSettings, entry.getValue());
                written.put(entry.getKey().getId(), entry.getValue());
                cloudPendingSettings = true;
            } else if (connection.isSettingAvailable(entry.getKey().getId())){
                connection.writeSetting(entry.getKey().getId(), entry.getValue(), group.createCallback());
            } else {
                entry.getKey().set(entry.getValue(), group.createCallback());
            }
        }

        if (cloudPendingSettings) {
            clearEmptyAdvertisers(deviceInfo);
            cloudService.synchronizeDeviceSettings(deviceInfo, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
                @Override
                public void success(DeviceInfo deviceInfo) {
                    writeSettingsAndNotify(connection, written, countdown);
                }

                @Override
                public void failure(ApiError error) {
                    countdown.onFailure(error.asDeviceConnectionException(deviceId));
                }
            });
        } else {
            countdown.onSuccess(null);
        }
    }
}
