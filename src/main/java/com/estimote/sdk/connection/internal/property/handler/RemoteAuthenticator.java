/*
 * Authenticates a device connection through a chain of steps run by the cloud. It writes 0xFF to
 * request an auth level, reads the device's challenge, and exchanges it with the cloud for a
 * response and a cloud challenge. It then writes the response to the device, confirms that the
 * device reports level 0xFF, writes the cloud challenge, reads the device's answer and has the
 * cloud verify it. Each step starts only from the success callback of the step before. The first
 * failure, from the device or the cloud, goes to the caller's AuthCallback and ends the chain.
 */
package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;
import com.estimote.sdk.api.adapters.ChallengeResponse;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Authenticator;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.log.Logger;

public class RemoteAuthenticator implements Authenticator {

    /**
     * Device identifier sent with both cloud calls; the live link is the DeviceConnection that is
     * passed to authenticate.
     */
    private DeviceId connection;
    private CloudClient cloudClient;

    public RemoteAuthenticator(DeviceId connection) {
        this.connection = connection;
        // The shared cloud client instance, fetched once when the object is built.
        this.cloudClient = CloudClient.getInstance();
    }

    @Override
    public void authenticate(final DeviceConnection deviceConnection, final AuthCallback callback) {
        // The first step writes the single byte 0xFF; only a successful write moves on to reading
        // the local challenge.
        deviceConnection.writeProperty(RegisterIds.REMOTE_SENDS_AUTH_LEVEL_REQUEST, new byte[]{(byte) 0xFF}, new Protocol.WriteCallback() {
            @Override public void onSuccess() {
                readLocalChallenge(deviceConnection, callback);
            }

            @Override public void onFailure(EstimoteException cause) {
                callback.onFailure(cause);
            }
        });
    }

    private void readLocalChallenge(final DeviceConnection deviceConnection, final AuthCallback callback) {
        deviceConnection.readProperty(RegisterIds.REMOTE_GETS_LOCAL_CHALLENGE, new Protocol.ReadCallback() {
            @Override public void onSuccess(byte[] data) {
                exchangeChallenge(deviceConnection, data, callback);
            }

            @Override public void onFailure(EstimoteException cause) {
                callback.onFailure(cause);
            }
        });
    }

    private void exchangeChallenge(final DeviceConnection deviceConnection, byte[] localChallenge, final AuthCallback callback) {
        // The device's challenge bytes are sent as a hex string. The reply holds both the response
        // for the device and a cloud challenge that is used after the auth-level check.
        cloudClient.exchangeChallenges(connection, HexCodec.of(localChallenge).hex(), new Callback<ChallengeResponse>() {
            @Override public void success(ChallengeResponse challengeResponse) {
                writeLocalChallengeResponse(deviceConnection, challengeResponse, callback);
            }

            @Override public void failure(ApiError error) {
                Logger.e("Cloud auth: could not obtain auth challenge response from Cloud", error);

                callback.onFailure(new EstimoteException(error));
            }
        });
    }

    private void writeLocalChallengeResponse(final DeviceConnection deviceConnection, final ChallengeResponse challengeResponse, final AuthCallback callback) {
        // The cloud's hex response is decoded back to bytes before it is written to the device.
        deviceConnection.writeProperty(RegisterIds.REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE, HexCodec.decodeHex(challengeResponse.challengeResponse).toByteArray(), new Protocol.WriteCallback() {
            @Override
            public void onSuccess() {
                checkCurrentAuthLevel(deviceConnection, challengeResponse, callback);
            }

            @Override
            public void onFailure(EstimoteException cause) {
                callback.onFailure(cause);
            }
        });
    }

    private void checkCurrentAuthLevel(DeviceConnection deviceConnection, ChallengeResponse challengeResponse, AuthCallback callback) {
        // The state that later steps need is carried in the named callback object rather than in
        // fields of the authenticator.
        deviceConnection.readProperty(RegisterIds.REMOTE_CHECKS_CURRENT_AUTH_LEVEL, new AuthLevelCallback(this, deviceConnection, challengeResponse, callback));
    }

    /**
     * Holds the connection, the cloud reply and the caller's callback across the last three steps,
     * including for its nested write callback.
     */
    class AuthLevelCallback implements Protocol.ReadCallback {
        final RemoteAuthenticator owner;
        final DeviceConnection deviceConnection;
        final ChallengeResponse challengeResponse;
        final AuthCallback callback;

        AuthLevelCallback(RemoteAuthenticator owner, DeviceConnection deviceConnection, ChallengeResponse challengeResponse, AuthCallback callback) {
            this.owner = owner;
            this.deviceConnection = deviceConnection;
            this.challengeResponse = challengeResponse;
            this.callback = callback;
        }

        @Override
        public void onSuccess(byte[] data) {
            // Only a first byte of 0xFF counts as accepted, so the reply must hold at least one
            // byte.
            boolean valid = data[0] == (byte) 0xFF;

            if (valid) {
                // The second half begins here: the cloud's challenge is written to the device, and
                // the device's answer is then read and handed to the cloud for checking.
                deviceConnection.writeProperty(RegisterIds.REMOTE_SENDS_REM_CHALLENGE, HexCodec.decodeHex(challengeResponse.cloudChallenge).toByteArray(), new ChallengeWriteCallback(this));
            } else {
                callback.onFailure(new EstimoteException("Cloud challenge is invalid"));
            }
        }

        @Override
        public void onFailure(EstimoteException cause) {
            callback.onFailure(cause);
        }

        class ChallengeWriteCallback implements Protocol.WriteCallback {
            final AuthLevelCallback authLevelCallback;

            ChallengeWriteCallback(AuthLevelCallback authLevelCallback) {
                this.authLevelCallback = authLevelCallback;
            }

            @Override
            public void onSuccess() {
                // Continues through the outer authenticator held in owner, with the connection and
                // callback saved by the enclosing callback.
                authLevelCallback.owner.readRemoteChallengeResponse(authLevelCallback.deviceConnection, authLevelCallback.callback);
            }

            @Override
            public void onFailure(EstimoteException cause) {
                authLevelCallback.callback.onFailure(cause);
            }
        }
    }

    final void readRemoteChallengeResponse(final DeviceConnection deviceConnection, final AuthCallback callback) {
        deviceConnection.readProperty(RegisterIds.REMOTE_GETS_REM_CHALLENGE_RESPONSE, new Protocol.ReadCallback() {
            @Override public void onSuccess(byte[] data) {
                verifyChallengeResponse(deviceConnection, data, callback);
            }

            @Override public void onFailure(EstimoteException cause) {
                callback.onFailure(cause);
            }
        });
    }

    private void verifyChallengeResponse(DeviceConnection deviceConnection, byte[] challengeResponse, final AuthCallback callback) {
        // Only a successful reply from the cloud completes authentication; its Void result carries
        // nothing else.
        cloudClient.verifyChallengeResponse(connection, HexCodec.of(challengeResponse).hex(), new Callback<Void>() {
            @Override
            public void success(Void aVoid) {
                callback.onSuccess();
            }

            @Override
            public void failure(ApiError error) {
                // Cloud errors are wrapped in EstimoteException, so the caller receives the same
                // exception type as for failures on the device side.
                callback.onFailure(new EstimoteException(error));
            }
        });
    }
}
