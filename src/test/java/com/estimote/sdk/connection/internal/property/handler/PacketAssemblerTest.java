/*
 * Exercises PacketAssembler in both directions. splitIntoChunks must frame data into chunks that
 * each carry a 4-byte header and at most 16 payload bytes, with a little-endian CRC-16 at the end
 * of the message. receiveChunk must rebuild the message for its register's listener, or else
 * report a checksum, register or device error. Each test gets one assembler and listener, which
 * log their events as strings.
 */
package com.estimote.sdk.connection.internal.property.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.estimote.sdk.connection.internal.property.handler.Packet.PacketType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PacketAssemblerTest {

    private final PacketAssembler assembler = new PacketAssembler();
    private final List<String> events = new ArrayList<>();
    private final PacketAssembler.PacketListener listener = new PacketAssembler.PacketListener() {
        @Override public void onPacketError(PacketErrorCode code) {
            events.add("error " + code);
        }

        @Override public void onPacketReceived(int id, byte[] data) {
            events.add("packet " + id + " " + Arrays.toString(data));
        }

        @Override public void onDeviceError(int id, byte errorCode, Packet.ErrorCode error) {
            events.add("device " + id + " " + errorCode + " " + error);
        }
    };

    private static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) (i * 7 + 1);
        return data;
    }

    @Test
    public void chunksCarryTheCrcAndReassemble() {
        // Fixes the CRC variant by its check value over the ASCII digits 1 to 9.
        assertEquals((short) 0x29B1, Crc16.calculateCrc16("123456789".getBytes()));
        // {data length, chunks}: the CRC fits after 14 bytes, but 15 or 16 push it into a chunk of its own
        for (int[] c : new int[][]{{0, 1}, {14, 1}, {15, 2}, {16, 2}, {40, 3}}) {
            byte[] data = data(c[0]);
            List<byte[]> chunks = assembler.splitIntoChunks(PacketType.WRITE, 0x0102, data);
            assertEquals(c[1], chunks.size());
            for (byte[] chunk : chunks) assertTrue(chunk.length <= 4 + 16);
            byte[] last = chunks.get(c[1] - 1);
            // WRITE in the top two bits, register id little-endian, chunk index and last index
            assertEquals(Arrays.toString(new byte[]{0x40, 0x02, 0x01, (byte) ((c[1] - 1) * 0x11)}),
                    Arrays.toString(Arrays.copyOf(last, 4)));
            assertEquals(Crc16.calculateCrc16(data),
                    ByteBuffer.wrap(last, last.length - 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());

            assembler.setPacketListener(0x0102, listener);
            for (byte[] chunk : chunks) assembler.receiveChunk(chunk);
            assertEquals(Arrays.asList("packet 258 " + Arrays.toString(data)), events);
            events.clear();
        }
    }

    @Test
    public void corruptMixedAndFailedMessagesAreReported() {
        assembler.setPacketListener(5, listener);
        assembler.setPacketListener(6, listener);
        List<byte[]> chunks = assembler.splitIntoChunks(PacketType.READ, 5, data(20));
        // Index 9 is payload byte 5 after the header; flipping one bit breaks the CRC.
        chunks.get(0)[9] ^= 1;
        for (byte[] chunk : chunks) assembler.receiveChunk(chunk);

        assembler.receiveChunk(assembler.splitIntoChunks(PacketType.READ, 5, data(20)).get(0));
        // A chunk of register 6 arrives while register 5's message is open, which raises the
        // register error; the lone first chunk reports nothing.
        assembler.receiveChunk(assembler.splitIntoChunks(PacketType.READ, 6, data(20)).get(1));

        // READ with device error code 1 for register 5, single chunk
        assembler.receiveChunk(new byte[]{0x01, 0x05, 0x00, 0x00});

        assertEquals(Arrays.asList("error INVALID_CHECKSUM", "error INCONSICTENT_REGISTER", "device 5 1 INVALID_CRC"),
                events);
    }
}
