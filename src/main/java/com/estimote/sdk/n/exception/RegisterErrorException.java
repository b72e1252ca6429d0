/*
 * Wraps a Packet.ErrorCode reported for a register; the register number appears in hex in the
 * message, but only the error code is stored.
 */
package com.estimote.sdk.n.exception;

import com.estimote.sdk.connection.internal.property.handler.Packet;

public class RegisterErrorException extends SdkException {

    private Packet.ErrorCode error;

    public RegisterErrorException(Packet.ErrorCode error, int reg) {
        super(String.format("Error %s  ,register=%x)", error.toString(), reg));
        this.error = error;
    }

    public Packet.ErrorCode getError() {
        return error;
    }
}
