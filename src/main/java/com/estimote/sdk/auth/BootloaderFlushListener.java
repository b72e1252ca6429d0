/*
 * Relays bootloader flash events to the updater's callback and, on success, chains into the
 * application flash so both stages share one progress bar.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.connection.internal.firmware.FirmwareUpdater;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

class BootloaderFlushListener implements FirmwareUpdater.UpdateCallback {
    final BootloaderFlushTask task;

    BootloaderFlushListener(BootloaderFlushTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(AuthException e) {
        Logger.e("Error while flushing bootloader", e);
        task.outer.callback.onFailure(e);
    }

    @Override
    public void onProgress(float progress) {
        // Maps 0..1 onto 0.25..0.6, where the app flush then starts with weight 0.35 and ends at
        // 0.95.
        task.outer.callback.onProgress(0.25f + progress * 0.35f, "Flushing bootloader");
    }

    @Override
    public void onSuccess() {
        Logger.v("Bootloader flushed");
        task.outer.flushApp(task.appFirmware, 0.6f, 0.35f);
    }
}
