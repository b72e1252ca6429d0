/*
 * Manages one Bluetooth LE connection to a configurable device. connect() asks the verifier to
 * check the device, then opens a GATT link. GattConnectionListener and ConnectedNotifier then run
 * service discovery, protocol detection, optional authentication and a final settings sync before
 * listeners hear onConnected. Setting reads and writes map a public Property to a protocol
 * descriptor and convert bytes with its converter. They pass through one FIFO operation queue in
 * which only the head executes, guarded by a timeout and a retry policy. The state enum, the queue
 * and the handler are shared with the listener, retry and notifier classes, and most steps are
 * posted to that handler.
 */
package com.estimote.sdk.connection.internal;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.beacon.FirmwareInfo;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattConnector;
import com.estimote.sdk.connection.internal.protocol.Authenticator;
import com.estimote.sdk.connection.internal.protocol.Operation;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.PropertyWriter;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.connection.internal.protocol.ProtocolDetector;
import com.estimote.sdk.connection.internal.protocol.RetryPolicy;
import com.estimote.sdk.connection.internal.protocol.ShortRetryPolicy;
import com.estimote.sdk.connection.internal.protocol.SingleRetryPolicy;
import com.estimote.sdk.auth.BeaconConnection;
import com.estimote.sdk.auth.ConnectionListener;
import com.estimote.sdk.n.exception.EmptyException;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.exception.GenericException;
import com.estimote.sdk.n.exception.InvalidValueException;
import com.estimote.sdk.n.exception.NotConnectedException;
import com.estimote.sdk.n.exception.UnsupportedSettingException;
import com.estimote.sdk.settings.Callback;
import com.estimote.sdk.settings.Version2;
import com.estimote.sdk.n.update.ConfigurableDevice;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings({ "JavaDoc" })
public class DeviceConnection {
  // Created by the constructor, so it is bound to the looper of the constructing thread. GATT open
  // and close, operation execution, timeouts, retries and queue advancement all run through it in
  // posting order.
  final Handler handler;
  final private ConfigurableDevice device;
  final private Context          context;
  final private GattConnector    connectionFactory;

  // Set after the first unsuccessful discovery pass has triggered gatt.refresh(). A later
  // unsuccessful pass then fails the connection instead of refreshing again.
  private boolean                refreshAttempted;
  private ConnectionState        state;
  // Maps each public setting to its protocol descriptor. Discovery fills it with every descriptor
  // the protocol offers, and finishConnection narrows it to those the firmware version supports.
  // An absent key means the setting is unsupported.
  private Map<Property, com.estimote.sdk.connection.internal.protocol.Property> propertyDescriptors;
  private ProtocolDetector       protocolDetector;

  // Stays null until onServicesDiscovered runs, and is left null when detection fails.
  // executeOperation, the notification methods and performFirmwareUpdate dereference it, so they
  // require a successful discovery first.
  ProtocolDetector.ProtocolComponents detectedProtocol;

  // Created by openGatt and nulled by the posted close(). Queued reads and writes check it at
  // execution time.
  GattConnection                 gatt;
  // Insertion-ordered, so listeners are notified in the order they were added. reauthorizeDevice
  // swaps its contents temporarily.
  Set<ConnectionListener>        deviceConnectionCallbacks;
  private final DeviceVerifier   deviceVerifier;
  // The head is the operation currently executing and stays queued until onOperationFinished polls
  // it. A queue size of one right after an add therefore means nothing was running.
  private final Queue<Operation> operationQueue = new ConcurrentLinkedQueue<>();
  // Counts the holders sharing this connection. linkRemoved closes the GATT link when the count
  // reaches zero.
  private int                   linkCount;
  // Holds an entry only while a setting has registered callbacks. The presence of an entry means a
  // protocol listener is set for that property.
  private final Map<Property, SettingCallbacks> settingListeners;
  // Timeout of the operation currently executing, if any.
  private OperationTimeout      currentTimeout;

  // Must run on a thread with a Looper, because it creates the Handler. The connection starts
  // DISCONNECTED with empty descriptor and listener maps.
  public DeviceConnection(Context context,
                          ConfigurableDevice device,
                          GattConnector connectionFactory,
                          DeviceVerifier deviceVerifier,
                          ProtocolDetector protocolDetector) {
    this.context = context;
    this.device = device;
    this.connectionFactory = connectionFactory;

    propertyDescriptors = new HashMap<>();
    deviceConnectionCallbacks = new LinkedHashSet<>();
    this.protocolDetector = protocolDetector;
    settingListeners = new HashMap<>();
    this.deviceVerifier = deviceVerifier;
    handler = new Handler();
    state = ConnectionState.DISCONNECTED;
  }

