/*
 * Groups the settings sections of a device into one object, building each section from the same
 * SettingsFactory.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.SettingsFactory;

public class DeviceConfig {

    public final DeviceInfoCharacteristics deviceInfo;
    public final IBeaconCharacteristics beacon;
    public final EddystoneConfig eddystone;
    public final Sensors sensors;
    public final GpioSettings gpio;
    public final GeneralSettings power;
    public final ConnectionSettings other;
    public final AdvertisingSettings estimote;
    public final NfcSettings nfc;

    /**
     * Sections are created eagerly, one per field. Field names do not follow section class names:
     * power holds GeneralSettings, for example.
     */
    public DeviceConfig(SettingsFactory connectionBinder) {
        this.deviceInfo = new DeviceInfoCharacteristics(connectionBinder);
        this.beacon = new IBeaconCharacteristics(connectionBinder);
        this.eddystone = new EddystoneConfig(connectionBinder);
        this.sensors = new Sensors(connectionBinder);
        this.gpio = new GpioSettings(connectionBinder);
        this.power = new GeneralSettings(connectionBinder);
        this.other = new ConnectionSettings(connectionBinder);
        this.estimote = new AdvertisingSettings(connectionBinder);
        this.nfc = new NfcSettings(connectionBinder);
    }
}
