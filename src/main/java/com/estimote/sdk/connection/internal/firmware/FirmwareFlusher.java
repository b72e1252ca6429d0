/*
 * Writes hex firmware to a beacon over Bluetooth as a windowed stream of chunks and then restarts
 * it. The text is split into chunks up front. Once connected, the GATT connection is taken from
 * the controller, notifications on the OTA response characteristic are enabled, and ten chunks are
 * written without response. Each zero response counts one confirmed chunk, reports progress and
 * sends the next chunk; when all are confirmed, command byte 3 is written. A disconnect after that
 * write succeeds is reported as success and any earlier disconnect as unexpected; other errors go
 * through fail(), which reports at most once per start().
 */
package com.estimote.sdk.connection.internal.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.auth.BeaconController;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.OtaCharacteristicCache;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.exception.AuthenticationException;
import okio.ByteString;
import com.estimote.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FirmwareFlusher {

  public interface FlushCallback {
    void onProgress(float progress);
    void onFailure(AuthException exception);
    void onSuccess();
    void onUnexpectedDisconnect();
  }

  private final BeaconController connection;
  private final List<String> chunks;
  private final FlushCallback callback;
  /**
   * Set by fail() so errors from chunks still in flight don't report a second time.
   */
  private boolean aborted;

  private GattConnection blueRockConnection;
  private OtaCharacteristicCache gattServices;
  /**
   * Index of the next chunk to write; confirmedChunks trails it by the number of chunks still
   * awaiting a response.
   */
  private int chunkIndex;
  private int confirmedChunks;
  /**
   * Becomes true only when the restart command write succeeds; onDisconnected uses it to choose
   * success over an unexpected disconnect.
   */
  private boolean resetDone = false;

  public FirmwareFlusher(Context context, MacAddress beacon,
                         String firmwareData,
                         FlushCallback callback) {
    this.chunks = splitChunks(firmwareData);
    this.callback = callback;
    this.connection = new BeaconController(context, beacon, new BeaconController.ConnectionListener() {
      @Override
      public void onAuthorized(BeaconInfo info) {
      }

      @Override
      public void onConnected(BeaconInfo info) {
        GattConnection connection = ConnectionReflection.extractBlueRockFromConnection(FirmwareFlusher.this.connection);
        onAuthenticated(connection);
      }

      @Override
      public void onDisconnected() {
        Logger.d("Disconnected");
        if (resetDone) {
          callback.onSuccess();
        }
        else {
          callback.onUnexpectedDisconnect();
        }
      }

      @Override
      public void onAuthenticationError(AuthenticationException e) {
        fail("Could not authenticate to beacon");
      }
    });
  }

  private void fail(String reason) {
    if (!aborted) {
      connection.close();
      aborted = true;
      callback.onFailure(new AuthException(reason));
    }
  }

  // Splits the colon-separated hex firmware into chunks of at most 40 hex characters.
  private List<String> splitChunks(String data) {
    // Example: ":0a1b\n:2c3d" becomes ":0a1b:2c3d" and splits into "", "0a1b" and "2c3d"; the
    // empty part from the leading colon is dropped, giving two chunks.
    String replace = data.replaceAll("\\r\\n|\\r|\\n", "");
    String[] parts = replace.split(":");
    List<String> chunks = new ArrayList<String>();
    for (String part : parts) {
      // 40 hex characters decode to 20 bytes per write; characters past the 40th in a part are
      // dropped.
      if (part.length() > 40) {
        part = part.substring(0, 40);
      }
      if (!part.isEmpty()) chunks.add(part);
    }
    return chunks;
  }

  private void resetBeacon() {
    BluetoothGattCharacteristic characteristic = gattServices.getCharacteristic(AuthUuids.OTA_COMMAND);
    // Command byte 3 is written only after every chunk has been confirmed.
    characteristic.setValue(new byte[] { 3 });
    blueRockConnection.writeCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        Logger.d("Restarted beacon after firmware update, waiting for disconnect");
        resetDone = true;
      }
      @Override
      public void onFailure(GattStatus status, int gattError) {
        fail("Error while resetting beacon");
      }
    });
  }

  private void onAuthenticated(final GattConnection connection) {
    Logger.v("Authenticated to beacon, starting flushing");
    blueRockConnection = connection;
    gattServices = new OtaCharacteristicCache();
    gattServices.processGattServices(blueRockConnection.services);

    connection.notifyCharacteristic(gattServices.getCharacteristic(AuthUuids.OTA_RESPONSE), new GattConnection.CharacteristicCallback() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // Shares the object lock with sendNextChunk so the counters stay consistent between
        // notification callbacks and writes.
        synchronized(FirmwareFlusher.this) {
          confirmedChunks++;
          // Example: with 40 chunks, the 10th confirmation reports 10 / 40 = 0.25.
          callback.onProgress(confirmedChunks / (float)chunks.size());
          Logger.v("Got OTA_RESPONSE notification: " + ByteString.of(characteristic.getValue()).hex()
                  + " (confirmed chunks=" + confirmedChunks + ")");

          // Reads the first two bytes as an unsigned little-endian value; 0 means the chunk was
          // accepted, and any other value aborts the transfer.
          int response = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
          if (response == 0x00) {
            if (confirmedChunks == chunks.size()) {
              Logger.d("All chunks sent, rebooting device");
              // Notifications are turned off before the restart so no further responses reach this
              // callback.
              connection.disableAllNotifications(gattServices.getCharacteristic(AuthUuids.OTA_RESPONSE));
              resetBeacon();
            }
            else {
              sendNextChunk();
            }
          }
          else {
            fail("Error while sending firmware");
          }
        }
      }
      @Override
      public void onFailure(GattStatus status, int gattError) {
        fail("Notify OTA_RESPONSE failed");
      }
    });

    // Both counters start at zero for each connection, so a new connection begins again from the
    // first chunk.
    chunkIndex = 0;
    confirmedChunks = 0;
    // Start with 10 chunks in flight; each confirmation sends the next one.
    for (int i = 0; i < 10; i++) {
      sendNextChunk();
    }
  }

  private synchronized void sendNextChunk() {
    // Past the last chunk this does nothing, so fewer than ten chunks need no special case in the
    // initial loop.
    if (chunkIndex < chunks.size()) {
      String chunk = chunks.get(chunkIndex);
      chunkIndex++;

      BluetoothGattCharacteristic characteristic = gattServices.getCharacteristic(AuthUuids.OTA_DATA);
      // No-response writes let several chunks be queued; delivery is confirmed through the
      // OTA_RESPONSE notifications instead.
      characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      characteristic.setValue(ByteString.decodeHex(chunk).toByteArray());
      blueRockConnection.writeCharacteristic(characteristic, new GattConnection.CharacteristicCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {}
        @Override
        public void onFailure(GattStatus status, int gattError) {
          fail("Writing chunk failed");
        }
      });
    }
  }

  public void start() {
    Logger.v("Starting to flush firmware");
    aborted = false;
    ConnectionReflection.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }
}
