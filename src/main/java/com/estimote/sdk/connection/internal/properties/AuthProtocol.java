/*
 * Reads and writes beacon configuration registers over Bluetooth GATT in two ways. Registers found
 * on the auth service are read and written directly as their own characteristics. All other
 * registers are reached by writing a framed command to one command characteristic and waiting for
 * the answer as an indication. processServices must run first: it fills the register map, picks
 * the command characteristic and subscribes to its indications, which handleResponse routes to the
 * pending read or write callback held in fields.
 */
package com.estimote.sdk.connection.internal.properties;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.sdk.connection.internal.AuthUuids;
import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.n.exception.EstimoteException;
import com.estimote.sdk.n.exception.GattException;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.ObjectUtils;
import com.estimote.sdk.util.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
public class AuthProtocol implements Protocol<ConfigRegister> {
    private static final UUID SERVICE_UUID = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("B9405001-F5F8-466E-AFF9-25556B57FE6D");

    /**
     * Filled only by processServices, and only for AUTH_SEED and AUTH_VECTOR. If the service lacks
     * one of those characteristics, its entry is null, so get returns null and that register falls
     * back to the command path.
     */
    private final Map<ConfigRegister, BluetoothGattCharacteristic> registerCharacteristics = new HashMap<>();
    private BluetoothGattCharacteristic commandCharacteristic;

    /**
     * Hold at most one pending command write and one pending command read; a second request of the
     * same kind before the answer replaces the earlier callback.
     */
    private WriteCallback writeCallback;
    private ReadCallback readCallback;

