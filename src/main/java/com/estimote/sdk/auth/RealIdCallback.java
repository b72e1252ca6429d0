/*
 * Second step of turning the secure UUID on: once the real ID is on the beacon, writes secureUuid
 * with the requested value through wrapCallback, so a failure there turns the cloud security flag
 * back off.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.connection.internal.CharacteristicProperty;
import com.estimote.sdk.exception.AuthenticationException;

class RealIdCallback implements BeaconController.CompletionCallback {

    final SecureUuidCallback secureUuidCallback;

    RealIdCallback(SecureUuidCallback secureUuidCallback) {
        this.secureUuidCallback = secureUuidCallback;
    }

    @Override
    public void onSuccess() {
        CharacteristicProperty<Boolean> secureUuid = secureUuidCallback.property.controller.connection.secureUuid();
        secureUuid.set(secureUuidCallback.secure, secureUuidCallback.property.controller.wrapCallback(secureUuidCallback.callback));
    }

    @Override
    public void onError(AuthenticationException exception) {
        // Forwards unchanged; for a failed real-ID write, the cloud reset is already done by the
        // wrapCallback wrapper around this object.
        secureUuidCallback.callback.onError(exception);
    }
}
