/*
 * Manages one Bluetooth GATT connection to a beacon: it connects, authenticates, reads the
 * device's characteristics and then offers typed, version-tagged accessors for them.
 * authenticate() only opens the connection; the rest runs in BeaconConnectionHandler's callbacks.
 * onConnected sorts the discovered services into four caches, reads the software version, and
 * picks cloud or on-beacon authentication. readAllCharacteristics then fills the caches before
 * AuthenticationCallback.onAuthenticated fires. Problems along the way go to
 * refreshCharacteristics, which refreshes the GATT connection once and reports errors after that.
 */
package com.estimote.sdk.connection.internal.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.auth.AuthenticationManager;
import com.estimote.sdk.auth.MovementState;
import com.estimote.sdk.beacon.BroadcastingPower;
import com.estimote.sdk.beacon.BroadcastingScheme;
import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.connection.internal.AuthService;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.estimote.sdk.connection.internal.CharacteristicProperty;
import com.estimote.sdk.connection.internal.CloudAuthenticator;
import com.estimote.sdk.connection.internal.DeviceInfo;
import com.estimote.sdk.connection.internal.EstimoteService;
import com.estimote.sdk.connection.internal.GattCharacteristicCache;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattConnector;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.exception.AuthenticationException;
import com.estimote.sdk.util.version.SemanticVersion;
import com.estimote.sdk.util.log.Logger;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeaconConnection
{
    /**
     * Lowest firmware version, compared after its leading letter is removed, that selects cloud
     * authentication; A3.2.0 qualifies, A3.1.9 does not.
     */
    private static final SemanticVersion CLOUD_AUTH_MIN_VERSION = new SemanticVersion("3.2.0");

    /**
     * Configuration characteristics found in onConnected; every property accessor takes its
     * characteristic from here.
     */
    public final EstimoteService estimoteService;
    /**
     * Device-info cache. Its software version drives the scramble check, the choice of
     * authenticator and the version passed to each accessor.
     */
    public final DeviceInfo versionService;
    /**
     * Characteristics used by the on-beacon authenticator.
     */
    public final AuthService authService;
    /**
     * Characteristics used by the cloud authenticator.
     */
    public final GattCharacteristicCache cloudAuthService;

    /**
     * The single GATT connection shared by both authenticators and every property built here; its
     * listener is the inner handler created in the constructor.
     */
    public final GattConnection blueRock;
    public final AuthenticationManager authenticator;
    public final CloudAuthenticator cloudAuthenticator;

    /**
     * Receives the final outcome of authenticate() and later disconnects.
     */
    public final AuthenticationCallback callback;

    /**
     * The caches are created before the connection and the authenticators because the
     * authenticators receive references to them; callback is set first because the handler reports
     * through it.
     */
    public BeaconConnection(Context context, MacAddress macAddress, AuthenticationCallback callback)
    {
        this.callback = callback;

        this.versionService = new DeviceInfo();
        this.estimoteService = new EstimoteService();
        this.authService = new AuthService();
        this.cloudAuthService = new GattCharacteristicCache();

        this.blueRock = new GattConnection(context, new GattConnector(context, macAddress), new BeaconConnectionHandler(context));
        this.authenticator = new AuthenticationManager(this.blueRock, macAddress, this.authService, this.versionService);
        this.cloudAuthenticator = new CloudAuthenticator(this.blueRock, macAddress, cloudAuthService);
    }

    /**
     * A version counts as readable only when it contains a dot and starts with A or B. A3.2.0
     * passes, while 3.2.0 or A320 count as scrambled and lead to a refresh.
     */
    private boolean looksScrambled(String version)
    {
        return (version.indexOf('.') == -1) || (!version.startsWith("A") && !version.startsWith("B"));
    }

    /**
     * Each accessor builds a new property on every call, passing the software version string as it
     * is at that moment. A property built before onConnected reads the version keeps the old
     * value, so build properties after authentication.
     */
    public CharacteristicProperty<Long> accelerometerCounter()
    {
        return CharacteristicProperty.<Long>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.ACCELEROMETER_COUNTER_CHAR))
                .converter(CharacteristicConverters.ACCELEROMETER_COUNTER_CONVERTER)
                .build();
    }

    /**
     * Uses the shared service configuration characteristic. accelerometerEnabled, basicPowerMode,
     * broadcastingScheme, conditionalBroadcasting, secureUuid and smartPowerMode all read it and
     * differ only in converter and minimum version.
     */
    public CharacteristicProperty<Boolean> accelerometerEnabled()
    {
        return CharacteristicProperty.<Boolean>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                .converter(CharacteristicConverters.ACCELEROMETER_ENABLED_CONVERTER)
                .build();
    }

    public CharacteristicProperty<MovementState> accelerometerState()
    {
        return CharacteristicProperty.<MovementState>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.ACCELEROMETER_STATE_CHAR))
                .converter(CharacteristicConverters.ACCELEROMETER_STATE_CONVERTER)
                .build();
    }

    /**
     * Minimum version A1.9, the same as the major, minor, UUID, power and temperature accessors.
     */
    public CharacteristicProperty<Integer> advertisingIntervalMillis()
    {
        return CharacteristicProperty.<Integer>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.ADVERTISING_INTERVAL_CHAR))
                .converter(CharacteristicConverters.ADVERTISING_INTERVAL)
                .build();
    }

    /**
     * Only starts the GATT connection and returns; the result arrives later on the callback
     * through BeaconConnectionHandler.
     */
    public void authenticate()
    {
        this.blueRock.connect();
    }

    public CharacteristicProperty<Boolean> basicPowerMode()
    {
        return CharacteristicProperty.<Boolean>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                .converter(CharacteristicConverters.BASIC_POWER_MODE)
                .build();
    }

    public CharacteristicProperty<BroadcastingPower> broadcastingPower()
    {
        return CharacteristicProperty.<BroadcastingPower>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.POWER_CHAR))
                .converter(CharacteristicConverters.BROADCASTING_POWER)
                .build();
    }

    /**
     * Needs A3.1, as do the three Eddystone accessors.
     */
    public CharacteristicProperty<BroadcastingScheme> broadcastingScheme()
    {
        return CharacteristicProperty.<BroadcastingScheme>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                .converter(CharacteristicConverters.BROADCASTING_SCHEME)
                .build();
    }

    /**
     * Closes the GATT connection shared by the authenticators and by every property built from
     * this object.
     */
    public void close()
    {
        this.blueRock.close();
    }

    /**
     * The only accessor with a three-part minimum version, A3.0.1.
     */
    public CharacteristicProperty<ConditionalBroadcasting> conditionalBroadcasting()
    {
        return CharacteristicProperty.<ConditionalBroadcasting>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A3.0.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                .converter(CharacteristicConverters.CONDITIONAL_BROADCASTING)
                .build();
    }

    public CharacteristicProperty<String> eddystoneInstance()
    {
        return CharacteristicProperty.<String>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.EDDYSTONE_UID_INSTANCE_CHAR))
                .converter(CharacteristicConverters.EDDYSTONE_INSTANCE)
                .build();
    }

    public CharacteristicProperty<String> eddystoneNamespace()
    {
        return CharacteristicProperty.<String>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.EDDYSTONE_UID_NAMESPACE_CHAR))
                .converter(CharacteristicConverters.EDDYSTONE_NAMESPACE)
                .build();
    }

    public CharacteristicProperty<String> eddystoneUrl()
    {
        return CharacteristicProperty.<String>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.EDDYSTONE_URL_CHAR))
                .converter(CharacteristicConverters.EDDYSTONE_URL)
                .build();
    }

    public Integer getBatteryPercent()
    {
        return this.estimoteService.getBatteryPercent();
    }

    public String getHardwareVersion()
    {
        return this.versionService.getHardwareVersion();
    }

    /**
     * This is the value that looksScrambled checks and chooseAuthenticator parses, once
     * onConnected has fed the software characteristic to versionService.
     */
    public String getSoftwareVersion()
    {
        return this.versionService.getSoftwareVersion();
    }

    public boolean isConnected()
    {
        return this.blueRock.isConnected();
    }

    /**
     * major and minor share the MAJOR_MINOR converter and differ only in the characteristic they
     * read.
     */
    public CharacteristicProperty<Integer> major()
    {
        return CharacteristicProperty.<Integer>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.MAJOR_CHAR))
                .converter(CharacteristicConverters.MAJOR_MINOR)
                .build();
    }

    public CharacteristicProperty<Integer> minor()
    {
        return CharacteristicProperty.<Integer>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.MINOR_CHAR))
                .converter(CharacteristicConverters.MAJOR_MINOR)
                .build();
    }

    public CharacteristicProperty<UUID> motionUuid()
    {
        return CharacteristicProperty.<UUID>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.UUID_MOTION_CHAR))
                .converter(CharacteristicConverters.UUID_CONVERTER)
                .build();
    }

    /**
     * Same converter as motionUuid, applied to the normal UUID characteristic.
     */
    public CharacteristicProperty<UUID> proximityUuid()
    {
        return CharacteristicProperty.<UUID>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.UUID_NORMAL_CHAR))
                .converter(CharacteristicConverters.UUID_CONVERTER)
                .build();
    }

    /**
     * Requires A2.2, as does secureUuid.
     */
    public CharacteristicProperty<Integer> realId()
    {
        return CharacteristicProperty.<Integer>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.2")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.REAL_ID))
                .converter(CharacteristicConverters.REAL_ID_CONVERTER)
                .build();
    }

    public CharacteristicProperty<Boolean> secureUuid()
    {
        return CharacteristicProperty.<Boolean>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.2")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                .converter(CharacteristicConverters.SECURITY_ENABLED_CONVERTER)
                .build();
    }

    public CharacteristicProperty<Boolean> smartPowerMode()
    {
        return CharacteristicProperty.<Boolean>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.SERVICE_CONFIGURATION_CHAR))
                .converter(CharacteristicConverters.SMART_POWER_MODE)
                .build();
    }

    /**
     * temperature and temperatureCalibration read the same TEMP_CHAR and differ only in converter.
     */
    public CharacteristicProperty<Float> temperature()
    {
        return CharacteristicProperty.<Float>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.TEMP_CHAR))
                .converter(CharacteristicConverters.TEMPERATURE)
                .build();
    }

    public CharacteristicProperty<Float> temperatureCalibration()
    {
        return CharacteristicProperty.<Float>newBuilder()
                .blueRock(this.blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(this.getSoftwareVersion())
                .characteristic(this.estimoteService.getCharacteristic(AuthUuids.TEMP_CHAR))
                .converter(CharacteristicConverters.TEMPERATURE_CALIBRATION)
                .build();
    }

    /**
     * Outcome of authenticate(). onAuthenticated fires after all characteristics are read.
     * onAuthenticationError carries code -2 for connection or refresh failures and -3 for a failed
     * characteristic read. onDisconnected fires when the link drops.
     */
    public interface AuthenticationCallback
    {
        void onAuthenticated(GattConnection blueRock);

        void onAuthenticationError(AuthenticationException e);

        void onDisconnected();
    }

    /**
     * Connection listener that drives authentication step by step. It is created once per
     * BeaconConnection, so its refresh state lasts as long as the connection object.
     */
    private class BeaconConnectionHandler implements GattConnection.ConnectionListener
    {
        /**
         * Set once a refresh of the characteristics has been requested. A second refresh attempt
         * means that refreshing has failed, so an error is reported instead.
         */
        private boolean refreshPending = false;

        /**
         * Handler on the main looper, used to post GATT refreshes.
         */
        private final Handler handler;

        BeaconConnectionHandler(Context context)
        {
            this.handler = new Handler(context.getMainLooper());
        }

        /**
         * Reads every device-info characteristic and, outside bootloader mode, every configuration
         * characteristic. It calls onAuthenticated once the last successful read empties the list.
         */
        private void readAllCharacteristics()
        {
            // Copy-on-write lets read callbacks remove entries while this loop iterates over its
            // own snapshot.
            final CopyOnWriteArrayList<BluetoothGattCharacteristic> remaining = new CopyOnWriteArrayList<>();
            // Makes sure only the first failed read is reported. A failed characteristic stays in
            // the list, so onAuthenticated never follows a failure.
            final AtomicBoolean failureReported = new AtomicBoolean(false);
            remaining.addAll(versionService.getAvailableCharacteristics());

            if(!versionService.isBootloader())
            {
                remaining.addAll(estimoteService.getAvailableCharacteristics());
            }

            for (final BluetoothGattCharacteristic characteristic : remaining)
            {
                blueRock.readCharacteristic(characteristic, new GattConnection.CharacteristicCallback()
                {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic)
                    {
                        // Each success is removed and fed to both caches, because the list mixes
                        // characteristics from the two services. The read that empties the list
                        // reports success.
                        remaining.remove(characteristic);

                        estimoteService.update(characteristic);
                        versionService.update(characteristic);

                        if (remaining.isEmpty())
                        {
                            Logger.v("Authenticated to beacon");
                            callback.onAuthenticated(blueRock);
                        }
                    }

                    @Override
                    public void onFailure(GattStatus status, int errorCode)
                    {
                        if (failureReported.compareAndSet(false, true))
                        {
                            callback.onAuthenticationError(new AuthenticationException(-3, "Could read beacon details"));
                        }
                    }
                });
            }
        }

        /**
         * Handles every recoverable problem. The first call sets refreshPending and posts
         * blueRock.refresh(). Nothing here clears the flag, so every later call reports error -2
         * with the reason, plus the cause when one is given.
         */
        private void refreshCharacteristics(String reason, AuthException e)
        {
            Logger.v("Refreshing characteristics: " + reason);

            if (this.refreshPending)
            {
                // we've already tried to refresh the services, so it failed this time
                if (e != null)
                {
                    callback.onAuthenticationError(new AuthenticationException(-2, reason, e));
                }
                else
                {
                    callback.onAuthenticationError(new AuthenticationException(-2, reason));
                }
            }
            else
            {
                // prepare to refresh the services
                this.refreshPending = true;

                // the refresh is run on the main looper
                this.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        blueRock.refresh();
                    }
                });
            }
        }

        private void chooseAuthenticator()
        {
            // Runs only after looksScrambled passed, so the version starts with a letter that
            // substring(1) drops. A3.2.0 becomes 3.2.0, meets the 3.2.0 minimum and selects cloud
            // auth unless the beacon is in bootloader mode; A3.1.0 uses beacon auth.
            SemanticVersion softwareVersion = new SemanticVersion(versionService.getSoftwareVersion().substring(1));

            if (!versionService.isBootloader() && softwareVersion.compareTo(CLOUD_AUTH_MIN_VERSION) >= 0)
            {
                Logger.v("Using cloud authentication");
                // Both branches end the same way: success reads all characteristics, and failure
                // goes to refreshCharacteristics.
                cloudAuthenticator.start(new AuthenticationManager.AuthListener()
                {
                    @Override
                    public void onAuthenticated()
                    {
                        readAllCharacteristics();
                    }

                    @Override
                    public void onAuthenticationFailed(AuthException e)
                    {
                        refreshCharacteristics("Failed to authenticate using cloud auth", e);
                    }
                });
            }
            else
            {
                Logger.v("Using beacon authentication");
                authenticator.start(new AuthenticationManager.AuthListener()
                {
                    @Override
                    public void onAuthenticated()
                    {
                        readAllCharacteristics();
                    }

                    @Override
                    public void onAuthenticationFailed(AuthException e)
                    {
                        refreshCharacteristics("Failed to authenticated using beacon auth", e);
                    }
                });
            }
        }

        @Override
        public void onConnected(List<BluetoothGattService> servicesList)
        {
            // Each cache picks its own services from the discovered list; this must happen before
            // the availability check and any characteristic lookup.
            versionService.processGattServices(servicesList);
            authService.processGattServices(servicesList);
            cloudAuthService.processGattServices(servicesList);
            estimoteService.processGattServices(servicesList);

            // Continues only when the version service exists and at least one auth service does.
            // For example, version and cloud auth present with on-beacon auth missing still
            // continues.
            if (!versionService.isAvailable() || (!authService.isAvailable() && !cloudAuthService.isAvailable()))
            {
                Logger.v("Version service or one of auth services are not available. Refreshing characteristics");
                refreshCharacteristics("Version service or one of auth services are not available", null);
            }
            else
            {
                // The software version is read first because both the scramble check and the
                // choice of authenticator depend on it.
                blueRock.readCharacteristic(versionService.getSoftwareCharacteristic(), new GattConnection.CharacteristicCallback()
                {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic)
                    {
                        versionService.update(characteristic);

                        // A garbled version is treated as stale service data and triggers a
                        // refresh rather than an error, at least on the first occurrence.
                        if (looksScrambled(versionService.getSoftwareVersion()))
                        {
                            refreshCharacteristics("Software version looks scrambled", null);
                        }
                        else
                        {
                            chooseAuthenticator();
                        }
                    }

                    @Override
                    public void onFailure(GattStatus status, int errorCode)
                    {
                        refreshCharacteristics("Failed to get software version", null);
                    }
                });
            }
        }

        @Override
        public void onDisconnected()
        {
            // Forwarded as is; a disconnect leaves refreshPending unchanged.
            callback.onDisconnected();
        }

        @Override
        public void onConnectionError(GattStatus status, String errorMessage)
        {
            // Connection errors skip the refresh attempt and report code -2 at once.
            callback.onAuthenticationError(new AuthenticationException(-2, errorMessage));
        }
    }
}
