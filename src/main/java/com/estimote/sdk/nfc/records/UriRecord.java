/*
 * Wraps the NDEF URI record that NdefRecord.createUri builds from the given string, tagged as URI,
 * and keeps the original string for getUriString.
 */
package com.estimote.sdk.nfc.records;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.sdk.nfc.EstimoteRecord;
import com.estimote.sdk.nfc.RecordType;

/**
 * Implements Uri record
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UriRecord extends EstimoteRecord {

    private final String uriString;

    public UriRecord(String uriString) {
        super(RecordType.URI, NdefRecord.createUri(uriString));
        this.uriString = uriString;
    }

    public String getUriString() {
        return uriString;
    }
}
