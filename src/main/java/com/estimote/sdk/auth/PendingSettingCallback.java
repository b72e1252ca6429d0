/*
 * Counts down the beacon writes started by CommitCallback, beginning at the number of recorded
 * settings, and forwards the outcome to the commit's caller.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.exception.AuthenticationException;

/**
 * Reports success once every pending setting is written; only the first error is reported.
 */
class PendingSettingCallback implements BeaconController.CompletionCallback {

    boolean failed;
    int remaining;
    final CommitCallback commitCallback;

    PendingSettingCallback(CommitCallback commitCallback) {
        this.commitCallback = commitCallback;
        // Example: three settings start the count at 3, and the third onSuccess brings it to 0 and
        // reports success.
        this.remaining = commitCallback.editor.settings.size();
    }

    @Override
    public void onSuccess() {
        // Errors do not decrement the count, so after any error it never reaches zero and no
        // success is reported.
        remaining--;
        if (remaining == 0) {
            commitCallback.callback.onSuccess();
        }
    }

    @Override
    public void onError(AuthenticationException exception) {
        if (!failed) {
            failed = true;
            commitCallback.callback.onError(exception);
        }
    }
}
