/*
 * Secure-UUID setting whose set() changes the cloud security flag before anything is written to
 * the beacon, leaving SecureUuidCallback and RealIdCallback to carry out the device writes. In a
 * commit, decorate() also puts the secure field into the cloud update, so the cloud hears of the
 * change twice.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.beacon.BeaconInfo.BeaconInfoBuilder;
import com.estimote.sdk.beacon.BeaconInfoSettings;
import com.estimote.sdk.connection.internal.AbstractDelegatingSetting;
import com.estimote.sdk.connection.internal.CharacteristicProperty;

class SecureUuidProperty extends AbstractDelegatingSetting<Boolean> {
    final BeaconController controller;

    SecureUuidProperty(BeaconController beaconController, CharacteristicProperty<Boolean> characteristicProperty) {
        super(characteristicProperty);
        controller = beaconController;
    }

    @Override
    public void decorate(BeaconInfoBuilder beaconInfoBuilder, BeaconInfoSettings.BeaconInfoSettingsBuilder beaconSettingsBuilder, Boolean aBoolean) {
        beaconSettingsBuilder.secure = aBoolean;
    }

    @Override
    public void set(Boolean secure, BeaconController.CompletionCallback callback) {
        // Only a value differing from what get() returns starts the cloud call.
        if (secure != get()) {
            // Needs controller.beaconInfo to be loaded, because the cloud call takes the MAC
            // address from it.
            controller.getCloudApi().setBeaconSecurity(controller.beaconInfo.macAddress, secure, new SecureUuidCallback(this, secure, callback));
        } else {
            // Already the device's value: nothing to write, but the commit still counts it.
            callback.onSuccess();
        }
    }
}
