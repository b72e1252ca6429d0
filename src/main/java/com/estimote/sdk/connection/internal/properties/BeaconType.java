/*
 * Lists three beacon types, each with a numeric id and a text name, and encodes the id as a single
 * byte.
 */
package com.estimote.sdk.connection.internal.properties;

public enum BeaconType {
    NEARABLE(0, "NEARABLE"),
    IBEACON(1, "IBEACON"),
    EDDYSTONE_URL(2, "EDDYSTONE_URL");

    public final String text;
    public final short id;

    BeaconType(int id, String text) {
        this.text = text;
        this.id = (short) id;
    }

    /**
     * Only the low 8 bits of id are kept; for example, IBEACON gives the single byte 1.
     */
    public byte[] toByteArray() {
        return new byte[] { (byte)id};
    }
}
