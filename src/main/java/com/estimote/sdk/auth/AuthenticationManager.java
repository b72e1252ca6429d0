/*
 * Runs a challenge-response authentication with a beacon over GATT. start picks a key from the
 * firmware major version and bootloader state. authenticate then writes a first-step secret
 * derived from a random seed. After that succeeds, the same characteristic is read back 500 ms
 * later, and its value is combined with the seed, auth source and key into the auth vector write.
 * Fields key, listener, seed and response carry state across these asynchronous callbacks, so a
 * second start before the first ends overwrites them.
 */
package com.estimote.sdk.auth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.estimote.sdk.connection.internal.DeviceInfo;
import com.estimote.sdk.connection.internal.AuthService;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.AuthSource;
import com.estimote.sdk.ParseUtils;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.UnsignedInt;
import com.estimote.sdk.internal.utils.AuthCrypto;
import com.estimote.sdk.util.log.Logger;

public class AuthenticationManager {
    private final GattConnection gattClient;
    private final AuthSource authSource;
    private final AuthService authService;
    private final Handler handler;
    private final DeviceInfo deviceInfo;

    private AuthListener listener;
    private byte[] key;
    /**
     * Both are set during a run: seed in authenticate, response from the beacon's reply.
     */
    private long response, seed;

    public interface AuthListener {
        void onAuthenticated();

        void onAuthenticationFailed(AuthException cause);
    }

    public AuthenticationManager(GattConnection gattClient, AuthSource authSource, AuthService authService, DeviceInfo deviceInfo) {
        this.gattClient = gattClient;
        this.authSource = authSource;
        this.authService = authService;
        this.deviceInfo = deviceInfo;
        // The no-argument Handler binds to the calling thread's Looper, so construct this on a
        // thread that has one; the delayed callbacks run there.
        this.handler = new Handler();
    }

    public void start(final AuthListener listener) {
        String version = deviceInfo.getSoftwareVersion();
        boolean inBootloader = deviceInfo.isBootloader();
        // Skips the first character and parses up to the first dot, so the version needs a dot
        // after index 1; with no dot, indexOf gives -1 and substring throws.
        int firmwareMajorVersion = ParseUtils.parseInt(version.substring(1, version.indexOf('.')));

        // Firmware 3 and newer, when not in bootloader, uses the new fixed key.
        byte[] key;
        // Bootloader mode always takes FIXED_KEY, even when the major version is 3 or more.
        if (inBootloader || firmwareMajorVersion < 3) {
            key = AuthCrypto.FIXED_KEY;
        } else {
            key = AuthCrypto.NEW_FIXED_KEY;
        }
        authenticate(key, listener);
    }

    private void writeAuthVector(BluetoothGattCharacteristic seedCharacteristic) {
        // The uint32 at offset 0 goes through UnsignedInt into a long, so it is not handled as a
        // signed int.
        response = UnsignedInt.fromIntBits(seedCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0)).longValue();
        BluetoothGattCharacteristic authVector = authService.getAuthVectorCharacteristic();
        // Relies on seed and key stored by authenticate, so this step only works after the seed
        // write.
        byte[] value = AuthCrypto.secondStepSecret(seed, response, authSource, key);
        authVector.setValue(value);

        gattClient.writeCharacteristic(authVector, new GattConnection.CharacteristicCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic returnedAuthVector) {
                notifyAuthenticated();
            }

            @Override
            public void onFailure(GattStatus status, int errorCode) {
                Logger.w("Authentication failed: auth source write failed");
                listener.onAuthenticationFailed(new AuthException("Authentication failed: auth source write failed"));
            }
        });
    }

    private void readSeedResponse(final BluetoothGattCharacteristic seedResponse) {
        // The read is posted 500 ms after the seed write succeeds and targets the characteristic
        // that was just written.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gattClient.readCharacteristic(seedResponse, new GattConnection.CharacteristicCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic returnedSeedResponse) {
                        writeAuthVector(returnedSeedResponse);
                    }

                    @Override
                    public void onFailure(GattStatus status, int errorCode) {
                        Logger.w("Auth failed: could not read beacon's response to seed");
                        listener.onAuthenticationFailed(new AuthException("Auth failed: could not read beacon's response to seed"));
                    }
                });
            }
        }, 500);
    }

    private void notifyAuthenticated() {
        // Success reaches the listener 500 ms after the auth vector write, on the handler's
        // thread. Failures are reported directly from the GATT callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAuthenticated();
            }
        }, 500);
    }

    private void authenticate(byte[] key, final AuthListener listener) {
        this.key = key;
        this.listener = listener;
        // Key and listener are already stored; a missing service fails synchronously, before any
        // GATT write.
        if (!authService.isAvailable()) {
            Logger.w("Authentication service is not available on the beacon");
            listener.onAuthenticationFailed(new AuthException("Authentication service is not available on the beacon"));
        } else {
            // Only firstStepSecret of the seed goes to the beacon; the raw seed stays in the field
            // for the second step.
            seed = AuthCrypto.randomUnsignedInt();
            final BluetoothGattCharacteristic seedCharacteristic = authService.getAuthSeedCharacteristic();
            int firstStepSecret = AuthCrypto.firstStepSecret(seed);
            seedCharacteristic.setValue(firstStepSecret, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            gattClient.writeCharacteristic(seedCharacteristic, new GattConnection.CharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic returnedSeedCharacteristic) {
                    readSeedResponse(returnedSeedCharacteristic);
                }

                @Override
                public void onFailure(GattStatus status, int errorCode) {
                    Logger.w("Authentication failed: seed not negotiated");
                    listener.onAuthenticationFailed(new AuthException("Authentication failed: seed not negotiated"));
                }
            });
        }
    }
}
