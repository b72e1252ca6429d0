package com.estimote.sdk.nfc.records;

import android.annotation.TargetApi;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.sdk.nfc.EstimoteNdefMessage;
import com.estimote.sdk.nfc.EstimoteRecord;
import com.estimote.sdk.nfc.RecordType;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Helpful methods for working with NdefMessages
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NdefMessageCodec {

    private static final byte[] prefix;
    private static final byte[] suffix;

    // Dummy records carrying the message begin (prefix) and message end (suffix) flags,
    // placed around raw tag bytes so they can be parsed as a complete NDEF message.
    static {
        final byte[] mimeType = "android.com:pkg".getBytes();
        final byte[] payload = "com.dummy.record".getBytes();

        final ByteBuffer lSpec = ByteBuffer.allocate(3 + mimeType.length + payload.length);
        final ByteBuffer rSpec = ByteBuffer.allocate(3 + mimeType.length + payload.length);

        // NDEF header flags: 0x94 sets message begin, short record and external TNF; 0x54 sets
        // message end instead of begin.
        lSpec.put((byte) 0x94);
        rSpec.put((byte) 0x54);
        // Short-record form: one byte each for type length and payload length, no id, which is why
        // the buffers are 3 bytes plus type and payload.
        lSpec.put((byte) mimeType.length);
        rSpec.put((byte) mimeType.length);
        lSpec.put((byte) payload.length);
        rSpec.put((byte) payload.length);
        lSpec.put(mimeType);
        rSpec.put(mimeType);
        lSpec.put(payload);
        rSpec.put(payload);

        prefix = lSpec.array();
        suffix = rSpec.array();
    }

    /**
     * Writes one record without message begin or end flags, so records from several calls can be
     * concatenated and framed by prefix and suffix.
     */
    private static void writeRecord(NdefRecord record, ByteBuffer buffer) {
        // Payloads under 256 bytes use the one-byte length with the 0x10 short-record flag; longer
        // ones use a four-byte big-endian length.
        boolean shortSpec = record.getPayload().length < 0x100;
        // 0x08 marks an id-length byte, written only when the record has an id.
        boolean idSpec = record.getId().length > 0;
        buffer.put((byte) (
                (idSpec ? 0x08 : 0) |
                        (shortSpec ? 0x10 : 0) |
                        (record.getTnf())));
        buffer.put((byte) record.getType().length);
        if (shortSpec) {
            buffer.put((byte) record.getPayload().length);
        } else {
            buffer.putInt(record.getPayload().length);
        }
        if (idSpec) {
            buffer.put((byte) record.getId().length);
        }
        // The order is fixed by the NDEF layout: type, then id, then payload.
        buffer.put(record.getType());
        buffer.put(record.getId());
        buffer.put(record.getPayload());
    }

    public static RecordType discoverRecordType(NdefRecord record) {
        RecordType recordType;
        switch (record.getTnf()) {
            case NdefRecord.TNF_EXTERNAL_TYPE:
                // Decoded with the platform default charset. The package type counts only under
                // the external TNF.
                if (new String(record.getType())
                        .equals("android.com:pkg")) {
                    recordType = RecordType.ANDROID_PACKAGE;
                } else {
                    // A URI type under the external TNF is also accepted as URI.
                    if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                        recordType = RecordType.URI;
                    } else {
                        recordType = RecordType.UNKNOWN;
                    }
                }
                break;
            case NdefRecord.TNF_WELL_KNOWN:
                if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                    recordType = RecordType.URI;
                } else {
                    recordType = RecordType.UNKNOWN;
                }
                break;
            // Every other TNF, including empty and MIME records, maps to UNKNOWN.
            default:
                recordType = RecordType.UNKNOWN;
                break;
        }
        return recordType;
    }

    /**
     * Converts raw data {@link NdefMessage} into {@link EstimoteNdefMessage}.<br/>
     * Currently supported {@link NdefRecord} types are:
     * <ul>
     * <li>Uri Record</li>
     * <li>Package Record</li>
     * </ul>
     */
    public static EstimoteNdefMessage toEstimoteNdefMessage(NdefMessage message) {
        EstimoteRecord[] estimoteRecords;

        // A null message gives an empty array, which the array constructor rejects with
        // IllegalArgumentException.
        if (message != null) {
            estimoteRecords = new EstimoteRecord[message.getRecords().length];

            for (int i = 0; i < message.getRecords().length; i++) {
                NdefRecord record = message.getRecords()[i];
                // Every record is wrapped as GenericRecord, never as UriRecord or
                // ApplicationRecord, so their getters are unavailable.
                estimoteRecords[i] = new GenericRecord(discoverRecordType(record), record);
            }
        } else {
            estimoteRecords = new EstimoteRecord[0];
        }

        return new EstimoteNdefMessage(estimoteRecords);
    }

    /**
     * Converts {@link NdefMessage} created directly from bytes written by
     * {@link android.nfc.NfcAdapter#ACTION_TAG_DISCOVERED NFC tag discovered intent} and creates
     * {@link NdefMessage} that is ready to handle.
     *
     * @param payloadFromNfcTag bytes written directly to NFC tag memory
     * @return NDEF message created from supplied bytes
     */
    public static NdefMessage toNdefMessage(byte[] payloadFromNfcTag) {
        // The tag bytes must be records without begin or end flags. The prefix supplies the begin
        // flag and the suffix the end flag, so the platform parser accepts the whole.
        ByteBuffer buffer = ByteBuffer.allocate(payloadFromNfcTag.length + prefix.length + suffix.length);
        buffer.put(prefix);
        buffer.put(payloadFromNfcTag);
        buffer.put(suffix);

        try {
            NdefMessage preMessage = new NdefMessage(buffer.array());
            // Drops the first and last records, which are the dummy prefix and suffix records.
            NdefRecord[] records = Arrays.copyOfRange(preMessage.getRecords(), 1, preMessage
                    .getRecords().length - 1);
            NdefMessage message = new NdefMessage(records);

            return message;
        } catch (FormatException e) {
            throw new IllegalArgumentException("Bytes are not valid NDEF records", e);
        }
    }

    /**
     * Encodes records without message begin and end flags.
     *
     * @param message {@link NdefMessage} to wrap.
     * @return bytes to be written directly to NFC tag memory
     */
    public static byte[] wrapNdefMessage(NdefMessage message) {
        final int ndefMessageSize = message.getByteArrayLength();

        // Sizes up to and including 256 bytes pass.
        if (ndefMessageSize > 256) {
            throw new IllegalArgumentException(
                    "NdefMessage size must be less then 256 bytes. Use validate() to validate entered value.");
        }

        NdefRecord[] records = message.getRecords();
        // Dropping the begin and end flags does not change any lengths, so the encoded message
        // size fits the buffer exactly.
        ByteBuffer buffer = ByteBuffer.allocate(ndefMessageSize);
        for (int i = 0; i < records.length; i++) {
            writeRecord(records[i], buffer);
        }
        return buffer.array();
    }


}
