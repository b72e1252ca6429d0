package com.estimote.sdk.nfc;

import com.estimote.sdk.util.Preconditions;

/**
 * Types of records stored in NFC tag.
 */
public enum RecordType {
    /**
     * Records used to store URI
     */
    URI("uri"),
    /**
     * Android package record
     */
    ANDROID_PACKAGE("android_package"),
    /**
     * Unknown record type
     */
    UNKNOWN("unknown");

    /**
     * Lower-case form used by toString and matched by fromString.
     */
    public final String text;

    RecordType(String text) {
        this.text = text;
    }

    /**
     * Returns the RecordType matching the given text, or {@link #UNKNOWN} if none matches.
     *
     * @param recordString String representation of record
     */
    public static RecordType fromString(String recordString) {
        // A null string is rejected here instead of mapping to UNKNOWN.
        Preconditions.checkNotNull(recordString, "recordString == null");

        for (RecordType t : RecordType.values()) {
            // Case-insensitive, so "URI" and "uri" both give URI; fromString(t.toString()) always
            // returns t.
            if (recordString.equalsIgnoreCase(t.text)) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /**
     * Get {@link String} representation of this record type.
     */
    @Override public String toString() {
        return text;
    }
}
