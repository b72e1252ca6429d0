/*
 * Wraps an Android application record built from a package name, tagged as ANDROID_PACKAGE, and
 * keeps the name so callers can read it without parsing the NDEF payload.
 */
package com.estimote.sdk.nfc.records;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.sdk.nfc.EstimoteRecord;
import com.estimote.sdk.nfc.RecordType;

/**
 * Implements Android Application Record
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ApplicationRecord extends EstimoteRecord {

    private final String packageName;

    public ApplicationRecord(String packageName) {
        super(RecordType.ANDROID_PACKAGE, NdefRecord.createApplicationRecord(packageName));
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
