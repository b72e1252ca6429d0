/*
 * Round-trips an NdefMessage through NdefMessageCodec's tag bytes and checks record type detection
 * for URI, application and MIME records. It also expects IllegalArgumentException for an oversized
 * message and for truncated bytes.
 */
package com.estimote.sdk.nfc.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.estimote.sdk.nfc.RecordType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdefMessageCodecTest {

    @Test
    public void tagBytesRoundTrip() {
        NdefMessage message = new NdefMessage(
                NdefRecord.createUri("https://example.com/a"),
                NdefRecord.createApplicationRecord("com.example.app"),
                new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/plain".getBytes(), "id".getBytes(), "hi".getBytes()));

        byte[] tag = NdefMessageCodec.wrapNdefMessage(message);
        assertEquals(message.getByteArrayLength(), tag.length);
        // 0x11 is the short-record flag 0x10 plus well-known type 1; with the message-begin flag
        // 0x80 it would be 0x91.
        assertEquals(0x11, tag[0]); // short well-known record, begin flag dropped

        NdefMessage back = NdefMessageCodec.toNdefMessage(tag);
        assertEquals(message, back);
        assertEquals(RecordType.URI, NdefMessageCodec.discoverRecordType(back.getRecords()[0]));
        assertEquals(RecordType.ANDROID_PACKAGE, NdefMessageCodec.discoverRecordType(back.getRecords()[1]));
        assertEquals(RecordType.UNKNOWN, NdefMessageCodec.discoverRecordType(back.getRecords()[2]));
    }

    @Test
    public void oversizedMessageOrBrokenBytesAreRefused() {
        try {
            // A 300-byte MIME payload is more than the codec accepts.
            NdefMessageCodec.wrapNdefMessage(new NdefMessage(NdefRecord.createMime("text/plain", new byte[300])));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The header declares a 127-byte payload (0x7F) after the one-byte type U, but no
            // payload follows.
            NdefMessageCodec.toNdefMessage(new byte[]{0x11, 0x01, 0x7F, 'U'});
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
