package com.estimote.sdk.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.sdk.nfc.records.ApplicationRecord;
import com.estimote.sdk.nfc.records.UriRecord;

/**
 * Representation of an NFC Data Exchange Format (NDEF) record.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteRecord {

    /**
     * Fixed at construction; callers only ever get rebuilt copies of it.
     */
    private final NdefRecord ndefRecord;
    private final RecordType recordType;

    /**
     * No null checks here; subclasses supply both values.
     */
    protected EstimoteRecord(RecordType recordType, NdefRecord ndefRecord) {
        this.recordType = recordType;
        this.ndefRecord = ndefRecord;
    }

    /**
     * Use this when Record type will be: Application record
     */
    public static ApplicationRecord createApplicationRecord(String packageName) {
        return new ApplicationRecord(packageName);
    }

    /**
     * Use this when Record type will be: URI record
     */
    public static UriRecord createUriRecord(String hexString) {
        // The argument is handed to UriRecord as its URI string.
        return new UriRecord(hexString);
    }

    /**
     * Get copy of wrapped {@link NdefRecord}.
     *
     * @return copy of {@link NdefRecord}
     */
    public NdefRecord getNdefRecord() {
        // Builds a new NdefRecord from the wrapped record's TNF, type, id and payload, so the
        // wrapped instance is never handed out.
        return new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), ndefRecord.getId(),
                ndefRecord.getPayload());
    }

    public RecordType getRecordType() {
        return recordType;
    }
}
