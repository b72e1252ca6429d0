package com.estimote.sdk.connection.internal.property.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.estimote.sdk.connection.internal.property.handler.Packet.PacketType;
import com.estimote.sdk.util.log.Logger;

/**
 * Class that's meant to reassemble BLE messages received from Estimote device.
 * <p/>
 * Messages from the device are composed out of chunks that are passed to {@link #receiveChunk(byte[])} method.
 * Once the last chunk of a message has been received, the {@link PacketAssembler.PacketListener}
 * attached to particular register is called with its data.
 * If packet is corrupted ({@link PacketErrorCode}) or device returns an error, the appropriate callback method is called.
 * <p/>
 * NOTIFY packets are passed to the listener set by
 * {@link PacketAssembler#setNotificationsListener(com.estimote.sdk.connection.internal.property.handler.PacketAssembler.PacketListener)}.
 * <p/>
 * To generate proper chunks for given write request, {@link #splitIntoChunks(com.estimote.sdk.connection.internal.property.handler.Packet.PacketType, int, byte[])} method is used.
 *
 * @see com.estimote.sdk.connection.internal.protocol.Protocol
 * @see com.estimote.sdk.connection.internal.gatt.GattConnection
 * @see com.estimote.sdk.connection.internal.property.handler.PacketAssembler.PacketListener
 * @see com.estimote.sdk.connection.internal.property.handler.Packet
 * @see com.estimote.sdk.connection.internal.property.handler.PacketErrorCode
 */
class PacketAssembler {

    private PacketListener notificationsListener;
    /**
     * One multicast listener per register id. After a non-NOTIFY packet is delivered the entry is
     * removed, so each registration serves one response.
     */
    private Map<Integer, MulticastPacketListener> packetListeners = new HashMap<>();
    /**
     * Chunks of the message being received, in arrival order. Cleared after every processing
     * attempt.
     */
    private List<Packet> pendingChunks = new ArrayList<>();

    /**
     * Method used to process pending chunks when all had been received.
     * PacketListener is called with assembled data or failure appropriate to returned error.
     * After call chunks buffer is cleared.
     */
    private synchronized void processPendingChunks() {
        // Joins the buffered chunks, checks the CRC and tells the matching listener. Every exit
        // clears pendingChunks.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        PacketListener listener = null;
        Integer prevId = null;
        short crc = 0;

        try {
            for (Packet chunk : pendingChunks) {
                if (chunk.type == PacketType.NOTIFY) {
                    listener = notificationsListener;
                } else {
                    listener = packetListeners.get(chunk.registerId);
                }
                // A chunk with register id -1 goes to the only waiting listener when exactly one
                // is registered.
                if (listener == null && packetListeners.size() == 1 && chunk.registerId == -1) {
                    listener = packetListeners.values().iterator().next();
                }
                // A device error drops the whole message once reported. With no listener,
                // processing goes on with the next chunk.
                if (chunk.error != null) {
                    if (listener != null) {
                        listener.onDeviceError(chunk.registerId, chunk.errorCode, chunk.error);
                        pendingChunks.clear();
                        return;
                    }
                } else {
                    if (listener == null) {
                        Logger.w(String.format("No listener for register %x", chunk.registerId));
                        pendingChunks.clear();
                        return;
                    }
                }
                // All chunks of one message must carry the same register id.
                if (prevId != null && prevId != chunk.registerId) {
                    listener.onPacketError(PacketErrorCode.INCONSICTENT_REGISTER);
                    pendingChunks.clear();
                    return;
                }
                // A last chunk with a single data byte cannot hold the two CRC bytes.
                if (chunk.lastChunk == chunk.chunk && chunk.data.length > 0 && chunk.data.length < 2) {
                    if (listener != null) {
                        listener.onPacketError(PacketErrorCode.INVALID_CHECKSUM);
                    }
                    pendingChunks.clear();
                    return;
                }
                // The last two bytes of the last chunk are the little-endian CRC, so bytes 0x34
                // 0x12 give crc 0x1234.
                if (chunk.lastChunk == chunk.chunk && chunk.data.length > 0) {
                    // We need to take crc out of the data.

                    // Get rest of the buffer
                    int restLength = chunk.data.length - 2;
                    byteBuffer.write(chunk.data, 0, restLength);

                    // and read the crc
                    ByteBuffer crcByteBuffer = ByteBuffer.allocate(2);
                    crcByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    crcByteBuffer.put(chunk.data, chunk.data.length - 2, 2);
                    ((Buffer) crcByteBuffer).rewind();
                    crc = crcByteBuffer.getShort();
                } else {
                    // Otherwise we'll just process data
                    byteBuffer.write(chunk.data);
                }
                prevId = chunk.registerId;
            }

            byte[] assembledBytes = byteBuffer.toByteArray();
            // An empty payload skips the CRC check.
            if (assembledBytes.length > 0 && crc != Crc16.calculateCrc16(assembledBytes)) {
                if (listener != null) {
                    listener.onPacketError(PacketErrorCode.INVALID_CHECKSUM);
                }
                pendingChunks.clear();
                return;
            }
            if (listener != null) {
                listener.onPacketReceived(prevId, assembledBytes);
                // The notifications listener is kept. Register listeners are used once.
                if (listener != notificationsListener) {
                    packetListeners.remove(prevId);
                }
            } else {
                Logger.w(String.format("No listener set for register %x", prevId));
            }
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
        }
        // Also reached after an IOException, so a broken message never mixes with the next one.
        pendingChunks.clear();
    }

