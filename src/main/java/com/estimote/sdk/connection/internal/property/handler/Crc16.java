/*
 * Computes a 16-bit CRC over a byte array, one bit at a time with the most significant bit first,
 * starting from 0xFFFF with polynomial 0x1021; empty input returns 0xFFFF, which is -1 as a short.
 */
package com.estimote.sdk.connection.internal.property.handler;

/**
 * Class that calculates CRC16.
 */
public class Crc16 {

    public static short calculateCrc16(byte[] data) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                boolean dataBit = (b >> 7 - i & 1) == 1;
                boolean crcMSB = (crc >> 15 & 1) == 1;
                // Bits above 16 build up in the int, but they never feed back into the low 16 bits
                // that the final mask keeps.
                crc = crc << 1;
                if (dataBit ^ crcMSB) {
                    crc = crc ^ polynomial;
                }
            }
        }

        return (short) (crc & 0xFFFF & 0xFFFF);
    }
}
