/*
 * Manages the connection to one beacon, found by its MAC address, and keeps the cloud's record of
 * that beacon in step with it. authenticate() fetches the cloud record, caches it in beaconInfo
 * and only then authenticates the Bluetooth connection. When that succeeds, buildInfo() reads the
 * beacon's settings and, unless cloud sync is skipped, pushes them to the cloud before listeners
 * hear onConnected. Each settings accessor wraps a connection property in an
 * AbstractDelegatingSetting whose decorate() places a committed value into the cloud update
 * builders. SettingsEditor validates recorded values and sends one cloud update, after which
 * CommitCallback writes each value to the beacon.
 */
package com.estimote.sdk.auth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.cloud.EstimoteCloud;
import com.estimote.sdk.api.adapters.BeaconSecurity;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.BeaconInfo.BeaconInfoBuilder;
import com.estimote.sdk.beacon.BeaconInfoSettings;
import com.estimote.sdk.beacon.BeaconInfoSettings.BeaconInfoSettingsBuilder;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.beacon.BroadcastingScheme;
import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.util.version.SemanticVersion;
import com.estimote.sdk.connection.internal.AbstractDelegatingSetting;
import com.estimote.sdk.connection.internal.firmware.BeaconConnection;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.exception.AuthenticationException;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@Deprecated
public class BeaconController {

    /**
     * Last beacon record returned by the cloud, set by authenticate(), writeLocationName() and
     * CommitCallback. The uuid, major and minor decorators, wrapCallback and SecureUuidProperty
     * all read it, so they need a successful authenticate() first.
     */
    BeaconInfo beaconInfo;
    /**
     * Insertion-ordered set: listeners are notified in the order they were added, and adding an
     * equal listener a second time has no effect.
     */
    private final Set<ConnectionListener> callbacks;
    private final MacAddress macAddress;
    private final Context context;
    /**
     * Package-visible so the secure-UUID helpers can write the realId and secureUuid
     * characteristics directly.
     */
    final BeaconConnection connection;
    /**
     * When true, a successful Bluetooth authentication reports onConnected with the locally built
     * info instead of first pushing it to the cloud.
     */
    private boolean skipCloudSync;

    /**
     * Registers no listener, so add one with addConnectionCallback() before authenticate(), or its
     * results reach no one.
     */
    public BeaconController(Context context, MacAddress macAddress) {
        this.context = context;
        this.macAddress = macAddress;
        this.callbacks = new LinkedHashSet<>();
        this.connection = createConnection(context, macAddress);
    }

    public BeaconController(Context context, Beacon beacon, ConnectionListener connectionListener) {
        this(context, beacon.getMacAddress(), connectionListener);
    }

    public BeaconController(Context context, MacAddress macAddress,
                            ConnectionListener connectionListener) {
        this.context = context;
        this.macAddress = macAddress;
        this.callbacks = new LinkedHashSet<>();
        addConnectionCallback(connectionListener);
        // The listener set already exists when the connection is built, so the connection's
        // callbacks, which iterate it, never see a null set.
        this.connection = createConnection(context, macAddress);
    }

    /**
     * Protected factory that lets a subclass supply another BeaconConnection. The callbacks below
     * turn connection events into listener events.
     */
    protected BeaconConnection createConnection(Context context, final MacAddress macAddress) {
        return new BeaconConnection(context, macAddress, new BeaconConnection.AuthenticationCallback() {
            @Override
            public void onAuthenticated(GattConnection gattConnection) {
                // Reads the beacon's current settings over the now authenticated connection.
                final BeaconInfo info = buildInfo();
                if (skipCloudSync) {
                    for (ConnectionListener callback : callbacks) {
                        callback.onConnected(info);
                    }
                } else {
                    // Listeners receive the record the cloud returns, not the locally built one. A
                    // cloud failure here is reported as an authentication error with code -3, even
                    // though the Bluetooth step succeeded.
                    getCloudApi().updateBeacon(macAddress, info, new Callback<BeaconInfo>() {
                        @Override
                        public void success(BeaconInfo info) {
                            for (ConnectionListener callback : callbacks) {
                                callback.onConnected(info);
                            }
                        }

                        @Override
                        public void failure(ApiError error) {
                            Logger.e("Cloud error", error);
                            for (ConnectionListener callback : callbacks) {
                                callback.onAuthenticationError(new AuthenticationException(-3, error));
                            }
                        }
                    });
                }
            }

            @Override
            public void onAuthenticationError(AuthenticationException e) {
                for (ConnectionListener callback : callbacks) {
                    // Connection errors are rewrapped with code -2 around the connection's
                    // exception. This keeps them apart from the -1 and -3 codes that cloud
                    // failures produce.
                    callback.onAuthenticationError(new AuthenticationException(-2, e));
                }
            }

            @Override
            public void onDisconnected() {
                for (ConnectionListener callback : callbacks) {
                    callback.onDisconnected();
                }
            }
        });
    }

