package com.estimote.sdk.nfc.records;

import android.nfc.NdefRecord;

import com.estimote.sdk.nfc.EstimoteRecord;
import com.estimote.sdk.nfc.RecordType;

/**
 * Generic NFC Record class wrapping any {@link NdefRecord}
 */
public class GenericRecord extends EstimoteRecord {

    public GenericRecord(RecordType recordType, NdefRecord ndefRecord) {
        // The type is taken as given; nothing checks that it matches the record's TNF or type.
        super(recordType, ndefRecord);
    }
}
