/*
 * Carries property reads and writes to a device over one GATT service with two characteristics:
 * requests go out on the write characteristic, and replies and notifications come back as chunks
 * on the read characteristic. processServices must succeed first, because it stores both
 * characteristics and connects incoming notifications to the shared PacketAssembler. A read sends
 * one header-only packet, and a write sends its chunks one after another. Each request registers a
 * listener in the assembler under its property id, and the assembler drops that listener once a
 * reply packet for that id has been delivered. NOTIFY packets go to callbacks that
 * setPropertyListener keeps in propertyListeners. onDisconnected resets the assembler, which
 * discards every pending listener and buffered chunk.
 */
package com.estimote.sdk.connection.internal.property.handler;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.sdk.connection.internal.gatt.GattConnection;
import com.estimote.sdk.connection.internal.gatt.GattStatus;
import com.estimote.sdk.connection.internal.protocol.PropertyId;
import com.estimote.sdk.connection.internal.protocol.Protocol;
import com.estimote.sdk.n.exception.GattException;
import com.estimote.sdk.n.exception.RegisterErrorException;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.ObjectUtils;
import com.estimote.sdk.util.log.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

@TargetApi(18)
public class GattPropertyProtocol implements Protocol<Short> {

    /**
     * Looked up by processServices: the read characteristic is only subscribed to for
     * notifications, and every request is written to the write characteristic.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");

    /**
     * Both stay null until processServices finds them; readProperty and writeChunks use
     * writeCharacteristic without a check, so they need a successful processServices first.
     */
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Shared by all requests: it buffers incoming chunks, checks the CRC and routes each assembled
     * message by register id.
     */
    private PacketAssembler packetAssembler = new PacketAssembler();

    /**
     * Callbacks for NOTIFY packets, keyed by property id; unlike the assembler's per-request
     * listeners, they stay until removePropertyListener is called.
     */
    private Map<Short, ReadCallback> propertyListeners = new HashMap<>();

    @Override
    public void onDisconnected(GattConnection connection) {
        // The reset clears every per-register listener in the assembler, so a read or write still
        // in flight gets no packet-based callback after this.
        connection.disableAllNotifications(readCharacteristic);
        packetAssembler.reset();
    }

