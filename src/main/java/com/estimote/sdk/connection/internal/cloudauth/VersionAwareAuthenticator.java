package com.estimote.sdk.connection.internal.cloudauth;

import android.content.Context;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Authenticator;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.util.log.Logger;

import static com.estimote.sdk.connection.internal.AuthUuids.SOFTWARE_VERSION_CHAR;

/**
 * Chooses the authentication scheme from the software version string the device reports.
 */
public class VersionAwareAuthenticator implements Authenticator {

  /**
   * Minimum firmware version that is authenticated through the Cloud challenge.
   */
  private static final Version2 VERSION_THRESHOLD = new Version2(3, 2);

  private Context context;
  private MacAddress beacon;

  public VersionAwareAuthenticator(Context context, MacAddress beacon) {
    this.context = context;
    CloudClient.getInstance();
    this.beacon = beacon;
  }

  @Override
  public void authenticate(final DeviceConnection connection, final AuthCallback callback) {
    Logger.d("Getting challenge from beacon");

    connection.readProperty(new PropertyId<>(SOFTWARE_VERSION_CHAR), new Protocol.ReadCallback() {
      @Override
      public void onSuccess(byte[] value) {
        // The bytes are decoded with the platform default charset and trimmed, so surrounding
        // whitespace or padding does not affect parsing.
        String versionString = new String(value).trim();
        // A version starting with "B" marks recovery mode, which always takes the secret-key path
        // whatever the number.
        boolean isRecoveryMode = versionString.startsWith("B");
        Version2 version = Version2.fromString(versionString);
        // The Cloud challenge is used only for versions at or above 3.2, so "3.2" or "4.0" qualify
        // and "3.1" falls back.
        if (VERSION_THRESHOLD.compareTo(version) <= 0 && !isRecoveryMode) {
          new CloudChallengeAuthenticator(beacon).authenticate(connection, callback);
        } else {
          // A major version below 3 selects the legacy fixed key.
          new SecretKeyAuthenticator(context, beacon, version.major < 3).authenticate(connection, callback);
        }
      }

      @Override
      public void onFailure(EstimoteException exception) {
        Logger.w("Cloud auth: could not obtain auth challenge");
        callback.onFailure(exception);
      }
    });
  }

}
