/*
 * Exposes the device's NFC payload as one `EstimoteNdefMessage` setting that can be read and
 * written, built through the shared settings factory.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.nfc.EstimoteNdefMessage;

public class NfcSettings {

  private final SettingsFactory connection;

  public NfcSettings(SettingsFactory connection) {
    this.connection = connection;
  }

  public WritableSetting<EstimoteNdefMessage> data() {
    return connection.newBuilder(Property.NFC_DATA)
        .defaultRead()
        .defaultWrite()
        .build();
  }
}