    @Override
    public void writeProperty(GattConnection gatt, final PropertyId<ConfigRegister> property, byte[] value,
                              final WriteCallback callback) {
        // A register without its own characteristic is written through the command characteristic
        // instead.
        final BluetoothGattCharacteristic registerChar = registerCharacteristics.get(property.id);
        if (registerChar != null) {
            registerChar.setValue(value);
            gatt.writeCharacteristic(registerChar, new GattConnection.CharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(GattStatus gattStatus, int statusCode) {
                    callback.onFailure(new GattException(gattStatus, statusCode));
                }
            });
        } else {
            // Frame is a type byte (0 for write), a little-endian 16-bit register id, a length
            // byte, then the value. For id 0x0102 with length 2 and value {a, b} the bytes are 00
            // 02 01 02 a b. A value longer than the length throws BufferOverflowException; a
            // shorter one leaves trailing zeros.
            ByteBuffer buffer = ByteBuffer.allocate(4 + property.id.length).order(ByteOrder.LITTLE_ENDIAN);
            byte type = 0;

            buffer.put(type);
            buffer.putShort(property.id.id);
            buffer.put((byte)property.id.length);
            buffer.put(value);
            commandCharacteristic.setValue(buffer.array());
            // Stored before the write because success is reported by handleResponse, not by the
            // GATT write callback.
            writeCallback = callback;
            gatt.writeCharacteristic(commandCharacteristic, new GattConnection.CharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    // ignore - will get a response in indication
                }

                @Override
                public void onFailure(GattStatus gattStatus, int statusCode) {
                    callback.onFailure(new GattException(gattStatus, statusCode));
                }
            });
        }
    }

    @Override
    public void readProperty(GattConnection gatt, final PropertyId<ConfigRegister> property,
                             final ReadCallback callback) {
        final BluetoothGattCharacteristic registerChar = registerCharacteristics.get(property.id);
        if (registerChar != null) {
            gatt.readCharacteristic(registerChar, new GattConnection.CharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    callback.onSuccess(characteristic.getValue());
                }

                @Override
                public void onFailure(GattStatus gattStatus, int statusCode) {
                    callback.onFailure(new GattException(gattStatus, statusCode));
                }
            });
        } else {
            // Read frames carry the same four-byte header with type 0x80 and no payload; the
            // register value comes back in the indication.
            ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            byte type = (byte) 0x80;

            buffer.put(type);
            buffer.putShort(property.id.id);
            buffer.put((byte)property.id.length);
            commandCharacteristic.setValue(buffer.array());
            readCallback = callback;
            gatt.writeCharacteristic(commandCharacteristic, new GattConnection.CharacteristicCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    // ignore - will get a response in indication
                }

                @Override
                public void onFailure(GattStatus gattStatus, int statusCode) {
                    // A failed read command is reported with the register id in hex rather than as
                    // a GattException.
                    callback.onFailure(new EstimoteException(
                            String.format("Unable to read from register %x (%s, code=%d)", property.id.id,
                                    gattStatus.name(), statusCode)));
                }
            });
        }
    }

    /**
     * Property listeners are not supported by this protocol, so both listener methods do nothing.
     */
    @Override
    public void setPropertyListener(GattConnection gatt, PropertyId<ConfigRegister> property,
                                    ReadCallback listener) {
    }

    @Override
    public void removePropertyListener(GattConnection gatt, PropertyId<ConfigRegister> property) {
    }

    @Override
    public boolean processServices(GattConnection gatt, List<BluetoothGattService> services) {
        BluetoothGattService estimoteService = null;
        for (BluetoothGattService service : services) {
            // The loop scans every service, so an auth service listed after the Estimote service is
            // still recorded.
            if (ObjectUtils.equal(SERVICE_UUID, service.getUuid())) {
                estimoteService = service;
                continue;
            } else if (AuthUuids.AUTH_SERVICE.equals(service.getUuid())) {
                registerCharacteristics.put(ConfigRegister.AUTH_SEED, service.getCharacteristic(
                        AuthUuids.AUTH_SEED_CHAR));
                registerCharacteristics.put(ConfigRegister.AUTH_VECTOR, service.getCharacteristic(
                        AuthUuids.AUTH_VECTOR_CHAR));
            }
        }
        // Without the auth service the map stays empty and this protocol declines the connection,
        // before the Estimote service is even checked.
        if (registerCharacteristics.isEmpty()) {
            return false;
        }

        // Reached only when the auth service exists, so the command service is then required and
        // its absence fails here.
        Preconditions.checkNotNull(estimoteService, "Unable to find Estimote service on this beacon");
        commandCharacteristic = estimoteService.getCharacteristic(CHARACTERISTIC_UUID);
        if (commandCharacteristic == null) {
            return false;
        }

        // Every indication on the command characteristic is handed to handleResponse, which
        // completes whichever command is waiting.
        gatt.indicateCharacteristic(commandCharacteristic, new GattConnection.CharacteristicCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                handleResponse(characteristic.getValue());
            }

            @Override
            public void onFailure(GattStatus gattStatus, int statusCode) {
                Logger.e(String.format("Unable to register for indication (%s, code=%d)", gattStatus.name(),
                        statusCode));
            }
        });
        return true;
    }

    @Override
    public boolean isAvailable(PropertyId<ConfigRegister> property) {
        // Every register is reported available, since unknown ones can still be tried through the
        // command path.
        return true;
    }

    @Override
    public void onDisconnected(GattConnection gatt) {
    }

    /**
     * The first byte is a status, so value must hold at least one byte. 0x80 with a pending read
     * yields the remaining bytes as data, and 0x00 with a pending write means success. Any other
     * case fails the pending write first, then the pending read. For example, 0x80 arriving while
     * only a write waits fails that write with "Error: 80".
     */
    private void handleResponse(byte[] value) {
        if (value[0] == (byte) 0x80 && readCallback != null) {
            byte[] data = new byte[value.length - 1];
            System.arraycopy(value, 1, data, 0, value.length - 1);
            // The field is cleared before the callback runs, so a callback that starts a new read
            // can set readCallback without it being wiped afterwards.
            ReadCallback callback = readCallback;
            readCallback = null;
            callback.onSuccess(data);
        } else if (value[0] == (byte) 0x00 && writeCallback != null) {
            WriteCallback callback = writeCallback;
            writeCallback = null;
            callback.onSuccess();
        } else if (writeCallback != null) {
            WriteCallback callback = writeCallback;
            writeCallback = null;
            callback.onFailure(new EstimoteException(String.format("Error: %x", value[0])));
        } else if (readCallback != null) {
            ReadCallback callback = readCallback;
            readCallback = null;
            callback.onFailure(new EstimoteException(String.format("Error: %x", value[0])));
        } else {
            // An indication with nothing waiting is only logged.
            Logger.d("Response unhandled. No callback registered.");
        }
    }

}
