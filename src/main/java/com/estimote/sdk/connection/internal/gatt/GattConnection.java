/*
 * Manages one GATT link to a single device: connect arms a timeout and opens the link, and stack
 * callbacks move state from CONNECTING to CONNECTED after service discovery, or to DISCONNECTED on
 * error, timeout or link loss. Reads, writes, descriptor writes and MTU requests are queued and
 * run one at a time; processNextOperation starts the head only when nothing is pending, and each
 * matching callback clears the pending slot and starts the next. Notifications fan out to
 * callbacks kept per characteristic UUID, and RSSI reads share one five-second timeout. Status 133
 * outside the connected state starts a recovery helper that reconnects when done.
 */
package com.estimote.sdk.connection.internal.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper for Bluetooth Gatt connection. It finds services, handles read and write operation and provides callbacks
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattConnection {

    /**
     * onConnected fires only from handleServicesDiscovered; onConnectionError and onDisconnected
     * each come after releaseGatt and a return to DISCONNECTED.
     */
    public interface ConnectionListener {
        /**
         * Called when beacon is connected and ready to write/read characteristics
         */
        void onConnected(List<BluetoothGattService> services);

        /**
         * Called when there was a connection error.
         */
        void onConnectionError(GattStatus status, String errorMessage);

        /**
         * Called when beacon is disconnected
         */
        void onDisconnected();
    }

    /**
     * Serves one-off reads and writes and, when registered through notifyCharacteristic or
     * indicateCharacteristic, every changed value; a call made before the link is ready gets
     * onFailure with DISCONNECTED and -2.
     */
    public interface CharacteristicCallback {
        void onSuccess(BluetoothGattCharacteristic characteristic);

        void onFailure(GattStatus status, int code);
    }

    /**
     * onFailure receives -1 when no connection exists, otherwise the raw status from the stack.
     */
    public interface MtuCallback {
        void onSuccess(int mtu);

        void onFailure(int code);
    }

    /**
     * onFailure fires on a refused request, a failed status, or no result within five seconds.
     */
    public interface RssiCallback {
        void onSuccess(int rssi);

        void onFailure();
    }

    /**
     * CONNECTED is set only after services are discovered, not when the link itself comes up.
     */
    enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Read by connect each time it runs, so a change applies from the next connect call; 40
     * seconds by default.
     */
    private int connectionTimeoutSec = 40;
    private final com.estimote.sdk.util.GattRecovery recovery;


    private final com.estimote.sdk.connection.internal.gatt.GattConnector connector;
    private final Context context;
    /**
     * Null before the first connect and after releaseGatt or recovery; the public methods check it
     * before use.
     */
    private BluetoothGatt gatt;
    private final List<RssiCallback> rssiCallbacks;
    private final ConnectionListener listener;
    /**
     * The one operation started but not yet finished; while non-null it blocks the queue, and each
     * stack completion callback resets it.
     */
    private GattOperation pendingOperation;
    /**
     * Keyed by characteristic UUID; onCharacteristicChanged delivers to every callback stored
     * under the changed characteristic's UUID, and disableAllNotifications removes that key.
     */
    private com.estimote.sdk.util.MultiMap<UUID, CharacteristicCallback> notificationCallbacks;
    /**
     * Bound to the main looper, so the connection timeout and the RSSI timeout run on the main
     * thread.
     */
    private final Handler handler;
    private final Runnable timeoutRunnable;
    private ConnectionState state;
    /**
     * Contains connection attempt start time, used for logging how long connecting took
     */
    private long connectStartTime;
    /**
     * A queue of operations supported by this GATT connection
     */
    private final ConcurrentLinkedQueue<GattOperation> operationQueue;

    public GattConnection(Context context, com.estimote.sdk.connection.internal.gatt.GattConnector connector, ConnectionListener listener) {
        this.context = context;
        this.connector = connector;
        this.listener = listener;

        this.state = ConnectionState.DISCONNECTED;

        handler = new Handler(context.getMainLooper());
        timeoutRunnable = createTimeoutRunnable();

        // A concurrent queue lets operations be added from any thread; items leave it only in
        // processNextOperation and releaseGatt.
        operationQueue = new ConcurrentLinkedQueue<>();
        notificationCallbacks = new com.estimote.sdk.util.MultiMap<>();

        // When recovery finishes, the old GATT is refreshed and closed and a new connection
        // attempt starts; the timeout posted by the original connect call keeps running.
        recovery = new com.estimote.sdk.util.GattRecovery(context, new com.estimote.sdk.util.GattRecovery.RecoveryListener() {
            @Override
            public void recoveryFinished() {
                refreshGatt(gatt);

                if (gatt != null) {
                    try {
                        gatt.close();
                    }catch (Exception e){
                        com.estimote.sdk.util.log.Logger.wtf("Exception during recovery (when closing GATT connection", e);
                    }
                }
                gatt = null;

                startConnection();
            }
        });

        rssiCallbacks = new ArrayList<>();
    }

    /**
     * Uses the same teardown as a link loss, so listener.onDisconnected fires even when no
     * connection was open.
     */
    public void close() {
        handleDisconnect();
    }

    public void connect() {
        // The timeout is posted before connecting and removed only by handleServicesDiscovered or
        // releaseGatt; if it fires while not CONNECTED it reports a connection error.
        handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(connectionTimeoutSec));
        startConnection();
    }

    /**
     * Removes every callback for the UUID, turns off local notification delivery, then queues a
     * write of DISABLE_NOTIFICATION_VALUE; the first descriptor is taken as the configuration
     * descriptor, so the characteristic must have at least one.
     */
    public void disableAllNotifications(final BluetoothGattCharacteristic characteristic) {
        // Passes null, so a call before connecting returns silently with no error report.
        if (!ensureConnected(null)) {
            return;
        }

        notificationCallbacks.remove(characteristic.getUuid());
        gatt.setCharacteristicNotification(characteristic, false);

        final BluetoothGattDescriptor cccdDescr = characteristic.getDescriptors().get(0);
        cccdDescr.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        operationQueue.add(new DescriptorWrite(cccdDescr, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));

        processNextOperation();
    }

    /**
     * Same sequence as notifyCharacteristic but writes ENABLE_INDICATION_VALUE; the callback is
     * registered before the descriptor write completes, and the result of that write is not
     * reported to it.
     */
    public void indicateCharacteristic(BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (!ensureConnected(callback)) {
            return;
        }

        notificationCallbacks.put(characteristic.getUuid(), callback);
        gatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor cccdDescr = characteristic.getDescriptors().get(0);
        operationQueue.add(new DescriptorWrite(cccdDescr, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));

        processNextOperation();
    }

    /**
     * Both the platform's view of the device link and this object's state must agree, so the
     * result stays false during service discovery even though the link is up.
     */
    public boolean isConnected() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        return bluetoothManager.getConnectionState(connector.device, BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTED &&
                state == ConnectionState.CONNECTED;
    }

    /**
     * Registers the callback, which then receives each changed value through
     * onCharacteristicChanged, and queues the enable write to the first descriptor.
     */
    public void notifyCharacteristic(BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (!ensureConnected(callback)) {
            return;
        }

        notificationCallbacks.put(characteristic.getUuid(), callback);
        gatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor cccdDescr = characteristic.getDescriptors().get(0);
        operationQueue.add(new DescriptorWrite(cccdDescr, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));

        processNextOperation();
    }

    /**
     * The connection check runs before the null check, so a null characteristic while disconnected
     * reports failure instead of throwing.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (!ensureConnected(callback)) {
            return;
        }

        com.estimote.sdk.util.Preconditions.checkNotNull(characteristic, "Characteristic object cannot be null.");
        operationQueue.add(new CharacteristicRead(characteristic, callback));

        processNextOperation();
    }

    /**
     * Each call issues its own readRemoteRssi, but only the first while none is outstanding
     * schedules the timeout, and the next onReadRemoteRssi answers every waiting callback at once.
     */
    public void readRemoteRssi(final RssiCallback callback) {
        rssiCallbacks.add(callback);

        // On refusal only this callback is removed and failed; callbacks already waiting keep
        // waiting for the earlier request.
        if (gatt == null || !gatt.readRemoteRssi()) {
            rssiCallbacks.remove(callback);
            callback.onFailure();
        } else if (rssiTimeoutRunnable == null) {

            // Fails all waiting callbacks when no RSSI result arrives in time
            rssiTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    for (RssiCallback callback : rssiCallbacks) {
                        callback.onFailure();
                    }
                    rssiCallbacks.clear();
                    rssiTimeoutRunnable = null;
                }
            };

            // Five seconds, given in milliseconds.
            handler.postDelayed(rssiTimeoutRunnable, 5000);
        }

    }

    private Runnable rssiTimeoutRunnable;

    /**
     * While connected, invokes the hidden refresh method and rediscovers services, which later
     * runs handleServicesDiscovered and onConnected again; while disconnected, starts a full
     * connect; while CONNECTING, does nothing.
     */
    public synchronized void refresh() {
        if (state == ConnectionState.CONNECTED && gatt != null) {
            refreshGatt(gatt);
            gatt.discoverServices();
        } else if (state == ConnectionState.DISCONNECTED) {
            connect();
        }
    }

    /**
     * Checks the connection directly because MtuCallback has its own failure signature; -1 marks
     * the not-connected case.
     */
    public void requestMtu(int mtu, MtuCallback callback) {
        if (gatt == null || state != ConnectionState.CONNECTED) {
            if (callback != null) {
                callback.onFailure(-1);
            }
            return;
        }

        operationQueue.add(new MtuRequest(mtu, callback));
        processNextOperation();
    }

    /**
     * Affects only later connect calls; a timeout already posted keeps its old delay.
     */
    public void setConnectionTimeoutSec(int connectionTimeoutSec) {
        this.connectionTimeoutSec = connectionTimeoutSec;
    }

    /**
     * The value is read from the characteristic here, at enqueue time, and set back on it when the
     * write runs, so several writes to one characteristic can be queued with different values.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (!ensureConnected(callback)) {
            return;
        }

        operationQueue.add(new CharacteristicWrite(characteristic, callback, false, characteristic.getValue()));

        processNextOperation();
    }

    /**
     * Same as writeCharacteristic but with WRITE_TYPE_NO_RESPONSE; the queue still waits for
     * onCharacteristicWrite or a refusal before moving on.
     */
    public void writeCharacteristicNoResponse(BluetoothGattCharacteristic characteristic, CharacteristicCallback callback) {
        if (!ensureConnected(callback)) {
            return;
        }

        operationQueue.add(new CharacteristicWrite(characteristic, callback, true, characteristic.getValue()));

        processNextOperation();
    }

    /**
     * Calls the non-public refresh method of BluetoothGatt by reflection; returns false when the
     * method is missing, the call throws, or gatt is null.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return (boolean) refreshMethod.invoke(gatt);
            }
        } catch (Exception e) {
            com.estimote.sdk.util.log.Logger.e("An exception occurred while refreshing device");
        }
        return false;
    }

    /**
     * Reports GattStatus.DISCONNECTED with code -2 when a callback is given; either way the caller
     * must stop on false.
     */
    private boolean ensureConnected(CharacteristicCallback callback) {
        if (gatt == null || state != ConnectionState.CONNECTED) {
            if (callback != null) {
                callback.onFailure(GattStatus.DISCONNECTED, -2);
            }
            return false;
        }
        return true;
    }

    /**
     * Stops recovery, closes the GATT, cancels the connect timeout and drops queued and pending
     * operations without calling their callbacks.
     */
    private synchronized void releaseGatt() {
        recovery.stopRecovery();

        try {
            if (gatt != null) {
                gatt.close();
            }
        }catch (Exception e){
            //Exception thrown when closing GATT connection
            com.estimote.sdk.util.log.Logger.wtf("GATT connection close throws an exception", e);
        }
        gatt = null;

        handler.removeCallbacks(timeoutRunnable);
        operationQueue.clear();
        pendingOperation = null;
    }

    private void startConnection() {
        com.estimote.sdk.util.log.Logger.d("Trying to connect to GATT");
        state = ConnectionState.CONNECTING;

        connectStartTime = System.currentTimeMillis();
        // autoConnect is false, so the platform makes a direct connection attempt rather than
        // waiting for the device.
        gatt = connector.connectGatt(context, false, new BluetoothGattCallback() {

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // A copy of the callback collection is iterated so a callback can register or
                // unregister during delivery.
                if (notificationCallbacks.containsKey(characteristic.getUuid()))
                    for (CharacteristicCallback callback : new ArrayList<>(notificationCallbacks.getAll(characteristic.getUuid()))) {
                        callback.onSuccess(characteristic);
                    }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                ((CharacteristicRead) pendingOperation).onRead(characteristic, status);
                // Clearing the slot after delivering the result lets processNextOperation start
                // the next queued operation.
                pendingOperation = null;

                processNextOperation();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                ((CharacteristicWrite) pendingOperation).onWrite(characteristic, status);
                pendingOperation = null;

                processNextOperation();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, final int statusCode, int newState) {
                com.estimote.sdk.util.log.Logger.v("onConnectionStateChange status=" + statusCode + " newState=" + newState + " (BlueRock:" + state + ")");

                // A connected link only starts discovery; state stays CONNECTING until
                // onServicesDiscovered succeeds.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    com.estimote.sdk.util.log.Logger.d("Connected to GATT server after "
                            + (System.currentTimeMillis() - connectStartTime) + "ms, discovering services: "
                            + gatt.discoverServices());

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && state == ConnectionState.CONNECTED) {
                    com.estimote.sdk.util.log.Logger.w("Disconnected from GATT (we were connected)");
                    // While recovery runs, a disconnect of a link we had is left to the recovery
                    // path instead of tearing down.
                    if (!recovery.isRecovering()) {
                        handleDisconnect();
                    }

                } else if (statusCode == 133 && !com.estimote.sdk.util.FeatureFlag.DISABLE_BT_RECOVERY.isSet(context)) {
                    // Status 133 outside the connected state, with the recovery feature flag
                    // unset, hands off to recovery instead of failing; recoveryFinished later
                    // reconnects.
                    com.estimote.sdk.util.log.Logger.d("Trying GATT error recovery");
                    recovery.startRecovery();

                } else {
                    // Any other change, including a disconnect while still CONNECTING, ends the
                    // attempt and reports an error to the listener.
                    com.estimote.sdk.util.log.Logger.w("Disconnected from GATT server (we were trying to connect, statusCode=" + statusCode + ": " + GattStatus.getGettError(statusCode) + " )");
                    handleConnectionError(GattStatus.getGettError(statusCode), String.format("Disconnected from beacon while trying to connect. Error code %d: %s", statusCode, GattStatus.getGettError(statusCode)));
                }

            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // DescriptorWrite has no result callback, so the status is dropped and the queue
                // just moves on.
                pendingOperation = null;
                processNextOperation();
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                // The type check ignores MTU changes that do not answer a queued MtuRequest.
                if (pendingOperation instanceof MtuRequest) {
                    ((MtuRequest) pendingOperation).onMtuChanged(mtu, status);
                    pendingOperation = null;
                    processNextOperation();
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                // One result answers every waiting callback, including those added while the
                // request was in flight.
                if (rssiTimeoutRunnable != null) {
                    handler.removeCallbacks(rssiTimeoutRunnable);
                    rssiTimeoutRunnable = null;
                }

                for (RssiCallback callback : rssiCallbacks) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onSuccess(rssi);
                    } else {
                        callback.onFailure();
                    }
                }
                rssiCallbacks.clear();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    com.estimote.sdk.util.log.Logger.v("Services discovered");
                    handleServicesDiscovered(gatt.getServices());

                } else {
                    com.estimote.sdk.util.log.Logger.w("Could not discover services (status: " + status + "). Disconnecting");
                    // The disconnect comes back through onConnectionStateChange, which reports an
                    // error since state is not yet CONNECTED, or starts recovery on status 133.
                    gatt.disconnect();
                }
            }

        });
    }

    /**
     * handleServicesDiscovered removes this runnable, and the state check covers a run that was
     * already due.
     */
    private Runnable createTimeoutRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    handleConnectionError(GattStatus.UNKNOWN, "Timeout while connecting to beacon");
                }
            }
        };
    }

    /**
     * Refused writes finish on the spot and this method recurses, so a run of refusals drains
     * without waiting for the stack.
     */
    private void processNextOperation() {
        if (pendingOperation != null) {
            return;
        }

        pendingOperation = operationQueue.poll();
        if (pendingOperation != null) {
            pendingOperation.execute(gatt);
            // A refused write has had its failure callback already and gets none from the stack.
            if (pendingOperation instanceof CharacteristicWrite && ((CharacteristicWrite) pendingOperation).refused) {
                pendingOperation = null;
                processNextOperation();
            }
        }
    }

    /**
     * Releases first, then changes state, so the listener sees a torn-down object and may call
     * connect again from onDisconnected.
     */
    private synchronized void handleDisconnect() {
        releaseGatt();
        state = ConnectionState.DISCONNECTED;

        listener.onDisconnected();
    }

    /**
     * Same teardown as handleDisconnect, but reports the status and message through
     * onConnectionError instead.
     */
    private synchronized void handleConnectionError(GattStatus status, String errorMessage) {
        releaseGatt();
        state = ConnectionState.DISCONNECTED;

        listener.onConnectionError(status, errorMessage);
    }

    /**
     * Last discovered service list; it stays set after disconnect because teardown does not clear
     * it.
     */
    public List<BluetoothGattService> services;

    /**
     * CONNECTED is set before notifying the listener, so operations it issues from onConnected
     * pass ensureConnected.
     */
    private synchronized void handleServicesDiscovered(List<BluetoothGattService> services) {
        com.estimote.sdk.util.log.Logger.v("Connected to device");
        state = ConnectionState.CONNECTED;
        handler.removeCallbacks(timeoutRunnable);

        this.services = services;

        listener.onConnected(services);
    }
}
