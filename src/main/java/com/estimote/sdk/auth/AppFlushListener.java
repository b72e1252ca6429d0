/*
 * Forwards the application flash's events to the updater's callback; on success it hands off to
 * settings restore when settings were captured.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.connection.internal.firmware.FirmwareUpdater;
import com.estimote.sdk.exception.AuthException;

class AppFlushListener implements FirmwareUpdater.UpdateCallback {
    final AppFlushTask task;

    AppFlushListener(AppFlushTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(AuthException e) {
        task.outer.callback.onFailure(e);
    }

    @Override
    public void onProgress(float progress) {
        // Scales the flasher's 0..1 progress into this task's slice: start 0.6, weight 0.35 and
        // progress 0.5 report 0.775.
        task.outer.callback.onProgress(task.progressStart + task.progressWeight * progress, "Flushing app");
    }

    @Override
    public void onSuccess() {
        if (task.outer.characteristics == null) {
            task.outer.callback.onSuccess();
            return;
        }

        task.outer.restoreSettings();
    }
}
