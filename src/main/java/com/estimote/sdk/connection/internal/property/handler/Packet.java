/*
 * Holds one register protocol packet as public mutable fields, with enums that map the packet kind
 * and the device error numbers to their wire values.
 */
package com.estimote.sdk.connection.internal.property.handler;

public class Packet {

    /**
     * Each constant keeps its wire number narrowed to a byte, so READ is 0, WRITE is 1 and NOTIFY
     * is 2.
     */
    public enum PacketType {
        READ(0),
        WRITE(1),
        NOTIFY(2);

        byte value;

        PacketType(int value) {
            this.value = (byte) value;
        }
    }

    public PacketType type;
    /**
     * errorCode keeps the raw byte and error holds its enum match; nothing here keeps the two
     * fields in step.
     */
    public byte errorCode;
    public ErrorCode error;
    public int registerId;

    public byte chunk;
    public byte lastChunk;
    public byte[] data;

    public enum ErrorCode {
        INVALID_CRC(1),
        REGISTER_ID_CHANGED(2),
        INVALID_CHUNK_INDEX(3),
        INVALID_LENGTH(4),
        INVALID_VALUE_SIZE(5),
        INVALID_VALUE(6),
        INVALID_REGISTER_ID(7),
        INVALID_OPERATION(8),
        TOO_LOW_AUTH_LEVEL(9),
        OPERATION_BLOCKED(10);

        public final int errorCode;

        ErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Scans all ten constants in turn; a number with no match, such as 0 or 11, yields null
         * rather than throwing.
         */
        public static ErrorCode fromErrorCode(int code) {
            for (ErrorCode err : values()) {
                if (err.errorCode == code) {
                    return err;
                }
            }
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints only the payload length, which is 0 when data is null, and never the bytes
        // themselves.
        return "Packet{" +
                "type=" + type +
                ", errorCode=" + errorCode +
                ", error=" + error +
                ", registerId=" + registerId +
                ",chunk=" + chunk +
                ", lastChunk=" + lastChunk +
                ", data_len=" + (data != null ? data.length : 0) +
                '}';
    }
}
