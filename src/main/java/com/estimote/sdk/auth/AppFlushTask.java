/*
 * Posted on the updater's handler, it starts one application firmware flash whose events return
 * through an AppFlushListener using this task's progress range.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.connection.internal.firmware.FirmwareUpdater;

class AppFlushTask implements Runnable {
    final OtaUpdater outer;
    final String firmware;
    final float progressStart;
    final float progressWeight;

    AppFlushTask(OtaUpdater outer, String firmware, float progressStart, float progressWeight) {
        this.outer = outer;
        this.firmware = firmware;
        this.progressStart = progressStart;
        this.progressWeight = progressWeight;
    }

    @Override
    public void run() {
        // The hardware flag read by isAtLeastA2 is set by the update check, which always precedes
        // any flash.
        new FirmwareUpdater(
                outer.context,
                outer.isAtLeastA2(),
                outer.macAddress,
                firmware,
                new AppFlushListener(this)
        ).start();
    }
}
