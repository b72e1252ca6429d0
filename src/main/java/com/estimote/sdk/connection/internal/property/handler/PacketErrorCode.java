package com.estimote.sdk.connection.internal.property.handler;

/**
 * Reasons PacketAssembler reports when chunks cannot form one valid packet.
 */
public enum PacketErrorCode {
    /**
     * Chunk(s) was/were lost.
     */
    MISSING_CHUNK,
    /**
     * The reassembled packet's checksum is invalid.
     */
    INVALID_CHECKSUM,
    /**
     * The register ID of the reassembled packet is wrong.
     */
    WRONG_REGISTER,
    /**
     * Chunks of packet belong to different registers.
     */
    INCONSICTENT_REGISTER
}
