/*
 * Holds an ordered, non-empty array of EstimoteRecords and turns it into an Android NdefMessage on
 * demand. Both constructors reject null records, and getSize builds the full NdefMessage just to
 * measure its encoded length.
 */
package com.estimote.sdk.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import java.util.Objects;

/**
 * Container for one or more {@link com.estimote.sdk.nfc.EstimoteRecord}s.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteNdefMessage {

    private final EstimoteRecord[] records;

    /**
     * The varargs form makes at least one record a compile-time requirement. The first record goes
     * to index 0 and the rest are copied after it, so two extra records give a three-element
     * array.
     */
    public EstimoteNdefMessage(EstimoteRecord record, EstimoteRecord... records) {
        Objects.requireNonNull(record, "record cannot be null");
        for (EstimoteRecord r : records) {
            Objects.requireNonNull(r, "record cannot be null");
        }

        this.records = new EstimoteRecord[records.length + 1];
        this.records[0] = record;
        System.arraycopy(records, 0, this.records, 1, records.length);
    }

    /**
     * Unlike the varargs constructor, this keeps the caller's array itself, so later changes to it
     * show through. An empty array throws.
     */
    public EstimoteNdefMessage(EstimoteRecord[] records) {
        if (records.length < 1) {
            throw new IllegalArgumentException("must have at least one record");
        }

        for (EstimoteRecord r : records) {
            Objects.requireNonNull(r, "records cannot contain null");
        }

        this.records = records;
    }

    public EstimoteRecord[] getRecords() {
        EstimoteRecord[] copy = new EstimoteRecord[records.length];
        System.arraycopy(records, 0, copy, 0, records.length);
        return copy;
    }

    /**
     * Get the size of this message when encoded to bytes
     */
    public int getSize() {
        return toNdefMessage().getByteArrayLength();
    }

    public NdefMessage toNdefMessage() {
        NdefRecord[] rs = new NdefRecord[records.length];
        for (int i = 0; i < records.length; i++) {
            rs[i] = records[i].getNdefRecord();
        }

        return new NdefMessage(rs);
    }
}