    /**
     * 4-byte header: type in the top two bits of byte 0, then the register id as little-endian
     * short, then the chunk index in the high nibble and the last index in the low nibble. Chunk 1
     * of 3 gives 0x12.
     */
    byte[] buildPacket(PacketType type, int id, byte chunk, byte lastChunk, byte[] data, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(length, 0) + 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte register = (byte) (type.value << 6);
        buffer.put(register);
        buffer.putShort((short) id);
        byte chunks = (byte) (((chunk & 0x0F) << 4) | ((lastChunk & 0x0F)));
        buffer.put(chunks);
        // The data is copied only when the requested range fits. Otherwise zeros follow the
        // header.
        if (data.length > 0 && offset + length <= data.length && length > 0) {
            buffer.put(data, offset, length);
        }
        return buffer.array();
    }

    /**
     * Method used to split given data into packets.
     * The CRC16 of the data is appended to the last of returned packets.
     *
     * @param type Packet type.
     * @param id   Property id used in packets.
     * @param data Data to split.
     * @return Packets data to write.
     */
    List<byte[]> splitIntoChunks(PacketType type, int id, byte[] data) {
        LinkedList<byte[]> packets = new LinkedList<>();
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data);
        int crc = Crc16.calculateCrc16(data);
        byte[] bytes = buffer.array();
        int length = bytes.length;
        // Chunk count is ceil(length / 16).
        int chunks = (int) Math.ceil(length / 16d);

        // Test if after adding 2 CRC bytes we need to add one more chunk.
        if (chunks * 16 - data.length < 2) {
            chunks++;
        }

        int offset = 0;
        // Encode all chunks
        for (int i = chunks; i-- > 0; ) {
            // Indexes run from 0 to chunks - 1, and every header carries chunks - 1 as the last
            // index.
            byte[] packetData = buildPacket(type, id, (byte) (chunks - 1 - i), (byte) (chunks - 1), bytes, offset, Math.min(16, length - offset));
            packets.add(packetData);
            offset += 16;
        }

        // Append the CRC to the last packet
        byte[] lastChunk = packets.pollLast();
        // The CRC goes little-endian after all bytes of the last packet.
        byte[] packetData = ByteBuffer.allocate(lastChunk.length + 2).order(ByteOrder.LITTLE_ENDIAN).put(lastChunk).putShort((short) crc).array();