    @Override
    public boolean processServices(final GattConnection connection, List<BluetoothGattService> services) {
        // The first service with a matching UUID is used, and the loop stops there.
        BluetoothGattService service = null;
        for (BluetoothGattService candidate : services) {
            if (ObjectUtils.equal(SERVICE_UUID, candidate.getUuid())) {
                service = candidate;
                break;
            }
        }

        if (service == null) {
            Logger.w("Estimote Service not found on device");
            return false;
        }
        readCharacteristic = service.getCharacteristic(READ_CHARACTERISTIC_UUID);
        if (readCharacteristic == null) {
            Logger.w("Read characteristic not found");
            return false;
        }
        writeCharacteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        if (writeCharacteristic == null) {
            Logger.w("Write characteristic not found");
            return false;
        }
        // This is checked only after both characteristics are stored, so a false return here still
        // leaves them set.
        if (connection == null) {
            Logger.w("BlueRock is null. DeviceConnection was probably closed.");
            return false;
        }
        connection.disableAllNotifications(readCharacteristic);
        // Each notification value is one chunk; the assembler buffers it and dispatches the whole
        // message once its last chunk has arrived.
        connection.notifyCharacteristic(readCharacteristic, new GattConnection.CharacteristicCallback() {
            @Override public void onFailure(GattStatus status, int errorCode) {
                Logger.e("Unable to register for READ characteristic", new GattException(status, errorCode));
            }

            @Override public void onSuccess(BluetoothGattCharacteristic characteristic) {
                packetAssembler.receiveChunk(characteristic.getValue());
            }
        });
        // Receives only NOTIFY packets: the id is narrowed to short to find a callback, errors are
        // only logged, and a notification with no callback is dropped.
        packetAssembler.setNotificationsListener(new PacketAssembler.PacketListener() {
            @Override public void onDeviceError(int id, byte errorCode, Packet.ErrorCode error) {
                Logger.e("Device error " + error + " code=" + errorCode);
            }

            @Override public void onPacketError(PacketErrorCode code) {
                Logger.e("Packet error " + code);
            }

            @Override
            public void onPacketReceived(int id, byte[] data) {
                ReadCallback callback = propertyListeners.get((short) id);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });

        return true;
    }

    @Override
    public void readProperty(final GattConnection connection, final PropertyId<Short> property, final ReadCallback callback) {
        // A read request is a single 4-byte header with chunk 0 of last chunk 0 and no payload, so
        // no CRC is added.
        byte[] data = packetAssembler.buildPacket(Packet.PacketType.READ, property.id, (byte) 0, (byte) 0, new byte[0], 0, 0);
        writeCharacteristic.setValue(data);
        // The listener is registered before the write goes out, so a quick reply already has a
        // target. Concurrent reads of the same id all receive the one reply.
        packetAssembler.setPacketListener(property.id, new PacketAssembler.PacketListener() {
            @Override public void onDeviceError(int id, byte errorCode, Packet.ErrorCode error) {
                Logger.e("Device error " + error + " code = " + errorCode);
                callback.onFailure(new RegisterErrorException(error, id));
            }

            @Override public void onPacketError(PacketErrorCode code) {
                Logger.e("Packet error " + code);
                callback.onFailure(new PacketErrorException(code, property.id));
            }

            @Override
            public void onPacketReceived(int id, byte[] data) {
                callback.onSuccess(data);
            }
        });
        // Success of the GATT write is ignored, because the read only completes when the reply
        // packet arrives by notification; only a write failure is reported here.
        connection.writeCharacteristicNoResponse(writeCharacteristic, new GattConnection.CharacteristicCallback() {
            @Override public void onFailure(GattStatus status, int errorCode) {
                callback.onFailure(new GattException(status, errorCode));
            }

            @Override public void onSuccess(BluetoothGattCharacteristic characteristic) {
            }
        });
    }

    @Override
    public void removePropertyListener(GattConnection connection, PropertyId<Short> property) {
        // This affects only notification callbacks; the one-shot listeners held by the assembler
        // are left alone.
        propertyListeners.remove(property.id);
    }

    @Override
    public void setPropertyListener(GattConnection connection, final PropertyId<Short> property, final ReadCallback callback) {
        // A later call for the same id replaces the earlier callback.
        propertyListeners.put(property.id, callback);
    }

    @Override
    public void writeProperty(final GattConnection connection, final PropertyId<Short> property, byte[] data, final WriteCallback callback) {
        Preconditions.checkNotNull(data, "Data cannot be null");
        Preconditions.checkNotNull(property, "Property cannot be null");

        // The data is cut into 16-byte payloads, and a 2-byte CRC is added to the last one. For
        // example, 20 bytes give two chunks, 16 bytes and then 4 bytes plus CRC. 15 bytes also
        // give two chunks, because the CRC does not fit after the 15 bytes, so the second chunk
        // holds only the CRC.
        List<byte[]> chunks = packetAssembler.splitIntoChunks(Packet.PacketType.WRITE, property.id, data);
        final Queue<byte[]> chunkQueue = new LinkedList<>(chunks);
        // The write completes when the device answers with a packet for this register; the data in
        // that reply is ignored.
        packetAssembler.setPacketListener(property.id, new PacketAssembler.PacketListener() {
            @Override public void onDeviceError(int id, byte errorCode, Packet.ErrorCode error) {
                callback.onFailure(new RegisterErrorException(error, id));
            }

            @Override public void onPacketError(PacketErrorCode code) {
                callback.onFailure(new PacketErrorException(code, property.id));
            }

            @Override
            public void onPacketReceived(int id, byte[] data) {
                callback.onSuccess();
            }
        });
        writeChunks(connection, chunkQueue, callback);
    }

    private void writeChunks(final GattConnection connection, final Queue<byte[]> chunks, final WriteCallback callback) {
        // An empty queue ends the chain without a callback; the caller is told of completion by
        // the reply packet, not from here.
        if (chunks.isEmpty()) {
            return;
        }
        byte[] data = chunks.poll();
        writeCharacteristic.setValue(data);
        connection.writeCharacteristicNoResponse(writeCharacteristic, new GattConnection.CharacteristicCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                // The next chunk is sent only after the previous GATT write reports success, so
                // each request has at most one write outstanding.
                writeChunks(connection, chunks, callback);
            }

            @Override
            public void onFailure(GattStatus status, int errorCode) {
                // A failure stops the chain, and the remaining chunks are never sent.
                callback.onFailure(new GattException(status, errorCode));
            }
        });
    }

    @Override
    public boolean isAvailable(PropertyId<Short> property) {
        // Every property is reported as available, whatever the device.
        return true;
    }
}
