/*
 * Runs a two-step challenge with a device. authenticate writes a value derived from a fresh random
 * seed to the auth seed register. After 500 ms, an AuthSeedReader reads the device's reply, and
 * sendAuthVector combines the seed, that nonce, the device address and the key into an auth vector
 * and writes it. The caller gets success 500 ms after that write, and any write or read failure is
 * passed on unchanged. The seed field links the two steps, so each instance can run only one
 * authentication at a time.
 */
package com.estimote.sdk.connection.internal.properties;

import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.ArrayUtils;
import com.estimote.sdk.DeviceId;
import com.estimote.sdk.MacAddress;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.internal.utils.AuthCrypto;
import com.estimote.sdk.util.bytes.ByteUtils;

public class Authenticator implements com.estimote.sdk.connection.internal.protocol.Authenticator {

    /**
     * Set by authenticate and read by sendAuthVector; a second authenticate before the first
     * finishes replaces it.
     */
    private long seed;
    private long deviceNonce;

    private DeviceId identifier;

    private Handler handler;

    private byte[] key;

    public Authenticator(Context context, DeviceId identifier) {
        this.identifier = identifier;
        // Delayed steps and the final success callback run on the main thread.
        this.handler = new Handler(context.getMainLooper());
        this.key = AuthCrypto.FIXED_KEY;
    }

    @Override
    public void authenticate(final DeviceConnection connection, final AuthCallback callback) {

        seed = AuthCrypto.randomUnsignedInt();
        long firstStage = AuthCrypto.firstStepSecret(seed);

        byte[] firstStageBytes = ByteUtils.toByteArray(firstStage, 20);

        connection.writeProperty(new PropertyId<>(ConfigRegister.AUTH_SEED), firstStageBytes, new Protocol.WriteCallback() {
            @Override
            public void onSuccess() {
                scheduleAuthSeedRead(connection, callback);
            }

            @Override
            public void onFailure(EstimoteException error) {
                callback.onFailure(error);
            }
        });
    }

    final void sendAuthVector(byte[] deviceNonceData, DeviceConnection connection, final AuthCallback callback) {
        deviceNonce = bytesToLong(deviceNonceData);

        // The identifier's bytes are reversed before being turned into the MAC address used in the
        // vector.
        byte[] authVector = AuthCrypto.secondStepSecret(seed, deviceNonce, MacAddress.fromBytes(ArrayUtils.revertBytes(identifier.toBytes())), key);

        connection.writeProperty(new PropertyId<>(ConfigRegister.AUTH_VECTOR), authVector, new Protocol.WriteCallback() {
            @Override
            public void onSuccess() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                }, 500);
            }

            @Override
            public void onFailure(EstimoteException error) {
                callback.onFailure(error);
            }
        });
    }

    private static int unsignedByte(byte aByte) {
        return aByte & 0xFF;
    }

    // Reads the first four bytes as a little-endian unsigned 32-bit value.
    private static long bytesToLong(byte[] bytes) {
        // The sum is done in int, so byte 3 makes it negative when its top bit is set, and the
        // mask restores the unsigned value: {01,00,00,80} gives int -2147483647, then 2147483649
        // (0x80000001).
        long l = (unsignedByte(bytes[0])
                + (unsignedByte(bytes[1]) << 8)
                + (unsignedByte(bytes[2]) << 16)
                + (unsignedByte(bytes[3]) << 24)) & 0xFFFFFFFFL;

        return l;

    }

    private void scheduleAuthSeedRead(DeviceConnection connection, AuthCallback callback) {
        handler.postDelayed(new AuthSeedReader(this, connection, callback), 500);
    }
}
