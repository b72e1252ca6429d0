/*
 * Handles the cloud's answer to a SettingsEditor commit. On success it replaces the controller's
 * cached record and then writes each recorded setting to the beacon in order. On failure no beacon
 * write happens and the caller receives a code -3 error.
 */
package com.estimote.sdk.auth;

import android.util.Pair;

import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.connection.internal.AbstractDelegatingSetting;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.exception.AuthenticationException;

class CommitCallback implements Callback<BeaconInfo> {

    final BeaconController controller;
    final BeaconController.SettingsEditor editor;
    final BeaconController.CompletionCallback callback;

    CommitCallback(BeaconController controller, BeaconController.SettingsEditor editor, BeaconController.CompletionCallback callback) {
        this.controller = controller;
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public void success(BeaconInfo beaconInfo) {
        controller.beaconInfo = beaconInfo;
        // One counter is shared by every write, so the caller hears a single success after the
        // last write.
        PendingSettingCallback pendingSettingCallback = new PendingSettingCallback(this);
        for (Pair<AbstractDelegatingSetting<Object>, Object> setting : editor.settings) {
            setting.first.set(setting.second, pendingSettingCallback);
        }
    }

    @Override
    public void failure(ApiError error) {
        callback.onError(new AuthenticationException(-3, error));
    }
}
