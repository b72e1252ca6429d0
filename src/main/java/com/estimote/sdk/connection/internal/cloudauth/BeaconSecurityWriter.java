/*
 * Enables or disables beacon security by updating the cloud first and then the device. write asks
 * the cloud to set the flag for the device's MAC address, and SecurityEnableCallback receives the
 * answer. When enabling, the real ID the cloud returns is written to the REAL_ID characteristic
 * first. Both paths then run applySecurity, which reads the configuration characteristic, merges
 * in the flag and writes it back. Each stage is a nested listener that holds the previous one, so
 * the caller's WriteCallback and the connection are passed down the chain. If the REAL_ID write
 * fails, the cloud flag is set back to false.
 */
package com.estimote.sdk.connection.internal.cloudauth;

import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.BeaconSecurity;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Property;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.PropertyWriter;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.exception.ApiError;

class BeaconSecurityWriter implements PropertyWriter<Boolean> {

  @Override
  public void write(final DeviceConnection connection,
                    final Property<Boolean> property,
                    final Boolean enable,
                    final PropertyWriter.WriteCallback writeCallback) {
    // The callback carries the writer, the flag, the caller's callback and the connection, so the
    // later cloud and device steps can continue from it.
    final Callback<BeaconSecurity> callback =
        new SecurityEnableCallback(this, enable, writeCallback, connection);
    CloudClient.getInstance().setBeaconSecurity(connection.getDevice().macAddress, enable,
                                                callback);
  }

  /**
   * This is a read-modify-write of the configuration characteristic: it reads the current bytes
   * first so the converter can combine them with the flag before the write.
   */
  void applySecurity(final DeviceConnection connection,
                     final boolean enabled,
                     final PropertyWriter.WriteCallback callback) {
    Protocol.ReadCallback readListener = new SecurityReadListener(this, enabled, connection, callback);
    connection.readProperty(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR), readListener);
  }

  static class SecurityReadListener implements Protocol.ReadCallback {
    final BeaconSecurityWriter writer;
    final PropertyWriter.WriteCallback callback;
    final boolean enable;
    final DeviceConnection connection;

    SecurityReadListener(BeaconSecurityWriter writer, boolean enable,
                         DeviceConnection connection, PropertyWriter.WriteCallback callback) {
      this.writer = writer;
      this.enable = enable;
      this.connection = connection;
      this.callback = callback;
    }

    @Override public void onSuccess(byte[] data) {
      // The converter gets the bytes just read plus the flag and returns the full value to write
      // back to the same characteristic.
      byte[] value = CharacteristicConverters.SECURITY_ENABLED_CONVERTER.toBytes(data, enable);
      Protocol.WriteCallback writeCallback = new SecurityWriteListener(this);
      connection.writeProperty(new PropertyId<>(AuthUuids.SERVICE_CONFIGURATION_CHAR),
                               value, writeCallback);
    }

    /**
     * If the read fails, nothing is written and the error goes straight to the caller.
     */
    @Override public void onFailure(EstimoteException error) { callback.onFailure(error); }

    /**
     * This is the last step of the chain: the outcome of the configuration write is the caller's
     * final result.
     */
    static class SecurityWriteListener implements Protocol.WriteCallback {
      final SecurityReadListener readListener;

      SecurityWriteListener(SecurityReadListener readListener) {
        this.readListener = readListener;
      }

      @Override public void onSuccess() { readListener.callback.onSuccess(); }

      @Override public void onFailure(EstimoteException error) {
        readListener.callback.onFailure(error);
      }
    }
  }

  static class SecurityEnableCallback implements Callback<BeaconSecurity> {
    final BeaconSecurityWriter writer;
    final Boolean enable;
    final PropertyWriter.WriteCallback callback;
    final DeviceConnection connection;

    SecurityEnableCallback(BeaconSecurityWriter writer, Boolean enable,
                           PropertyWriter.WriteCallback callback,
                           DeviceConnection connection) {
      this.writer = writer;
      this.enable = enable;
      this.callback = callback;
      this.connection = connection;
    }

    @Override public void success(BeaconSecurity security) {
      if (enable) {
        Integer realId = security.realId;
        // A null or zero real ID counts as missing, so the caller gets a failure and nothing is
        // written to the device.
        if (realId == null || realId == 0) {
          EstimoteException exception = new EstimoteException("Missing real ID from Cloud");
          callback.onFailure(exception);
          return;
        }
        // No current data is passed, because REAL_ID is written as a whole value without a prior
        // read.
        byte[] value = CharacteristicConverters.REAL_ID_CONVERTER.toBytes(null, security.realId);
        connection.writeProperty(new PropertyId<>(AuthUuids.REAL_ID), value,
            new SecurityRetryListener(this));
      } else {
        // Disabling skips the real ID write and goes straight to the configuration
        // read-modify-write with false.
        writer.applySecurity(connection, false, callback);
      }
    }

    @Override public void failure(ApiError error) {
      // The cloud rejected the change, so the device is never touched.
      callback.onFailure(new EstimoteException(error));
    }

    /**
     * Created only on the enable path, so onSuccess always continues applySecurity with enable
     * true.
     */
    static class SecurityRetryListener implements Protocol.WriteCallback {
      final SecurityEnableCallback enableCallback;

      SecurityRetryListener(SecurityEnableCallback enableCallback) {
        this.enableCallback = enableCallback;
      }

      @Override public void onSuccess() {
        enableCallback.writer.applySecurity(enableCallback.connection,
                                            enableCallback.enable,
                                            enableCallback.callback);
      }

      /**
       * The write error is kept in SecurityDisableCallback so that the caller sees it whatever the
       * rollback returns. The rollback's own ApiError never reaches the caller.
       */
      @Override public void onFailure(EstimoteException mainException) {
        // Rolling back on cloud side to match beacon settings
        Callback<BeaconSecurity> disableCallback =
            new SecurityDisableCallback(this, mainException);
        CloudClient.getInstance().setBeaconSecurity(enableCallback.connection.getDevice().macAddress,
            false, disableCallback);
      }

      static class SecurityDisableCallback implements Callback<BeaconSecurity> {
        final SecurityRetryListener retryListener;
        final EstimoteException error;

        SecurityDisableCallback(SecurityRetryListener retryListener,
                                     EstimoteException error) {
          this.retryListener = retryListener;
          this.error = error;
        }

        @Override public void success(BeaconSecurity security) {
          // Write failed and security was disabled on the cloud; report the original failure
          retryListener.enableCallback.callback.onFailure(error);
        }

        @Override public void failure(ApiError apiError) {
          // Write failed and disabling security on the cloud failed too; report the original failure
          retryListener.enableCallback.callback.onFailure(error);
        }
      }
    }
  }
}