        packets.add(packetData);
        return packets;
    }

    void receiveChunk(byte[] chunk) {
        // Less than 4 bytes cannot hold a header, so the chunk is dropped.
        if (chunk == null || chunk.length < 4) {
            Logger.w("Received chunk is too short to contain a header");
            return;
        }
        Packet packet = decodeChunk(chunk);
        pendingChunks.add(packet);
        // Processing starts once the number of buffered chunks goes past the last index. lastChunk
        // 2 triggers on the third chunk, whatever its own index.
        if (packet.lastChunk <= pendingChunks.size() - 1) {
            processPendingChunks();
        }
    }

    Packet decodeChunk(byte[] chunk) {
        Packet packet = new Packet();
        ByteBuffer buffer = ByteBuffer.wrap(chunk);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte indicators = buffer.get();
        // Type values 0, 1 and 2 are mapped. Value 3 leaves type at Packet's default.
        byte status = (byte) ((indicators & 0xC0) >>> 6);

        switch (status) {
            case 0: {
                packet.type = PacketType.READ;
                break;
            }
            case 1: {
                packet.type = PacketType.WRITE;
                break;
            }
            case 2: {
                packet.type = PacketType.NOTIFY;
                break;
            }
        }
        // The low six bits carry the device error code.
        packet.errorCode = (byte) (indicators & 0x3f);
        packet.error = Packet.ErrorCode.fromErrorCode(packet.errorCode);

        packet.registerId = buffer.getShort();
        byte ack = buffer.get();
        packet.chunk = (byte) ((ack & 0xF0) >>> 4);
        packet.lastChunk = (byte) (ack & 0x0F);

        packet.data = new byte[buffer.remaining()];
        buffer.get(packet.data, 0, packet.data.length);

        return packet;
    }

    /**
     * Resets current packet assembler to initial state.
     */
    public void reset() {
        // notificationsListener is kept.
        packetListeners.clear();
        pendingChunks.clear();
    }

    /**
     * Sets the listener that receives NOTIFY packets.
     *
     * @param listener Listener to set.
     */
    public void setNotificationsListener(PacketListener listener) {
        this.notificationsListener = listener;
    }

    /**
     * Adds packetListener for packets incoming to the register id specified. All listeners of a register id are called,
     * and they are removed once a packet for that register has been received.
     *
     * @param id       Register id of packet notifications we want to receive.
     * @param listener Listener to set.
     */
    public synchronized void setPacketListener(int id, PacketListener listener) {
        // Listeners build up per id until a packet for that id arrives. A listener added twice is
        // called once.
        MulticastPacketListener packetListener = packetListeners.get(id);
        if (packetListener == null) {
            packetListener = new MulticastPacketListener();
            this.packetListeners.put(id, packetListener);
        }
        packetListener.add(listener);
    }

    public interface PacketListener {

        /**
         * Method invoked when reassembly of message has failed.
         *
         * @param code Error code algorithm returned.
         */
        void onPacketError(PacketErrorCode code);

        /**
         * Method invoked when reassembly of message has succeded.
         *
         * @param data Received data.
         */
        void onPacketReceived(int id, byte[] data);

        /**
         * Method invoked when Estimote device itself returned an error.
         *
         * @param errorCode Error code returned by device.
         * @param error     Actual error.
         */
        void onDeviceError(int id, byte errorCode, Packet.ErrorCode error);
    }

    /**
     * Sends each event to every listener of one register id, in the order they were added.
     */
    private class MulticastPacketListener implements PacketListener {

        Set<PacketListener> listeners = new LinkedHashSet<>();

        public void add(PacketListener packetListener) {
            listeners.add(packetListener);
        }

        @Override
        public void onDeviceError(int id, byte errorCode, Packet.ErrorCode error) {
            for (PacketListener listener : listeners) {
                listener.onDeviceError(id, errorCode, error);
            }
        }

        @Override
        public void onPacketError(PacketErrorCode code) {
            for (PacketListener listener : listeners) {
                listener.onPacketError(code);
            }
        }

        @Override
        public void onPacketReceived(int id, byte[] data) {
            for (PacketListener listener : listeners) {
                listener.onPacketReceived(id, data);
            }
        }
    }
}