    /**
     * Cloud client used by most calls in this document, and overridable to substitute another.
     * checkFirmwareUpdate() calls CloudClient.getInstance() directly and authenticate() uses
     * EstimoteCloud, so neither goes through this method.
     */
    protected CloudClient getCloudApi() {
        return CloudClient.getInstance();
    }

    /**
     * Builds the record pushed to the cloud after authentication. Properties the firmware does not
     * offer are left unset, except the two power modes, which fall back to false.
     */
    private BeaconInfo buildInfo() {
        BeaconInfoSettings.BeaconInfoSettingsBuilder settingsBuilder =  new BeaconInfoSettings.BeaconInfoSettingsBuilder()
                .setHardware(getHardwareVersion())
                .setFirmware(getSoftwareVersion());
        BeaconInfoBuilder builder = new BeaconInfoBuilder();
        if (advertisingIntervalMillis().isAvailable()) {
            settingsBuilder.setAdvertisingIntervalMillis(advertisingIntervalMillis().get());
        }
        if (broadcastingPower().isAvailable()) {
            settingsBuilder.setBroadcastingPower(broadcastingPower().get());
        }
        // A null battery percent sends no battery level.
        if (getBatteryPercent() != null) {
            settingsBuilder.setBatteryLevel(getBatteryPercent());
        }
        settingsBuilder.setBasicPowerMode(basicPowerMode().isAvailable() && basicPowerMode().get());
        settingsBuilder.setSmartPowerMode(smartPowerMode().isAvailable() && smartPowerMode().get());
        // Eddystone fields are sent only when the scheme and all three Eddystone properties are
        // available. If any one is missing, none of them is sent and the scheme is reported as
        // ESTIMOTE_DEFAULT.
        if (broadcastingScheme().isAvailable() && eddystoneInstance().isAvailable()
                && eddystoneNamespace().isAvailable() && eddystoneUrl().isAvailable()) {
            settingsBuilder.setBroadcastingScheme(broadcastingScheme().get());
            settingsBuilder.setEddystoneInstance(eddystoneInstance().get());
            settingsBuilder.setEddystoneNamespace(eddystoneNamespace().get());
            settingsBuilder.setEddystoneUrl(eddystoneUrl().get());
        } else {
            settingsBuilder.setBroadcastingScheme(BroadcastingScheme.ESTIMOTE_DEFAULT);
        }
        return builder.setSettings(settingsBuilder.build()).build();
    }

