package com.estimote.sdk.connection.internal.cloudauth;

import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.protocol.Authenticator;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;

import static com.estimote.sdk.connection.internal.AuthUuids.AUTH_SEED_CHAR;
import static com.estimote.sdk.connection.internal.AuthUuids.AUTH_VECTOR_CHAR;
import static com.estimote.sdk.internal.utils.AuthCrypto.FIXED_KEY;
import static com.estimote.sdk.internal.utils.AuthCrypto.NEW_FIXED_KEY;
import static com.estimote.sdk.internal.utils.AuthCrypto.firstStepSecret;
import static com.estimote.sdk.internal.utils.AuthCrypto.randomUnsignedInt;
import static com.estimote.sdk.internal.utils.AuthCrypto.secondStepSecret;
import static com.estimote.sdk.util.bytes.ByteUtils.toByteArray;

/**
 * Authenticates to the beacon using a fixed local secret key.
 */
public class SecretKeyAuthenticator implements Authenticator {

  /**
   * Bound to the context's main looper, so the delayed seed read and the final success callback
   * run on the main thread.
   */
  private Handler handler;

  private MacAddress beacon;

  /**
   * Random seed used to calculate the values written to the device.
   * This is a random unsigned integer.
   */
  private long seed;

  /**
   * Value read back from the device, used to calculate the challenge response.
   */
  private long vector;

  /**
   * The authentication secret key. It gets used in order to calculate the challenge response
   * from the one received from the Device.
   */
  private byte[] secret;

  public SecretKeyAuthenticator(Context context, MacAddress beacon, boolean isLegacy) {
    CloudClient.getInstance();
    this.beacon = beacon;
    this.handler = new Handler(context.getMainLooper());

    // Legacy firmware (major version below 3) uses FIXED_KEY, and everything else uses
    // NEW_FIXED_KEY.
    this.secret = isLegacy ? FIXED_KEY : NEW_FIXED_KEY;
  }

  @Override
  public void authenticate(final DeviceConnection connection, final AuthCallback callback) {
    // A fresh seed is drawn for each attempt and kept in a field because the second step needs it.
    // Overlapping authenticate calls on one instance would overwrite it.
    seed = randomUnsignedInt();
    long firstStepResult = firstStepSecret(seed);
    byte[] result = toByteArray(firstStepResult, 20);
    connection.writeProperty(new PropertyId<>(AUTH_SEED_CHAR), result, new Protocol.WriteCallback() {
      @Override
      public void onSuccess() {
        scheduleSeedRead(connection, callback);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Reads the device's seed after a 500 ms delay.
   */
  private void scheduleSeedRead(final DeviceConnection connection, final AuthCallback callback) {
    // The device's reply is read 500 ms after the seed write succeeds.
    handler.postDelayed(new SeedReadTask(this, connection, callback), 500);
  }

  /**
   * Carries the authenticator, connection and callback explicitly so the delayed read can continue
   * into onSeedReceived.
   */
  static class SeedReadTask implements Runnable {

    final SecretKeyAuthenticator authenticator;
    final DeviceConnection connection;
    final AuthCallback callback;

    SeedReadTask(SecretKeyAuthenticator authenticator, DeviceConnection connection, AuthCallback callback) {
      this.authenticator = authenticator;
      this.connection = connection;
      this.callback = callback;
    }

    @Override
    public void run() {
      connection.readProperty(new PropertyId<>(AUTH_SEED_CHAR), new SeedReadCallback(this));
    }

    static class SeedReadCallback implements Protocol.ReadCallback {

      final SeedReadTask task;

      SeedReadCallback(SeedReadTask task) {
        this.task = task;
      }

      @Override
      public void onSuccess(byte[] value) {
        task.authenticator.onSeedReceived(value, task.connection, task.callback);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        task.callback.onFailure(exception);
      }
    }
  }

  final void onSeedReceived(byte[] value, final DeviceConnection connection, final AuthCallback callback) {
    // Only the first four bytes are used, and a value shorter than four bytes throws.
    vector = readLittleEndianLong(value);

    byte[] result = secondStepSecret(seed, vector, beacon, secret);
    connection.writeProperty(new PropertyId<>(AUTH_VECTOR_CHAR), result, new Protocol.WriteCallback() {
      @Override
      public void onSuccess() {
        // Success is reported 500 ms after the vector write succeeds, not immediately.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess();
          }
        }, 500);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    });
  }

  private static int toUnsigned(byte value) {
    // Masks off sign extension, so (byte) 0xFF becomes 255 instead of -1.
    return value & 0xFF;
  }

  // Combines the first four bytes in little-endian order.
  private static long readLittleEndianLong(byte[] data) {
    // For {0x01, 0x02, 0x03, 0x04} this gives 0x04030201 = 67305985. The sum is computed as int
    // before widening, so a fourth byte of 0x80 or more yields a negative result, e.g. {0, 0, 0,
    // 0x80} gives -2147483648.
    return toUnsigned(data[0])
        + (toUnsigned(data[1]) << 8)
        + (toUnsigned(data[2]) << 16)
        + (toUnsigned(data[3]) << 24);
  }

}
