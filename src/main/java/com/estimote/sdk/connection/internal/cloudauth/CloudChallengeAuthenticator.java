package com.estimote.sdk.connection.internal.cloudauth;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.BeaconAuthorization;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Authenticator;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.log.Logger;
import okio.ByteString;

import static com.estimote.sdk.connection.internal.AuthUuids.CLOUD_AUTH_CHALLENGE_CHAR;
import static com.estimote.sdk.connection.internal.AuthUuids.CLOUD_AUTH_LEVEL_CHAR;

/**
 * Reads a challenge from the device, sends it to the Cloud as hex, writes the Cloud's answer back,
 * then reads the auth level. A rejected answer gets at most one retry, using the alternate
 * response.
 */
public class CloudChallengeAuthenticator implements Authenticator {

  private MacAddress beacon;

  private CloudClient cloudApi = CloudClient.getInstance();

  public CloudChallengeAuthenticator(MacAddress beacon) {
    this.beacon = beacon;
  }

  @Override
  public void authenticate(final DeviceConnection connection, final AuthCallback callback) {
    Logger.d("Getting challenge from beacon");

    connection.readProperty(new PropertyId<>(CLOUD_AUTH_CHALLENGE_CHAR), new Protocol.ReadCallback() {
      @Override
      public void onSuccess(byte[] value) {
        sendChallengeToCloud(connection, cloudApi, beacon, value, callback);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        Logger.w("Cloud auth: could not obtain auth challenge");
        callback.onFailure(exception);
      }
    });
  }

  private void sendChallengeToCloud(final DeviceConnection connection, CloudClient cloudApi,
      final MacAddress beacon, byte[] challenge, final AuthCallback callback) {
    Logger.d("Sending challenge to cloud");
    // The challenge is sent as lowercase hex, so the bytes {0x0A, 0xFF} become "0aff".
    cloudApi.getBeaconAuthorization(beacon, ByteString.of(challenge).hex(), new Callback<BeaconAuthorization>() {
      @Override
      public void success(BeaconAuthorization response) {
        sendChallengeResponse(connection, response, false, callback);
      }

      @Override
      public void failure(ApiError error) {
        Logger.e("Cloud auth: could not obtain auth challenge response from Cloud", error);
        callback.onFailure(new EstimoteException(error));
      }
    });
  }

  private void sendChallengeResponse(final DeviceConnection connection, final BeaconAuthorization response, final boolean useNewChallengeResponse, final AuthCallback callback) {
    Logger.d("Sending challenge response back to device");

    // The first attempt uses challengeResponse and the retry uses newChallengeResponse.
    String responseString = useNewChallengeResponse ? response.newChallengeResponse : response.challengeResponse;
    // The Cloud string must be even-length hex. Otherwise decodeHex throws here instead of
    // reaching the failure callback.
    byte[] bytes = ByteString.decodeHex(responseString).toByteArray();
    // The answer goes to the same characteristic the challenge was read from.
    connection.writeProperty(new
        PropertyId<>(CLOUD_AUTH_CHALLENGE_CHAR), bytes, new Protocol.WriteCallback() {
      @Override
      public void onSuccess() {
        checkAuthLevel(connection, response, useNewChallengeResponse, callback);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    });
  }

  private void checkAuthLevel(final DeviceConnection connection,
      final BeaconAuthorization cloudResponse, final boolean isRetrying, final AuthCallback callback) {
    Logger.d("Checking auth level");

    connection.readProperty(new PropertyId<>(CLOUD_AUTH_LEVEL_CHAR), new Protocol.ReadCallback() {
      @Override
      public void onSuccess(byte[] value) {
        // An empty value throws here, because the first byte is read before any length check.
        Logger.d("Auth level is " + value[0]);
        // Only 0xFF in the first byte counts as authenticated, and any other level is treated as a
        // rejection.
        boolean success = value[0] == (byte) 0xFF;
        if (success) {
          callback.onSuccess();
        } else if (!isRetrying && cloudResponse.newChallengeResponse != null) {
          sendChallengeResponse(connection, cloudResponse, true, callback);
        } else {
          callback.onFailure(new EstimoteException("Cloud challenge is invalid"));
        }
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    });
  }
}