    /**
     * Wraps a callback so that on error the beacon's security flag in the cloud is reset
     * before the error is passed on.
     */
    final CompletionCallback wrapCallback(final CompletionCallback callback) {
        // Success passes straight through. The original exception is delivered only after the
        // cloud answers the reset, and it is delivered whether that reset succeeds or fails.
        return new CompletionCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(final AuthenticationException exception) {
                getCloudApi().setBeaconSecurity(beaconInfo.macAddress, false, new Callback<BeaconSecurity>() {
                    @Override
                    public void success(BeaconSecurity security) {
                        callback.onError(exception);
                    }

                    @Override
                    public void failure(ApiError error) {
                        callback.onError(exception);
                    }
                });
            }
        };
    }

    /**
     * Fetches beacon info from Estimote Cloud then triggers authentication.
     * Callbacks will be called after info is fetched & authentication is done.
     */
    public void authenticate() {
        Logger.d("Verifying ownership of beacon");

        // Bluetooth authentication starts only after the cloud record arrives; a cloud failure
        // means no connection attempt is made.
        EstimoteCloud.getInstance().fetchBeaconDetails(macAddress, new Callback<BeaconInfo>() {
            @Override
            public void success(BeaconInfo info) {
                // Cached before connection.authenticate(), so the decorators and wrapCallback can
                // read it once the beacon is connected.
                beaconInfo = info;
                for (ConnectionListener callback : callbacks) {
                    callback.onAuthorized(info);
                }
                connection.authenticate();
            }

            @Override
            public void failure(ApiError error) {
                // An HTTP 404 is reported with code -1, and any other cloud error with code -3
                // plus the ApiError.
                if (error.errorCode == 404) {
                    for (ConnectionListener callback : callbacks) {
                        callback.onAuthenticationError(new AuthenticationException(-1));
                    }
                } else {
                    for (ConnectionListener callback : callbacks) {
                        callback.onAuthenticationError(new AuthenticationException(-3, error));
                    }
                }
            }
        });
    }

    /**
     * Listeners stay registered, so a later authenticate() reports to them again.
     */
    public void close() {
        connection.close();
    }

    /**
     * Checks whether {@link BeaconController} is connected to a beacon.
     *
     * @return true if the connection is working properly
     */
    public boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Adds a callback for connection events.
     *
     * @param connectionListener callback to be called on events
     */
    public void addConnectionCallback(ConnectionListener connectionListener) {
        callbacks.add(connectionListener);
    }


    /**
     * Removes a callback for connection events.
     *
     * @param connectionListener callback to be called on events
     */
    public void removeConnectionCallback(ConnectionListener connectionListener) {
        callbacks.remove(connectionListener);
    }

    /**
     * Clears callbacks for connection events.
     */
    public void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * Returns the first download whose hardware string equals the connected beacon's hardware
     * version, or null when none match or the list is empty.
     */
    private FirmwareDownload findFirmware(List<FirmwareDownload> firmwares) {
        for (FirmwareDownload download : firmwares) {
            if (download.hardware.equals(getHardwareVersion())) {
                return download;
            }
        }
        return null;
    }

    /**
     * Closes the connection, runs the firmware update and authenticates again once it is done.
     */
    public void updateBeacon(final OtaUpdater.Callback callback) {
        // The controller's connection is closed before the updater, built for the same MAC
        // address, starts. After either success or failure, authenticate() runs again, so
        // listeners get a fresh onAuthorized and then onConnected or an error.
        close();
        OtaUpdater otaUpdater = new OtaUpdater(context, macAddress, new OtaUpdater.Callback() {
            @Override
            public void onFailure(AuthException exception) {
                callback.onFailure(exception);
                authenticate();
            }

            @Override
            public void onProgress(float progres, String message) {
                callback.onProgress(progres, message);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                authenticate();
            }
        });
        otaUpdater.start();
    }

    public void checkFirmwareUpdate(final FirmwareCheckCallback firmwareCheckCallback) {
        // A live connection is needed because the comparison uses hardware and software versions
        // read from it.
        if (!connection.isConnected()) {
            firmwareCheckCallback.onError(new AuthenticationException(-3, "Not connected to beacon. Could not check firmware status."));
            return;
        }
        CloudClient.getInstance().getFirmwareV1(macAddress, new Callback<List<FirmwareDownload>>() {
            @Override
            public void success(List<FirmwareDownload> firmwares) {
                FirmwareDownload firmware = findFirmware(firmwares);
                if (firmware == null) {
                    firmwareCheckCallback.onError(new AuthException("Could not find firmware for your beacon"));
                } else if (new SemanticVersion(firmware.software.substring(1)).compareTo(new SemanticVersion(getSoftwareVersion().substring(1))) <= 0) {
                    firmwareCheckCallback.onBeaconUpToDate(firmware);
                } else {
                    firmwareCheckCallback.onBeaconNeedsUpdate(firmware);
                }
            }

            @Override
            public void failure(ApiError error) {
                // The ApiError is dropped, and only a fixed message reaches the caller.
                firmwareCheckCallback.onError(new AuthException("Could not check firmware status"));
            }
        });
    }

    /**
     * Sends only the name to the cloud and writes nothing to the beacon, yet a live connection is
     * still required.
     */
    public void writeLocationName(String name, final CompletionCallback callback) {
        if (!isConnected()) {
            callback.onError(new AuthenticationException(-3, "Not connected to beacon. Discarding changing location."));
            return;
        }
        getCloudApi().updateBeacon(macAddress, new BeaconInfoBuilder().setName(name).build(), new Callback<BeaconInfo>() {
            @Override
            public void success(BeaconInfo info) {
                // The cached record is replaced with the cloud's response.
                beaconInfo = info;
                callback.onSuccess();
            }

            @Override
            public void failure(ApiError error) {
                Logger.e("Cloud error", error);
                callback.onError(new AuthenticationException(-3, error));
            }
        });
    }

    /**
     * Opens a transaction with write operations
     */
    public SettingsEditor edit() {
        // Each call returns a new, independent editor, and nothing is sent until commit().
        return new SettingsEditor();
    }

    public AsyncValue<Boolean> basicPowerMode() {
        // Each accessor returns a fresh wrapper over the connection's property. Its decorate()
        // decides where a committed value goes in the cloud update.
        return new AbstractDelegatingSetting<Boolean>(connection.basicPowerMode()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder settingsBuilder, Boolean value) {
                settingsBuilder.setBasicPowerMode(value);
            }
        };
    }

    public AsyncValue<Boolean> smartPowerMode() {
        return new AbstractDelegatingSetting<Boolean>(connection.smartPowerMode()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder settingsBuilder, Boolean value) {
                settingsBuilder.setSmartPowerMode(value);
            }
        };
    }

    public AsyncValue<UUID> proximityUuid() {
        return new AbstractDelegatingSetting<UUID>(connection.proximityUuid()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder settingsBuilder, UUID uuid) {
                beaconInfoBuilder.setUuid(uuid);
                // Fills in whichever of major and minor this commit did not set, taking them from
                // the cached record, so the cloud always receives a full uuid, major and minor
                // triple. Example: set(major(), 5) and then set(proximityUuid(), u). The major
                // decorate gives major 5, with uuid and minor taken from beaconInfo. The uuid
                // decorate then overwrites uuid with u and keeps major 5.
                if (beaconInfoBuilder.major == null) {
                    beaconInfoBuilder.setMajor(beaconInfo.major);
                }
                if (beaconInfoBuilder.minor == null) {
                    beaconInfoBuilder.setMinor(beaconInfo.minor);
                }
            }
        };
    }

    public AsyncValue<Boolean> secureUUID() {
        // Backed by SecureUuidProperty, whose set() changes the cloud security flag before writing
        // the beacon, unlike the plain wrappers here.
        return new SecureUuidProperty(this, connection.secureUuid());
    }

    public AsyncValue<Integer> major() {
        return new AbstractDelegatingSetting<Integer>(connection.major()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder, Integer value) {
                beaconInfoBuilder.setMajor(value);
                // Same completion as in proximityUuid(): the missing uuid and minor come from
                // beaconInfo, which must already be loaded.
                if (beaconInfoBuilder.uuid == null) {
                    beaconInfoBuilder.setUuid(beaconInfo.uuid);
                }
                if (beaconInfoBuilder.minor == null) {
                    beaconInfoBuilder.setMinor(beaconInfo.minor);
                }
            }
        };
    }

    public AsyncValue<Integer> minor() {
        return new AbstractDelegatingSetting<Integer>(connection.minor()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder, Integer value) {
                beaconInfoBuilder.setMinor(value);
                // Missing uuid and major are taken from beaconInfo in the same way.
                if (beaconInfoBuilder.uuid == null) {
                    beaconInfoBuilder.setUuid(beaconInfo.uuid);
                }
                if (beaconInfoBuilder.major == null) {
                    beaconInfoBuilder.setMajor(beaconInfo.major);
                }
            }
        };
    }

    public AsyncValue<Integer> advertisingIntervalMillis() {
        return new AbstractDelegatingSetting<Integer>(connection.advertisingIntervalMillis()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 Integer advertisingIntervalMillis) {
                beaconSettingsBuilder.setAdvertisingIntervalMillis(advertisingIntervalMillis);
            }
        };
    }

    public AsyncValue<BroadcastingPower> broadcastingPower() {
        return new AbstractDelegatingSetting<BroadcastingPower>(connection.broadcastingPower()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 BroadcastingPower broadcastingPower) {
                beaconSettingsBuilder.setBroadcastingPower(broadcastingPower);
            }
        };
    }

    public AsyncValue<BroadcastingScheme> broadcastingScheme() {
        return new AbstractDelegatingSetting<BroadcastingScheme>(connection.broadcastingScheme()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 BroadcastingScheme settable) {
                beaconSettingsBuilder.setBroadcastingScheme(settable);
            }
        };
    }

    public AsyncValue<ConditionalBroadcasting> conditionalBroadcasting() {
        return new AbstractDelegatingSetting<ConditionalBroadcasting>(connection.conditionalBroadcasting()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 ConditionalBroadcasting settable) {
                beaconSettingsBuilder.setConditionalBroadcasting(settable);
            }
        };
    }

    public AsyncValue<String> eddystoneNamespace() {
        return new AbstractDelegatingSetting<String>(connection.eddystoneNamespace()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 String settable) {
                beaconSettingsBuilder.setEddystoneNamespace(settable);
            }
        };
    }

    public AsyncValue<String> eddystoneInstance() {
        return new AbstractDelegatingSetting<String>(connection.eddystoneInstance()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 String settable) {
                beaconSettingsBuilder.setEddystoneInstance(settable);
            }
        };
    }

    public AsyncValue<String> eddystoneUrl() {
        return new AbstractDelegatingSetting<String>(connection.eddystoneUrl()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder,
                                 String settable) {
                beaconSettingsBuilder.setEddystoneUrl(settable);
            }
        };
    }

    public String getHardwareVersion() {
        return connection.getHardwareVersion();
    }

    public String getSoftwareVersion() {
        return connection.getSoftwareVersion();
    }

    public Integer getBatteryPercent() {
        return connection.getBatteryPercent();
    }

    public MacAddress getMacAddress() {
        return macAddress;
    }

    public AsyncValue<Float> temperatureCalibration() {
        // An empty decorate() means a committed value is written to the beacon only, with no field
        // in the cloud update.
        return new AbstractDelegatingSetting<Float>(connection.temperatureCalibration()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder,
                                 BeaconInfoSettingsBuilder beaconSettingsBuilder, Float settable) {
            }
        };
    }

    public AsyncValue<Float> temperature() {
        return new AbstractDelegatingSetting<Float>(connection.temperature()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconSettingsBuilder, Float temperature) {
            }

            @Override
            public void getAsync(final AsyncValue.ValueCallback2<Float> callback) {
                // Fails at once when disconnected or when the firmware lacks the property.
                // Otherwise it writes the read-trigger characteristic and reads the temperature
                // only after that write succeeds, so the value read follows the trigger.
                if (!isConnected() || !connection.temperature().isAvailable()){
                    callback.onFailure();
                } else {
                    BluetoothGattCharacteristic characteristic = connection.estimoteService.getTemperatureReadTriggerCharacteristic();
                    connection.blueRock.writeCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            connection.temperature().getAsync(callback);
                        }

                        @Override
                        public void onFailure(GattStatus status, int originOfError) {
                            callback.onFailure();
                        }
                    });
                }
            }
        };
    }

    public AsyncValue<MovementState> motionState() {
        // As with the temperature wrappers, nothing from this setting reaches the cloud update.
        return new AbstractDelegatingSetting<MovementState>(connection.accelerometerState()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconInfoSettingsBuilder, MovementState movementState) {

            }
        };
    }

    public AsyncValue<Boolean> motionDetectionEnabled() {
        return new AbstractDelegatingSetting<Boolean>(connection.accelerometerEnabled()) {
            @Override
            public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettingsBuilder beaconInfoSettingsBuilder, Boolean aBoolean) {

            }
        };
    }

    public void setMotionListener(AsyncValue.ValueCallback2<MovementState> callback) {
        // Precedence is (connected and available) or null. A null callback therefore always goes
        // to setIndicationListener, and the else branch runs only with a non-null callback, on
        // which onFailure() is called.
        if (isConnected() && connection.accelerometerState().isAvailable() || callback == null) {
            connection.accelerometerState().setIndicationListener(callback);
        } else {
            Logger.w("Callback was not registered because connection is closed or property is not available for this firmware.");
            callback.onFailure();
        }
    }

    /**
     * In authenticate(), onAuthorized follows the cloud fetch, then comes onConnected after
     * Bluetooth authentication and the cloud sync, or onAuthenticationError at whichever step
     * fails. onDisconnected is relayed from the connection.
     */
    public interface ConnectionListener {
        void onConnected(BeaconInfo beaconInfo);

        void onDisconnected();

        void onAuthorized(BeaconInfo beaconInfo);

        void onAuthenticationError(AuthenticationException exception);
    }

    /**
     * Serves both as the caller's callback and for internal chaining through
     * PendingSettingCallback, RealIdCallback and wrapCallback.
     */
    public interface CompletionCallback {
        void onSuccess();

        void onError(AuthenticationException exception);
    }

    /**
     * A check that gets past the connection test reports through one of these three methods.
     */
    public interface FirmwareCheckCallback {
        void onBeaconUpToDate(FirmwareDownload downloadInfo);

        void onBeaconNeedsUpdate(FirmwareDownload downloadInfo);

        void onError(AuthException exception);
    }

    /**
     * Records setting and value pairs in call order. commit() validates and decorates them, then
     * sends one cloud update, and CommitCallback writes each value to the beacon once the cloud
     * accepts it.
     */
    public class SettingsEditor {
        List<Pair<AbstractDelegatingSetting<Object>, Object>> settings = new ArrayList<>();

        public <K> SettingsEditor set(AsyncValue<K> setting, K value) {
            // Only AbstractDelegatingSetting wrappers are accepted, because commit() needs their
            // isValid() and decorate().
            Preconditions.checkArgument(setting instanceof AbstractDelegatingSetting, "Property isn't BeaconConnection's property");
            AbstractDelegatingSetting<K> delegator = (AbstractDelegatingSetting<K>) setting;
            // Duplicates are kept. Setting the same property twice decorates both values in order,
            // so the later one wins in the cloud update, and both are written to the beacon.
            settings.add(Pair.create((AbstractDelegatingSetting<Object>) delegator, (Object) value));
            return this;
        }

        @SuppressWarnings("unchecked")
        public void commit(CompletionCallback callback) {
            BeaconInfoBuilder beaconInfoBuilder = new BeaconInfoBuilder();
            BeaconInfoSettingsBuilder beaconSettingsBuilder = new BeaconInfoSettingsBuilder();
            // Validation runs in recorded order. The first invalid value aborts with code -4 and
            // that setting's expected format, before anything is sent to the cloud or the beacon.
            for (Pair<AbstractDelegatingSetting<Object>, Object> setting : settings) {
                if (setting.first.isValid(setting.second)) {
                    setting.first.decorate(beaconInfoBuilder, beaconSettingsBuilder, setting.second);
                } else {
                    callback.onError(new AuthenticationException(-4,
                                                                 setting.first.getExpectedFormat()));
                    return;
                }
            }
            // The cloud is updated before the beacon, and CommitCallback performs the device
            // writes only when this update succeeds.
            getCloudApi().updateBeacon(macAddress, beaconInfoBuilder.setSettings(beaconSettingsBuilder.build()).build(),
                                       new CommitCallback(BeaconController.this, this, callback));
        }
    }
}
