/*
 * Runnable, posted after the updater's bootloader delay, that flashes the bootloader file and
 * carries the application file path along so its listener can start the app flash next.
 */
package com.estimote.sdk.auth;

import com.estimote.sdk.connection.internal.firmware.FirmwareUpdater;

class BootloaderFlushTask implements Runnable {
    final OtaUpdater outer;
    final String bootloaderFirmware;
    final String appFirmware;

    BootloaderFlushTask(OtaUpdater outer, String bootloaderFirmware, String appFirmware) {
        this.outer = outer;
        this.bootloaderFirmware = bootloaderFirmware;
        this.appFirmware = appFirmware;
    }

    @Override
    public void run() {
        // The hardware flag comes from the earlier update check.
        new FirmwareUpdater(
                outer.context,
                outer.isAtLeastA2(),
                outer.macAddress,
                bootloaderFirmware,
                new BootloaderFlushListener(this)
        ).start();
    }
}
