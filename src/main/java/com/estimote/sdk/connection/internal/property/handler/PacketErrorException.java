package com.estimote.sdk.connection.internal.property.handler;

import com.estimote.sdk.n.exception.EstimoteException;

/**
 * Error reported when reassembling a packet from chunks fails.
 *
 * @see PacketErrorCode
 */
public class PacketErrorException extends EstimoteException {

    private PacketErrorCode error;

    private Short registerId;

    /**
     * @param error      Error code that occurred.
     * @param registerId Property id that was not received correctly.
     */
    public PacketErrorException(PacketErrorCode error, Short registerId) {
        // %x prints the register id in hex, so 0x101 gives "register 101". A null id prints
        // "null".
        super(String.format("Packet error: %s register %x", error.name(), registerId));
        this.error = error;
        this.registerId = registerId;
    }

    /**
     * {@link PacketErrorCode} that has occurred.
     */
    public PacketErrorCode getError() {
        return error;
    }

    /**
     * Property id that reassembly has failed for.
     */
    public Short getRegisterId() {
        return registerId;
    }
}