  /**
   * Adds a callback to listen for device connection events.
   */
  public void addDeviceConnectionCallback(ConnectionListener callback) {
    // The set ignores a listener that is already present, so it is never notified twice.
    deviceConnectionCallbacks.add(callback);
  }

  /**
   * Checks for firmware updates for device. callback.onError() is called when there is no connection
   * or the firmware settings cannot be read.
   *
   * @param callback {@link BeaconConnection.FirmwareCheckCallback} to process firmware update availability
   */
  public void checkForFirmwareUpdate(final BeaconConnection.FirmwareCheckCallback callback) {
    // Reads the hardware, bootloader and application versions first, then asks the detected
    // protocol's firmware updater to judge them for this device id.
    if (isConnected()) {
      readFirmwareInfo(new FirmwareInfoCallback() {
        @Override public void onSuccess(FirmwareInfo info) {
          detectedProtocol.firmwareUpdater.checkFirmware(DeviceConnection.this.device.deviceId, info, callback);
        }

        @Override public void onFailure(EstimoteException exception) {
          callback.onError(exception);
        }
      });
    } else {
      callback.onError(new EstimoteException("There is no connection to device established."));
    }
  }

  /** Closes connection to the device. */
  public void close() {
    // Posted so that it runs after GATT work already queued on the handler. It does not change the
    // connection state itself.
    handler.post(new Runnable() {
      @Override public void run() {
        if (gatt != null) {
          gatt.close();
        }

        gatt = null;
      }
    });
  }

  /**
   * Connects to device.
   */
  public void connect() {
    // A new attempt starts only from DISCONNECTED or UPDATING_FIRMWARE. For example, a second
    // connect() while CONNECTING only logs and returns.
    if (!isDisconnected() && !isUpdatingFirmware()) {
      Logger.v("Already connecting");
      return;
    }
    // The state is set before verification so that overlapping connect() calls are rejected by the
    // check above.
    setState(ConnectionState.CONNECTING);
    deviceVerifier.verify(device.type, device.deviceId, new com.estimote.sdk.cloud.Callback<DeviceInfo>() {
      // A verification failure reverts to DISCONNECTED and sends the API error, converted for this
      // device id, to each listener.
      @Override public void failure(final ApiError error) {
        setState(ConnectionState.DISCONNECTED);
        EstimoteException exception = error.asDeviceConnectionException(device.deviceId);

        for (ConnectionListener deviceConnectionCallback : deviceConnectionCallbacks) {
          deviceConnectionCallback.onConnectionFailed(exception);
        }
      }

      @Override public void success(final DeviceInfo info) {
        // Posted so the GATT link is opened on the handler thread, whichever thread delivers the
        // verification result.
        handler.post(new Runnable() {
          @Override public void run() {
            openGatt(info);
          }
        });
      }
    });
  }

  /** Returns service class which handles device settings (eg. "cloud sync"). */
  public DeviceSettingsService getCloudSyncEngine() {
    // Valid only after service discovery has detected a protocol.
    Preconditions.checkNotNull(detectedProtocol, "Protocol not yet detected - cannot edit device settings. You need to successfully connect to device first.");
    return detectedProtocol.cloudSyncEngine;
  }

  /** Returns the device this connection was created for. */
  public ConfigurableDevice getDevice() {
    return device;
  }

  // Returns the current map instance. finishConnection replaces that instance, so a map obtained
  // before then keeps the unfiltered descriptors.
  public Map<Property, com.estimote.sdk.connection.internal.protocol.Property> getPropertyDescriptors() {
    return propertyDescriptors;
  }

  /**
   * Returns whether this instance is connected to the device. Connection is established
   * after invoking {@link #connect()} method.
   *
   * @return  true if connection is established
   */
  public boolean isConnected() {
    return state == ConnectionState.CONNECTED;
  }

  public boolean isConnecting() {
    return state == ConnectionState.CONNECTING;
  }

  public boolean isDisconnected() {
    return state == ConnectionState.DISCONNECTED;
  }

  /**
   * Checks whether a setting is available on this device.
   *
   * @param  setting setting to be checked
   * @param  <T>     type of the setting's value
   * @return true if this setting is available on this device
   */
  public <T> boolean isSettingAvailable(Property<T> setting) {
    // True only for settings that have a descriptor. After connecting, this reflects both protocol
    // support and the firmware version filter.
    return propertyDescriptors.containsKey(setting);
  }

  public boolean isUpdatingFirmware() {
    return state == ConnectionState.UPDATING_FIRMWARE;
  }

