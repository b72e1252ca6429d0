/*
 * Decides whether a beacon needs a firmware update and, if it does, puts it into update mode.
 * start() authenticates, and on connect readDeviceInfo reads the hardware and software
 * characteristics. Once both reads arrive, checkFirmwareVersion matches the hardware against
 * firmwareList, sets updateNeeded, rebootRequired or upToDate, and then either posts a
 * reboot-and-erase step or closes the connection. The answer reaches the listener only from
 * onDisconnected, which reads those flags. For apps starting with A3.1., the settings are first
 * backed up and overwritten, and the backup map is passed to onUpdateNeeded in the form
 * BeaconSettingsRestorer accepts.
 */
package com.estimote.sdk.connection.internal.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.auth.BeaconController;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.beacon.FirmwareDownload;
import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.estimote.sdk.connection.internal.CharacteristicProperty;
import com.estimote.sdk.connection.internal.DeviceInfo;
import com.estimote.sdk.connection.internal.EstimoteService;
import com.estimote.sdk.connection.internal.OtaCharacteristicCache;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.exception.AuthenticationException;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.util.version.SemanticVersion;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FirmwareUpdater2 {

  public interface FirmwareUpdateListener {

    void onUpdateNotNeeded();

    /**
     * isBootloaderUpdate receives rebootRequired, revision receives the software version read from
     * the beacon, and beaconSettings is null unless the A3.1. backup ran.
     */
    void onUpdateNeeded(FirmwareDownload firmwareDownload, boolean isBootloaderUpdate,
                        String revision, HashMap<UUID, Object> beaconSettings);

    void onFailure(AuthException ex);
  }

  private final BeaconController connection;
  private final List<FirmwareDownload> firmwareList;

  /**
   * Package-private so UpdateStarter can read the software version.
   */
  DeviceInfo deviceInfo = new DeviceInfo();
  private OtaCharacteristicCache gattServices = new OtaCharacteristicCache();
  private FirmwareDownload matchedFirmware;
  /**
   * Stays null unless UpdateStarter runs backupSettings.
   */
  HashMap<UUID, Object> characteristicValues;

  final FirmwareUpdateListener listener;

  /**
   * Restart commands, closes and the update step all run on the main looper through this handler.
   */
  private final Handler mainHandler;

  private boolean updateNeeded = false;
  private boolean upToDate = false;
  private boolean rebootRequired = false;
  /**
   * Set when checkFirmwareVersion has already reported a failure, so the later disconnect does not
   * report another.
   */
  private boolean failureReported = false;

  /**
   * Both versions are compared in isBootloaderUpgradeNeeded.
   */
  public static final SemanticVersion NEW_BOOTLOADER_VERSION = new SemanticVersion("2.1.0");
  public static final SemanticVersion OLDEST_APP_WITH_NEW_BOOTLOADER =
      new SemanticVersion("3.2.0");

  public FirmwareUpdater2(Context context, MacAddress beaconMac,
                          List<FirmwareDownload> firmwareList,
                          final FirmwareUpdateListener updateListener) {
    mainHandler = new Handler(context.getMainLooper());
    this.firmwareList = firmwareList;
    this.listener = updateListener;
    connection = new BeaconController(
        context,
        beaconMac,
        new BeaconController.ConnectionListener() {
          @Override
          public void onConnected(BeaconInfo beaconInfo) {
            // The device-info reads start only after the connection completes.
            readDeviceInfo(ConnectionReflection.extractBlueRockFromConnection(connection));
          }

          @Override
          public void onDisconnected() {
            // The flags are set before the reboot or close that leads here, and updateNeeded is
            // checked first. If neither flag is set and no failure was reported, the disconnect
            // came before a decision and is reported as a failure.
            if (updateNeeded) {
              updateListener.onUpdateNeeded(
                  matchedFirmware, rebootRequired, deviceInfo.getSoftwareVersion(),
                  characteristicValues);
            } else if (upToDate) {
              updateListener.onUpdateNotNeeded();
            } else if (!failureReported) {
              updateListener.onFailure(new AuthException(
                  "Unexpected disconnect while sending restart command"));
            }
          }

          @Override
          public void onAuthorized(BeaconInfo beaconInfo) {
          }

          @Override
          public void onAuthenticationError(AuthenticationException ex) {
            // Authentication errors go straight to the listener.
            updateListener.onFailure(ex);
          }
        }
    );
  }

  private void checkFirmwareVersion(GattConnection gatt) {
    Logger.v("Beacon in firmware: " + deviceInfo.getSoftwareVersion());
    // findFirmware returns the first entry whose hardware matches, ignoring case.
    matchedFirmware = findFirmware(deviceInfo.getHardwareVersion());
    if (matchedFirmware == null) {
      failureReported = true;
      listener.onFailure(
          new AuthException("Not found firmware for hardware: " + deviceInfo.getHardwareVersion()));
      closeConnection(gatt);
    } else if (isBootloaderUpgradeNeeded()) {
      rebootRequired = true;
      updateNeeded = true;
      rebootAndErase(gatt);
    } else if (deviceInfo.isBootloader()) {
      updateNeeded = true;
      rebootAndErase(gatt);
    } else if (!matchedFirmware.software.equalsIgnoreCase(deviceInfo.getSoftwareVersion())) {
      updateNeeded = true;
      rebootAndErase(gatt);
    } else {
      upToDate = true;
      closeConnection(gatt);
    }
  }

  final void sendRestartCommand(final GattConnection gatt) {
    // Posted so the write runs on the main looper.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        BluetoothGattCharacteristic otaCommandChar
            = gattServices.getCharacteristic(AuthUuids.OTA_COMMAND);
        otaCommandChar.setValue(new byte[] { 1 });
        // Success is not reported here; the beacon is expected to restart and drop the link, and
        // onDisconnected then reports onUpdateNeeded because updateNeeded is already set.
        gatt.writeCharacteristic(otaCommandChar, new GattConnection.CharacteristicCallback() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic characteristic) {
            // the outcome is reported from onDisconnected
          }

          @Override
          public void onFailure(GattStatus status, int errorCode) {
            listener.onFailure(new AuthException("Failed to send restart command"));
          }
        });
      }
    });
  }

  private FirmwareDownload findFirmware(String hardwareVersion) {
    for (FirmwareDownload firmware : firmwareList) {
      if (hardwareVersion.equalsIgnoreCase(firmware.hardware)) {
        return firmware;
      }
    }
    // A null return makes checkFirmwareVersion report a failure and close the connection.
    return null;
  }

  private boolean isBootloaderUpgradeNeeded() {
    // substring(1) drops the leading letter, for example "A3.1.4" becomes "3.1.4".
    SemanticVersion softwareVersion
        = new SemanticVersion(deviceInfo.getSoftwareVersion().substring(1));
    // Examples: a bootloader at 2.0.5 is below 2.1.0, so this is true; an app at 3.1.4 is below
    // 3.2.0, so it is true; an app at 3.2.0 gives false.
    return (deviceInfo.isBootloader()
            && softwareVersion.compareTo(NEW_BOOTLOADER_VERSION) < 0)
           || (!deviceInfo.isBootloader()
               && softwareVersion.compareTo(OLDEST_APP_WITH_NEW_BOOTLOADER) < 0);
  }

  private void readDeviceInfo(final GattConnection gatt) {
    // Both caches are filled from the discovered services before any read, because the hardware,
    // software and OTA command characteristics are looked up in them.
    gattServices.processGattServices(gatt.services);
    deviceInfo.processGattServices(gatt.services);
    GattConnection.CharacteristicCallback callback = new GattConnection.CharacteristicCallback() {
      final AtomicBoolean reported = new AtomicBoolean(false);
      // Two matches the two reads issued below; checkFirmwareVersion runs only after both succeed.
      final AtomicInteger pending = new AtomicInteger(2);

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // Each successful read is stored in deviceInfo, whichever arrives first.
        deviceInfo.update(characteristic);
        if (pending.decrementAndGet() == 0) {
          checkFirmwareVersion(gatt);
        }
      }

      @Override
      public void onFailure(GattStatus status, int errorCode) {
        // Only the first read failure reaches the listener.
        if (!reported.get()) {
          listener.onFailure(new AuthException(
              "Could not read software/hardware char while sending restart command"));
          reported.set(true);
        }
      }
    };

    gatt.readCharacteristic(deviceInfo.getHardwareCharacteristic(), callback);
    gatt.readCharacteristic(deviceInfo.getSoftwareCharacteristic(), callback);
  }

  private void closeConnection(final GattConnection gatt) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        gatt.close();
      }
    });
  }

  private void rebootAndErase(final GattConnection gatt) {
    Logger.v("Sending reboot & erase command");
    // UpdateStarter decides on the main looper whether a settings backup must come before the
    // restart.
    mainHandler.post(new UpdateStarter(this, gatt));
  }

  // Returns the current settings and overwrites them on the beacon with fixed values.
  final HashMap<UUID, Object> backupSettings(final BeaconController.CompletionCallback callback) {
    // The current values are put into the map before any of the overwriting writes are issued.
    BeaconConnection beaconConnection = ConnectionReflection.extractNoCloudConnection(connection);
    HashMap<UUID, Object> values = new HashMap<>();
    values.put(AuthUuids.MAJOR_CHAR, beaconConnection.major().get());
    values.put(AuthUuids.MINOR_CHAR, beaconConnection.minor().get());
    values.put(AuthUuids.UUID_NORMAL_CHAR, beaconConnection.proximityUuid().get());
    values.put(AuthUuids.UUID_MOTION_CHAR, beaconConnection.motionUuid().get());
    values.put(AuthUuids.EDDYSTONE_UID_NAMESPACE_CHAR, beaconConnection.eddystoneNamespace().get());
    values.put(AuthUuids.EDDYSTONE_UID_INSTANCE_CHAR, beaconConnection.eddystoneInstance().get());
    values.put(AuthUuids.EDDYSTONE_URL_CHAR, beaconConnection.eddystoneUrl().get());
    GattConnection.CharacteristicCallback callbackForWrites = new GattConnection.CharacteristicCallback() {
      // Seven matches the seven writeValue calls below; callback.onSuccess fires only when all
      // have succeeded.
      AtomicInteger pending = new AtomicInteger(7);
      boolean failed = false;

      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        if (pending.decrementAndGet() == 0) {
          callback.onSuccess();
        }
      }

      @Override
      public void onFailure(GattStatus status, int errorCode) {
        // Only the first write failure is reported to the completion callback.
        if (!failed) {
          failed = true;
          callback.onError(new AuthenticationException(-3,
                                                       "Could not change property (3.1.x)"));
        }
      }
    };

    GattConnection gatt = beaconConnection.blueRock;
    EstimoteService estimoteService = beaconConnection.estimoteService;

    writeValue(gatt, estimoteService, AuthUuids.MAJOR_CHAR,
               CharacteristicConverters.MAJOR_MINOR, 0x4911, callbackForWrites);
    writeValue(gatt, estimoteService, AuthUuids.MINOR_CHAR,
               CharacteristicConverters.MAJOR_MINOR, 0x2001, callbackForWrites);

    writeValue(gatt, estimoteService, AuthUuids.UUID_NORMAL_CHAR,
               CharacteristicConverters.UUID_CONVERTER,
               UUID.fromString("48601148-0168-0029-FCD0-00217F22D202"),
               callbackForWrites);

    writeValue(gatt, estimoteService, AuthUuids.UUID_MOTION_CHAR,
               CharacteristicConverters.UUID_CONVERTER,
               UUID.fromString("11600168-0029-FCD0-0D49-0C48C860FEE7"),
               callbackForWrites);

    writeValue(gatt, estimoteService, AuthUuids.EDDYSTONE_UID_NAMESPACE_CHAR,
               CharacteristicConverters.EDDYSTONE_NAMESPACE, "00044001E4004001E500",
               callbackForWrites);

    writeValue(gatt, estimoteService, AuthUuids.EDDYSTONE_UID_INSTANCE_CHAR,
               CharacteristicConverters.EDDYSTONE_INSTANCE, "E000ED0005FA", callbackForWrites);

    writeValue(gatt, estimoteService, AuthUuids.EDDYSTONE_URL_CHAR,
               CharacteristicConverters.EDDYSTONE_INSTANCE, "0003f809", callbackForWrites);

    // Returned at once while the writes are still pending; completion is signalled through
    // callback.
    return values;
  }

  private <T> void writeValue(GattConnection gatt, EstimoteService estimoteService, UUID charUuid,
                              CharacteristicProperty.PropertyConverter<T> converter, T newValue,
                              GattConnection.CharacteristicCallback callback) {
    BluetoothGattCharacteristic characteristic = estimoteService.getCharacteristic(charUuid);
    // The converter merges the new value into the characteristic's current bytes before the write.
    characteristic.setValue(converter.toBytes(characteristic.getValue(), newValue));
    gatt.writeCharacteristic(characteristic, callback);
  }

  public void start() {
    Logger.v("Determining update scheme");
    // Called before authenticate, so it applies to the connection about to be made.
    ConnectionReflection.disableSavingBeaconSettingsToCloudAfterConnect(connection);
    connection.authenticate();
  }

  static class UpdateStarter implements Runnable {

    final FirmwareUpdater2 updater;
    final GattConnection gatt;

    UpdateStarter(FirmwareUpdater2 updater, GattConnection gatt) {
      this.updater = updater;
      this.gatt = gatt;
    }

    @Override
    public void run() {
      // app 3.1.x needs its settings backed up before the restart
      if (updater.deviceInfo.getSoftwareVersion().startsWith("A3.1.")) {
        // The backup map is stored at once, but the restart command is sent only after
        // EraseStepCallback sees all seven writes succeed.
        updater.characteristicValues = updater.backupSettings(new EraseStepCallback(this));
      } else {
        // Other versions restart right away without a backup.
        updater.sendRestartCommand(gatt);
      }
    }

    /**
     * Links the backup writes to the restart. On success it sends the restart command through the
     * updater, and on error it reports a failure that wraps the cause.
     */
    static class EraseStepCallback implements BeaconController.CompletionCallback {

      final UpdateStarter starter;

      EraseStepCallback(UpdateStarter starter) {
        this.starter = starter;
      }

      @Override
      public void onSuccess() {
        starter.updater.sendRestartCommand(starter.gatt);
      }

      @Override
      public void onError(AuthenticationException ex) {
        starter.updater.listener.onFailure(
            new AuthException("Could not perform update step for app 3.1.x", ex));
      }
    }
  }
}
