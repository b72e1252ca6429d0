/*
 * Handles the cloud's reply to a security-flag change, then updates the beacon. Enabling needs the
 * real ID from the cloud. It is written to the beacon first, and RealIdCallback then writes
 * secureUuid, each step wrapped so that a failure turns the cloud flag back off. Disabling writes
 * secureUuid directly, reporting to the caller's callback without a wrapper.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.BeaconSecurity;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthenticationException;

class SecureUuidCallback implements Callback<BeaconSecurity> {
    final SecureUuidProperty property;
    final Boolean secure;
    final BeaconController.CompletionCallback callback;

    SecureUuidCallback(SecureUuidProperty secureUuidProperty, Boolean secure, BeaconController.CompletionCallback completionCallback) {
        property = secureUuidProperty;
        this.secure = secure;
        callback = completionCallback;
    }

    @Override
    public void success(BeaconSecurity security) {
        if (secure) {
            Integer realId = security.realId;
            // A null or zero real ID is refused before any beacon write, and the wrapped error
            // also resets the cloud flag.
            if (realId == null || realId.intValue() == 0) {
                property.controller.wrapCallback(callback).onError(new AuthenticationException(-3, "Missing real ID from Cloud"));
                return;
            }
            property.controller.connection.realId().set(security.realId, property.controller.wrapCallback(new RealIdCallback(this)));
        } else {
            property.controller.connection.secureUuid().set(secure, callback);
        }
    }

    @Override
    public void failure(ApiError error) {
        // Only the error's message is passed on, not the ApiError itself.
        callback.onError(new AuthenticationException(-3, error.getMessage()));
    }
}