  public void linkAdded() {
    linkCount++;
  }

  public void linkRemoved() {
    // The link closes only when the decrement lands exactly on zero.
    if (--linkCount == 0) {
      close();
    }
  }

  // Queues a raw read of one property id. The caller gets bytes after the operation signals done.
  // It gets a failure only when the retry policy gives up and calls this operation's onFailure.
  public void readProperty(final PropertyId propertyId,
                           final Protocol.ReadCallback callback) {
    enqueueOperation(new Operation() {
      @Override public RetryPolicy getRetryPolicy() {
        return new ShortRetryPolicy();
      }

      @Override public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }

      @Override
      public void execute(final Protocol protocol, final OperationCallback operationCallback) {
        // Checked at execution time, because the link can drop while the operation waits in the
        // queue.
        if (gatt == null || !isConnected()) {
          callback.onFailure(new NotConnectedException(device));
          return;
        }

        protocol.readProperty(gatt, propertyId, new Protocol.ReadCallback() {
          @Override public void onFailure(EstimoteException exception) {
            operationCallback.failed(exception);
          }

          @Override public void onSuccess(byte[] value) {
            // done() runs before the caller's callback, so the next queued operation is already
            // scheduled even if the callback throws.
            operationCallback.done();
            callback.onSuccess(value);
          }
        });
      }
    });
  }

  /** Returns current RSSI for this connection */
  public void readRssi(final Callback<Integer> callback) {
    // short-circuit if not connected
    if (gatt == null || !gatt.isConnected()) {
      callback.onFailure(new NotConnectedException(device));
      return;
    }

    // The guard above uses the GATT link's own state, not this object's state, and the queued read
    // calls gatt directly.
    enqueueOperation(new Operation() {
      @Override
      public void execute(Protocol protocol, final OperationCallback operationCallback) {
        // A failed RSSI read is wrapped in a generic exception and goes through the retry policy.
        // On success the value is delivered before the queue is released.
        gatt.readRemoteRssi(new GattConnection.RssiCallback() {
          @Override public void onFailure() {
            EstimoteException exception = new EstimoteException("Unable to read RSSI");
            operationCallback.failed(exception);
          }

          @Override public void onSuccess(int rssi) {
            callback.onSuccess(rssi);
            operationCallback.done();
          }
        });
      }

      @Override public RetryPolicy getRetryPolicy() {
        return new ShortRetryPolicy();
      }

      @Override public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Reads a specific setting value from the device.
   *
   * @param setting  setting object which value we want to read
   * @param callback {@link com.estimote.sdk.settings.Callback} notified when a setting value is updated
   * @param <T>      value type
   */
  public <T> void readSetting(Property setting, Callback<T> callback) {
    // While CONNECTING or UPDATING_FIRMWARE the request is dropped with neither callback invoked.
    // Only DISCONNECTED reports NotConnectedException.
    if (state == ConnectionState.UPDATING_FIRMWARE ||
        state == ConnectionState.CONNECTING) {
      return;
    } else if (state != ConnectionState.CONNECTED) {
      callback.onFailure(new NotConnectedException(device));
      return;
    }

    com.estimote.sdk.connection.internal.protocol.Property property = propertyDescriptors.get(setting);
    if (property == null) {
      callback.onFailure(new UnsupportedSettingException(setting));
      return;
    }

    // A descriptor with its own read handler bypasses the byte read and conversion below.
    if (property.customReadHandler != null) {
      property.customReadHandler.read(this, property, callback);
      return;
    }

    // Default path: queue a raw read and convert the returned bytes with the descriptor's
    // converter.
    Protocol.ReadCallback readCallback;
    readCallback = createReadCallback(property, callback);

    readProperty(property.propertyId, readCallback);
  }

  /**
   * Reads multiple setting values from the device.
   * Operations are performed sequencely according to collection's iterator.
   *
   * @param settings settings which values we want to read
   * @param callback {@link com.estimote.sdk.settings.Callback} notified when setting values are updated
   */
  public void readSettings(Collection<Property> settings, Callback<Map<Property, Object>> callback) {
    if (!isConnected()) {
      callback.onFailure(new NotConnectedException(device));
      return;
    }

    // The settings are copied into a LinkedList queue, so reads run one after another in iteration
    // order and the caller's collection is left untouched.
    readSettingsInOrder(new LinkedList<>(settings), new HashMap<Property, Object>(), callback);
  }

  /**
   * Closes and re-opens the connection to re-authorize the device.
   *
   * @param callback {@link ConnectionListener} to notify about connection result
   */
  public void reauthorizeDevice(final ConnectionListener callback) {
    // The current listeners are set aside so that only the temporary listener below hears the
    // reconnect result. That listener restores them on both success and failure.
    final Set<ConnectionListener> previous = new LinkedHashSet<>(deviceConnectionCallbacks);
    deviceConnectionCallbacks.clear();

    deviceConnectionCallbacks.add(new ConnectionListener() {
      @Override public void onConnected() {
        deviceConnectionCallbacks = previous;
        // On success the state is forced to UPDATING_FIRMWARE instead of CONNECTED. This halts the
        // operation queue, and GattConnectionListener then ignores disconnect and error events.
        setState(ConnectionState.UPDATING_FIRMWARE);
        callback.onConnected();
      }

      @Override public void onConnectionFailed(EstimoteException exception) {
        deviceConnectionCallbacks = previous;
        setState(ConnectionState.DISCONNECTED);
        callback.onConnectionFailed(exception);
      }

      @Override public void onDisconnected() {
      }
    });

    // close() is only posted, while connect() runs now. connect() starts only if the state is
    // already DISCONNECTED or UPDATING_FIRMWARE.
    close();
    connect();
  }

  /**
   * Registers updates notifications for given setting.
   *
   * @param setting setting object we want to be notified on its value updates
   * @param callback {@link com.estimote.sdk.settings.Callback} notified when the setting value is updated
   * @param <T>      value type
   */
  public <T> void registerSettingNotification(Property setting, Callback<T> callback) {
    // already has listeners for this setting?
    SettingCallbacks<T> callbacks = settingListeners.get(setting);
    // Only the first callback for a setting registers a protocol listener. Later callbacks join
    // the existing SettingCallbacks, which receives each converted value.
    if (callbacks == null) {
      callbacks = new SettingCallbacks<>();

      final com.estimote.sdk.connection.internal.protocol.Property property = propertyDescriptors.get(setting);
      if (property == null) {
        callback.onFailure(new UnsupportedSettingException(setting));
        return;
      }
      // Stored only after the descriptor check, so an unsupported setting leaves no entry behind.
      settingListeners.put(setting, callbacks);

      // first listener for that property? register with protocol
      detectedProtocol.protocol.setPropertyListener(gatt, property.propertyId, createReadCallback(property, callbacks));
    }

    callbacks.registerCallback(callback);
  }

  /**
   * Removes connection callback.
   */
  public void removeDeviceConnectionCallback(ConnectionListener callback) {
    deviceConnectionCallbacks.remove(callback);
  }

  /**
   * Removes update notifications for given setting.
   *
   * @param setting setting object we want to unregister updates of
   * @param callback {@link com.estimote.sdk.settings.Callback} to unregister
   * @param <T> value type
   */
  public <T> void unregisterSettingNotification(Property setting, Callback<T> callback) {
    SettingCallbacks<T> callbacks = settingListeners.get(setting);
    // A setting with no entry is ignored. When its last callback leaves, the entry is removed and
    // the protocol listener is cleared.
    if (callbacks != null) {
      callbacks.unregisterCallback(callback);
      if (callbacks.isEmpty()) {
        settingListeners.remove(setting);
        final com.estimote.sdk.connection.internal.protocol.Property property;
        property = propertyDescriptors.get(setting);
        if (property == null) {
          // The unsupported-setting failure is reported to the callback being unregistered.
          callback.onFailure(new UnsupportedSettingException(setting));
          return;
        }
        detectedProtocol.protocol.removePropertyListener(gatt, property.propertyId);
      }
    }
  }

  /**
   * Reads the firmware information and updates the device firmware.
   *
   * @param callback {@link BeaconConnection.DeviceUpdateCallback} notified when the operation is done
   */
  public void updateDevice(final BeaconConnection.DeviceUpdateCallback callback) {
    // Uses the same version read as checkForFirmwareUpdate, then passes the versions to
    // performFirmwareUpdate.
    if (isConnected()) {
      readFirmwareInfo(new FirmwareInfoCallback() {
        @Override public void onSuccess(FirmwareInfo info) {
          performFirmwareUpdate(info, callback);
        }

        @Override public void onFailure(EstimoteException exception) {
          callback.onFailure(exception);
        }
      });
    } else {
      callback.onFailure(new EstimoteException("There is no connection to device established."));
    }
  }

  // Queued write that mirrors readProperty. Protocol failures go through the retry policy, and the
  // caller hears onFailure only when retries are exhausted.
  public void writeProperty(final PropertyId propertyId, final byte[] value, final Protocol.WriteCallback callback) {
    enqueueOperation(new Operation() {
      @Override public RetryPolicy getRetryPolicy() {
        return new ShortRetryPolicy();
      }

      @Override public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }

      @Override public void execute(final Protocol protocol, final OperationCallback operationCallback) {
        // Rechecked when the operation reaches the head of the queue, because the link may have
        // dropped in the meantime.
        if (gatt == null || !isConnected()) {
          callback.onFailure(new NotConnectedException(device));
          return;
        }

        protocol.writeProperty(gatt, propertyId, value, new Protocol.WriteCallback() {
          @Override public void onFailure(EstimoteException exception) {
            operationCallback.failed(exception);
          }

          @Override public void onSuccess() {
            // The queue is released before the caller is told, as in readProperty.
            operationCallback.done();
            callback.onSuccess();
          }
        });
      }
    });
  }

  /**
   * Writes value to the specific setting.
   *
   * @param setting      setting object which value we want to write
   * @param valueToWrite value to be written
   * @param callback     {@link com.estimote.sdk.settings.Callback} notified when the operation is done
   * @param <T>          value type
   */
  public <T> void writeSetting(Property setting,
                               final T valueToWrite,
                               final Callback<T> callback) {
    // Unlike readSetting, every state other than CONNECTED, including CONNECTING, is reported as
    // NotConnectedException.
    if (state != ConnectionState.CONNECTED) {
      callback.onFailure(new NotConnectedException(device));
      return;
    }

    final com.estimote.sdk.connection.internal.protocol.Property property;
    property = propertyDescriptors.get(setting);
    if (property == null) {
      callback.onFailure(new UnsupportedSettingException(setting));
      return;
    }

    // A custom write handler takes over conversion and writing. On success the callback echoes the
    // requested value; nothing is read back.
    if (property.customWriteHandler != null) {
      property.customWriteHandler.write(this, property, valueToWrite, new PropertyWriter.WriteCallback() {
        @Override public void onFailure(EstimoteException exception) {
          callback.onFailure(exception);
        }

        @Override public void onSuccess() {
          callback.onSuccess(valueToWrite);
        }
      });

      return;
    }

    writeSettingWithPreviousValue(property, valueToWrite, callback);
  }

  // Processing starts only when this operation is the sole entry, that is, when nothing is
  // running. Otherwise onOperationFinished reaches it later. Operations added while not CONNECTED
  // are not started here. The method is synchronized with the other queue methods.
  private synchronized void enqueueOperation(Operation operation) {
    Preconditions.checkNotNull(operation, "Operation cannot be null");
    operationQueue.add(operation);
    if (operationQueue.size() == 1 && isConnected()) {
      processNextOperation();
    }
  }

  // Each attempt gets a fresh OperationTimeout whose handler is a RetryingOperationCallback.
  // Success, protocol failure and timeout therefore all go through the same retry-or-advance
  // logic.
  final void executeOperation(final Operation operation) {
    if (!isConnected()) {
      return;
    }

    OperationTimeout completion = new OperationTimeout();
    RetryPolicy retryPolicy = operation.getRetryPolicy();
    completion.completionHandler = new RetryingOperationCallback(this, completion, retryPolicy, operation);
    // Remembered so that failPendingOperations can cancel the pending timeout on disconnect.
    currentTimeout = completion;

    // schedule timeout
    handler.postDelayed(completion, retryPolicy.getTimeoutMs());
    // The timeout is scheduled before execute, so an operation that completes synchronously still
    // finds a timeout for done() to cancel.
    operation.execute(detectedProtocol.protocol, completion.completionHandler);
  }

  // A descriptor is kept only if the firmware version is at least its availableFrom and the
  // protocol reports its property id as available. Results are keyed by public setting, and a
  // later descriptor with the same id replaces an earlier one.
  private Map<Property, com.estimote.sdk.connection.internal.protocol.Property> filterAvailableDescriptors(Version2 version,
                                                                      List<com.estimote.sdk.connection.internal.protocol.Property> descriptors) {
    Map<Property, com.estimote.sdk.connection.internal.protocol.Property> available = new HashMap<>();

    for (com.estimote.sdk.connection.internal.protocol.Property property : descriptors) {
      if (version.compareTo(property.availableFrom) >= 0 &&
          detectedProtocol.protocol.isAvailable(property.propertyId)) {
        available.put(property.id, property);
      }
    }

    return available;
  }

  @SuppressWarnings("UnusedDeclaration")
  final void onServicesDiscovered(final List<BluetoothGattService> services, final DeviceInfo deviceInfo) {
    detectedProtocol = protocolDetector.detectProtocol(deviceInfo, device, services);

    if (!services.isEmpty() && detectedProtocol != null && detectedProtocol.protocol.processServices(gatt, services)) {
      propertyDescriptors.clear();
      for (com.estimote.sdk.connection.internal.protocol.Property p : detectedProtocol.propertyDescriptors) {
        propertyDescriptors.put(p.id, p);
      }

      // device authentication is supported?
      Authenticator authenticator = detectedProtocol.authenticator;
      if (authenticator != null) {
        authenticator.authenticate(this, new Authenticator.AuthCallback() {
          @Override public void onFailure(EstimoteException exception) {
            // An authentication failure wraps its cause in GenericException, reports it and drops
            // the link.
            setState(ConnectionState.DISCONNECTED);
            notifyConnectionFailed(new GenericException(exception));
            close();
          }

          @Override public void onSuccess() {
            finishConnection(deviceInfo);
          }
        });
      } else {
        finishConnection(deviceInfo);
      }
      return;
    }

    // discovery is not yet done
    if (!refreshAttempted && gatt != null) {
      Logger.i("Refreshing BLE services");
      // Only one refresh is attempted. A second unsuccessful pass falls through to the failure
      // below.
      refreshAttempted = true;
      gatt.refresh();
      return;
    }

    setState(ConnectionState.DISCONNECTED);
    // The message distinguishes a missing protocol from a detected protocol that got an empty
    // service list or rejected the services.
    if (detectedProtocol == null) {
      notifyConnectionFailed(new EstimoteException("Unable to detect protocol"));
    } else {
      notifyConnectionFailed(new EstimoteException("Unable to discover required GATT services"));
    }

    if (gatt != null) {
      // Closes the link immediately instead of through the posted close(), and leaves the gatt
      // field set.
      gatt.close();
    }

    Logger.e("Unable to process BLE GATT services");
  }

  final synchronized void onOperationFinished() {
    // Removes the head, which is the operation that just completed. DoneNotifier calls this on the
    // handler thread.
    operationQueue.poll();
    processNextOperation();
  }

  private synchronized void processNextOperation() {
    // Stops on an empty queue or any state other than CONNECTED.
    if (operationQueue.isEmpty() || !isConnected()) {
      return;
    }

    if (!isUpdatingFirmware()) {
      // The head is peeked, not removed, so it marks the running operation until
      // onOperationFinished. Execution is posted, so it runs on the handler thread outside this
      // lock.
      final Operation operation = operationQueue.peek();
      Preconditions.checkNotNull(operation, "Non-empty queue cannot return null.");

      handler.post(new Runnable() {
        @Override public void run() {
          executeOperation(operation);
        }
      });
    } else {
      Logger.d("processNextOperation() -> Stopping queue for DFU ");
    }
  }

  private void readFirmwareInfo(final FirmwareInfoCallback callback) {
    // Only the application version is required. readSettingsInOrder skips unavailable settings, so
    // a device without a bootloader descriptor yields FirmwareInfo with an empty bootloader
    // string, and the hardware version may be null.
    List<Property> properties = Arrays.asList(Property.HARDWARE_VERSION,
        Property.BOOTLOADER_VERSION,
        Property.APPLICATION_VERSION);

    readSettings(properties, new Callback<Map<Property, Object>>() {
      @Override public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }

      @Override public void onSuccess(Map<Property, Object> settings) {
        Version2 appVersion = (Version2) settings.get(Property.APPLICATION_VERSION);
        Version2 bootloaderVersion = (Version2) settings.get(Property.BOOTLOADER_VERSION);
        String hardwareVersion = (String) settings.get(Property.HARDWARE_VERSION);

        if (appVersion == null) {
          callback.onFailure(new EstimoteException("Unable to read firmware settings: missing application version"));
          return;
        }

        if (bootloaderVersion == null) {
          // bootloader version is optional
          callback.onSuccess(new FirmwareInfo(appVersion.toString(), hardwareVersion, ""));
          return;
        }

        if (bootloaderVersion == null) {
          callback.onFailure(new EstimoteException("Unable to read firmware settings: missing bootloader version"));
          return;
        }

        callback.onSuccess(new FirmwareInfo(appVersion.toString(), hardwareVersion, bootloaderVersion.toString()));
      }
    });
  }

  // Each read's callback triggers the next, so only one of these reads is in the queue at a time.
  // Unavailable or failed settings are logged and skipped. Losing the connection midway ends with
  // a partial map reported as success.
  private void readSettingsInOrder(final Queue<Property> settings,
                                   final Map<Property, Object> retrievedValues,
                                   final Callback<Map<Property, Object>> callback) {
    if (!isConnected()) {
      callback.onSuccess(retrievedValues);
      return;
    }

    if (settings.isEmpty()) {
      callback.onSuccess(retrievedValues);
      return;
    }

    // Consumes the caller-built queue, so the recursion always moves forward by one setting.
    final Property setting = settings.poll();

    if (!isSettingAvailable(setting)) {
      Logger.d("Setting " + setting + " is not available on this device.");
      readSettingsInOrder(settings, retrievedValues, callback);
      return;
    }

    readSetting(setting, new Callback<Object>() {
      @Override public void onFailure(EstimoteException exception) {
        Logger.e("Unable to read setting: " + setting, exception);
        readSettingsInOrder(settings, retrievedValues, callback);
      }

      @Override public void onSuccess(Object value) {
        retrievedValues.put(setting, value);
        readSettingsInOrder(settings, retrievedValues, callback);
      }
    });
  }

  private void performFirmwareUpdate(final FirmwareInfo info, final BeaconConnection.DeviceUpdateCallback callback) {
    // The update runs as a queued operation, so it starts only after earlier reads and writes
    // finish. It switches to UPDATING_FIRMWARE and releases the queue at once. In that state later
    // queued operations do not run, and GattConnectionListener ignores disconnects and errors.
    if (detectedProtocol.firmwareUpdater != null) {
      enqueueOperation(new Operation() {
        @Override
        public void execute(Protocol protocol, final OperationCallback operationCallback) {
          setState(ConnectionState.UPDATING_FIRMWARE);
          operationCallback.done();

          detectedProtocol.firmwareUpdater.updateFirmware(DeviceConnection.this, info, new BeaconConnection.DeviceUpdateCallback() {
            @Override public void onFailure(EstimoteException exception) {
              // Both outcomes of the update end in DISCONNECTED, so a new connect() is needed
              // afterwards.
              setState(ConnectionState.DISCONNECTED);
              callback.onFailure(exception);
            }

            @Override public void onProgress(float progress, String firmwareVersion) {
              callback.onProgress(progress, firmwareVersion);
            }

            @Override public void onSuccess() {
              setState(ConnectionState.DISCONNECTED);
              callback.onSuccess();
            }
          });
        }

        @Override public RetryPolicy getRetryPolicy() {
          return new SingleRetryPolicy();
        }

        @Override public void onFailure(EstimoteException exception) {
          callback.onFailure(exception);
        }
      });

    } else {
      callback.onFailure(new EstimoteException("Update not supported"));
    }
  }

  // Any exception from the converter becomes an EstimoteException sent to onFailure. An exception
  // thrown by the caller's onSuccess is caught here too and is reported through onFailure.
  private <T> Protocol.ReadCallback createReadCallback(final com.estimote.sdk.connection.internal.protocol.Property<T> property,
                                                       final Callback<T> callback) {
    return new Protocol.ReadCallback() {
      @Override public void onSuccess(byte[] value) {
        try {
          T result = property.converter.fromBytes(value);
          callback.onSuccess(result);
        } catch (Exception e) {
          callback.onFailure(new EstimoteException(e));
        }
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    };
  }

  // value holds the current raw bytes when the descriptor requires the previous value, and null
  // otherwise. Validation runs before conversion, so an invalid value is never sent to the device.
  private <T> void validateAndWriteSetting(final com.estimote.sdk.connection.internal.protocol.Property<T> property,
                                           byte[] value,
                                           final T valueToWrite,
                                           final Callback<T> callback) {
    Preconditions.checkNotNull(property.propertyId, "Property ID cannot be null for setting " + property.id);

    if (!property.converter.isValid(valueToWrite)) {
      callback.onFailure(new InvalidValueException(property.id, valueToWrite));
      return;
    }

    try {
      byte[] bytesToWrite = property.converter.toBytes(value, valueToWrite);
      // A null result from the converter is reported as a failure and nothing is written.
      if (bytesToWrite == null) {
        callback.onFailure(new EstimoteException("Converter returned null for setting " + property.id));
        return;
      }

      writeProperty(property.propertyId, bytesToWrite, new Protocol.WriteCallback() {
        @Override public void onFailure(EstimoteException exception) {
          callback.onFailure(exception);
        }

        @Override public void onSuccess() {
          callback.onSuccess(valueToWrite);
        }
      });
    } catch (Exception e) {
      // Covers exceptions thrown by toBytes or while queuing the write, and reports both the
      // previous bytes and the requested value.
      callback.onFailure(new EstimoteException("Converter exception for setting " + property.id + ": " + value + ",  " + valueToWrite, e));
    }
  }

  final void notifyConnectionFailed(EstimoteException exception) {
    // Each listener is isolated, so one that throws does not stop the others from being told.
    for (ConnectionListener callback : deviceConnectionCallbacks) {
      try {
        callback.onConnectionFailed(exception);
      } catch (Exception callbackError) {
        Logger.e("Connection callback throw an error on connection error", callbackError);
      }
    }
  }

  final void setState(ConnectionState connectionState) {
    // Same-state calls do nothing. No listener is notified of state changes here.
    if (state != connectionState) {
      Logger.d("Changing internal connection state from " + state + " to " + connectionState);
      state = connectionState;
    }
  }

  // Final connection step, run with the state already CONNECTED so the queue executes. It reads
  // the application version, narrows the descriptors to that version, and lets the cloud sync
  // engine write device-specific settings. Only then are listeners told onConnected. Any failure
  // resets to DISCONNECTED, notifies the listeners and closes the link.
  private void finishConnection(final DeviceInfo info) {
    // finish initialization by reading settings
    readSetting(Property.APPLICATION_VERSION, new Callback<Version2>() {
      @Override public void onSuccess(Version2 version) {
        // initialize property descriptors available for this version of protocol
        propertyDescriptors = filterAvailableDescriptors(version, detectedProtocol.propertyDescriptors);

        // save device-specific parameters
        detectedProtocol.cloudSyncEngine.saveSettingsToDevice(DeviceConnection.this, info, new Callback() {
          @Override public void onSuccess(Object result) {
            // connection is ready to use
            setState(ConnectionState.CONNECTED);
            // The status update runs before any listener hears onConnected.
            detectedProtocol.cloudSyncEngine.updateStatus(DeviceConnection.this);

            for (ConnectionListener cb : deviceConnectionCallbacks) {
              // Errors are logged per listener, so every listener still hears onConnected.
              try {
                cb.onConnected();
              } catch (Exception e) {
                Logger.e("Connection callback throw an error on connected", e);
              }
            }
          }

          @Override public void onFailure(EstimoteException exception) {
            setState(ConnectionState.DISCONNECTED);
            notifyConnectionFailed(exception);
            close();
          }
        });
      }

      @Override public void onFailure(EstimoteException exception) {
        setState(ConnectionState.DISCONNECTED);
        notifyConnectionFailed(exception);
        close();
      }
    });
  }

  private <T> void writeSettingWithPreviousValue(final com.estimote.sdk.connection.internal.protocol.Property<T> property,
                                                 final T valueToWrite,
                                                 final Callback<T> callback) {
    // if necessary, update a bit instead of overwriting
    if (property.requiresPreviousValue) {
      // The write is queued only after this read returns, so operations already in the queue run
      // between the read and the write.
      readProperty(property.propertyId, new Protocol.ReadCallback() {
        @Override
        public void onSuccess(final byte[] value) {
          validateAndWriteSetting(property, value, valueToWrite, callback);
        }

        @Override
        public void onFailure(final EstimoteException exception) {
          callback.onFailure(exception);
        }
      });
    } else {
      validateAndWriteSetting(property, null, valueToWrite, callback);
    }
  }

  final synchronized void failPendingOperations() {
    // Fails every queued operation, including the executing head. It then clears the queue and
    // cancels the current timeout. GattConnectionListener calls it after a disconnect.
    for (Operation operation : operationQueue) {
      operation.onFailure(new NotConnectedException(device));
    }

    operationQueue.clear();
    handler.removeCallbacks(currentTimeout);
  }

  private void openGatt(DeviceInfo deviceInfo) {
    // Each attempt builds a fresh GattConnection whose listener carries the verified device info
    // into discovery.
    gatt = new GattConnection(context, connectionFactory, new GattConnectionListener(this, deviceInfo));
    gatt.setConnectionTimeoutSec(40);
    gatt.connect();
  }

  // Posted with the policy's timeout. If it fires before done() or a retry cancels it, the attempt
  // fails with EmptyException through the same retrying callback, which may retry it.
  static class OperationTimeout implements Runnable {
    Operation.OperationCallback completionHandler;

    private OperationTimeout() {
    }

    @Override public void run() {
      completionHandler.failed(new EmptyException());
    }
  }

  // UPDATING_FIRMWARE halts the operation queue, yet still lets connect() start a new attempt.
  public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, UPDATING_FIRMWARE
  }

  protected interface FirmwareInfoCallback {
    void onFailure(EstimoteException exception);
    void onSuccess(FirmwareInfo info);
  }

}
