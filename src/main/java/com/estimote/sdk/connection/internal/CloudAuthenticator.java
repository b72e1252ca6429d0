/*
 * Runs a challenge-response login to a beacon by using the cloud as the holder of the answer.
 * start reads a challenge from the beacon over GATT, sends it hex-encoded to the cloud, and the
 * cloud returns a challenge response plus an optional alternate one. The response is written back
 * to the same characteristic, and the beacon's auth level is then read to decide the outcome. Each
 * GATT step begins only from the previous step's success callback, so the operations never
 * overlap. If the beacon rejects the first response, the alternate one is tried once. Every path
 * ends in a single call on the caller's listener.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.BeaconAuthorization;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.auth.AuthenticationManager;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;

/**
 * Authenticates the beacon connection with challenge responses obtained from the cloud.
 */
public class CloudAuthenticator {
  private final GattConnection gattConnection;
  /**
   * Sent to the cloud with the challenge so the cloud knows which beacon's response to compute.
   */
  private final MacAddress beaconContext;
  /**
   * Resolves characteristics by UUID. The challenge characteristic it returns is used both for
   * reading the challenge and for writing the response.
   */
  private final GattCharacteristicCache characteristicProvider;

  public CloudAuthenticator(GattConnection gattConnection,
                            MacAddress beaconContext,
                            GattCharacteristicCache characteristicProvider) {
    this.gattConnection = gattConnection;
    this.beaconContext = beaconContext;
    this.characteristicProvider = characteristicProvider;
  }
  
  /**
   * First step of the chain. A read failure ends authentication at once, with no cloud call.
   */
  private void requestAuthChallenge(final AuthenticationManager.AuthListener listener) {
    BluetoothGattCharacteristic challengeCharacteristic = characteristicProvider
        .getCharacteristic(AuthUuids.CLOUD_AUTH_CHALLENGE_CHAR);

    gattConnection.readCharacteristic(challengeCharacteristic, new GattConnection.CharacteristicCallback() {
      @Override
      public void onFailure(GattStatus gattStatus, int bleStatus) {
        Logger.w("Cloud auth: could not obtain auth challenge");
        listener.onAuthenticationFailed(new AuthException("Could not obtain auth challenge"));
      }

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // The raw challenge bytes are turned into a hex string because the cloud request takes the
        // challenge as text.
        verifyWithCloud(HexCodec.of(characteristic.getValue()).hex(), listener);
      }
    });
  }


  /**
   * Sends hex-encoded challenge response to the beacon and then reads the resulting auth level.
   */
  private void writeChallengeResponse(String hexCloudChallenge, final AuthCallback callback) {
    final BluetoothGattCharacteristic challengCharacteristic = characteristicProvider
        .getCharacteristic(AuthUuids.CLOUD_AUTH_CHALLENGE_CHAR);
    // Reverses the cloud's hex encoding so the beacon receives raw bytes.
    byte[] challengeResponse = HexCodec.decodeHex(hexCloudChallenge).toByteArray();
    challengCharacteristic.setValue(challengeResponse);
    gattConnection.writeCharacteristic(challengCharacteristic, new GattConnection.CharacteristicCallback() {
      @Override
      public void onFailure(GattStatus gattStatus, int bleStatus) {
        Logger.e("Auth cloud: could not write challenge response");
        callback.onFailure();
      }

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        BluetoothGattCharacteristic levelCharacteristic = characteristicProvider
            .getCharacteristic(AuthUuids.CLOUD_AUTH_LEVEL_CHAR);
        // The level is read only after the write succeeds, so it reflects the response just
        // written rather than an earlier state.
        gattConnection.readCharacteristic(levelCharacteristic, new GattConnection.CharacteristicCallback() {
          @Override
          public void onFailure(GattStatus gattStatus, int bleStatus) {
            callback.onFailure();
          }

          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic) {
            // Only a first byte of -1 counts as accepted. Any other value is a rejection, reported
            // through onAuthenticationFailed so the caller can try the alternate response, unlike
            // a GATT error, which goes to onFailure.
            if (characteristic.getValue()[0] == -1) {
              callback.onAuthenticated();
            } else {
              callback.onAuthenticationFailed(new AuthException("Cloud challenge is invalid"));
            }
          }
        });
      }
    });
  }

  private void verifyWithCloud(String challenge,
                               final AuthenticationManager.AuthListener listener) {
    // Cloud errors end the flow without touching the beacon again.
    CloudClient.getInstance().getBeaconAuthorization(beaconContext,
        challenge,
        new Callback<BeaconAuthorization>() {
          @Override
          public void failure(ApiError error) {
            Logger.e("Cloud auth: could not obtain auth challenge response from Cloud", error);
            listener.onAuthenticationFailed(new AuthException("Could not obtain auth challenge from Cloud"));
          }

          @Override
          public void success(final BeaconAuthorization beaconAuthorization) {
            handleCloudAuthorization(beaconAuthorization, listener);
          }
        });
  }

  /**
   * Allows at most two writes. The first uses challengeResponse. The second happens only when the
   * beacon rejects the first and the cloud supplied a non-null newChallengeResponse.
   */
  private void handleCloudAuthorization(final BeaconAuthorization authorization,
                                        final AuthenticationManager.AuthListener listener) {
    writeChallengeResponse(authorization.challengeResponse, new AuthCallback() {
      @Override
      public void onAuthenticated() {
        listener.onAuthenticated();
      }

      @Override
      public void onAuthenticationFailed(AuthException exception) {
        String newChallengeResponse = authorization.newChallengeResponse;
        if (newChallengeResponse != null) {
          // The retry uses a callback that ends the chain, so a second rejection fails instead of
          // looping.
          writeChallengeResponse(newChallengeResponse, new AuthCallback() {
            @Override
            public void onAuthenticated() {
              listener.onAuthenticated();
            }

            @Override
            public void onAuthenticationFailed(AuthException exception) {
              Logger.w("Authentication to beacon is desynchronized (new key)");
              listener.onAuthenticationFailed(new AuthException(
                  "Authentication to beacon failed. Beacon is desynchronized. Please reach contact@support.example."));
            }

            // A GATT failure during the retry is reported as a failure to check, not as
            // desynchronization.
            @Override
            public void onFailure() {
              listener
                  .onAuthenticationFailed(new AuthException("Could not check for second time challenge response"));
            }
          });
        } else {
          Logger.w("Authentication to beacon is desynchronized (new key not available)");
          listener.onAuthenticationFailed(new AuthException(
              "Authentication to beacon failed. Beacon is desynchronized. Please reach contact@support.example."));
        }
      }

      // A GATT error on the first attempt fails immediately. The alternate response is tried only
      // on a rejection.
      @Override
      public void onFailure() {
        listener.onAuthenticationFailed(new AuthException("Could not check challenge response"));
      }
    });
  }

  /**
   * Entry point. The fields set in the constructor are only read, so the flow keeps no state
   * between calls.
   */
  public void start(AuthenticationManager.AuthListener listener) {
    requestAuthChallenge(listener);
  }

  /**
   * Three outcomes for one write-and-verify attempt: accepted, rejected by the beacon, or failed
   * at the GATT layer.
   */
  private interface AuthCallback {
    void onAuthenticated();
    
    void onAuthenticationFailed(AuthException exception);
    
    void onFailure();
  }
}
