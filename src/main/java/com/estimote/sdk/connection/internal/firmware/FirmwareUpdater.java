/*
 * Runs a firmware update on one beacon: it can first reboot the beacon with BeaconRebooter, then
 * streams the firmware with FirmwareFlusher, passing progress, failure and success on to the
 * caller's callback. Each stage starts from a Runnable posted to a Handler on the main looper, so
 * the Bluetooth work begins on the main thread. An unexpected disconnect during flushing triggers
 * one reboot and retry; a second one fails the update.
 */
package com.estimote.sdk.connection.internal.firmware;

import android.content.Context;
import android.os.Handler;

import com.estimote.sdk.MacAddress;
import com.estimote.sdk.exception.AuthException;
import com.estimote.sdk.util.log.Logger;

public class FirmwareUpdater {

  public interface UpdateCallback {
    void onProgress(float progress);
    void onFailure(AuthException exception);
    void onSuccess();
  }

  private final Context context;
  private final boolean rebootFirst;
  private final MacAddress beacon;
  private final String firmwareData;
  private final UpdateCallback callback;
  private final Handler mainHandler;
  /**
   * Kept across flusher instances and not reset by start(), so only one retry is made for the life
   * of this updater.
   */
  private boolean rebootRetried;
  /**
   * Highest progress reported so far; start() resets it to 0.
   */
  private float progress;

  public FirmwareUpdater(Context context, boolean rebootFirst,
                         MacAddress beacon, String firmwareData,
                         UpdateCallback callback) {
    this.context = context;
    this.rebootFirst = rebootFirst;
    this.beacon = beacon;
    this.firmwareData = firmwareData;
    this.callback = callback;
    this.mainHandler = new Handler(context.getMainLooper());
    this.rebootRetried = false;
  }

  public void start() {
    progress = 0;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (rebootFirst) {
          BeaconRebooter rebooter = new BeaconRebooter(context, beacon, new BeaconRebooter.RebootCallback() {
            @Override
            public void onFailure(AuthException exception) {
              callback.onFailure(exception);
            }
            @Override
            public void onSuccess() {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  // Posted again so flushing starts from a fresh main-thread message rather than
                  // inside the rebooter's callback.
                  startFlushing();
                }
              });
            }
          });
          rebooter.start();
        }
        else {
          startFlushing();
        }
      }
    });
  }

  private void retryWithReboot() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        BeaconRebooter rebooter = new BeaconRebooter(context, beacon, new BeaconRebooter.RebootCallback() {
          @Override
          public void onFailure(AuthException exception) {
            // Wraps the reboot error so the caller can see it came from the retry.
            callback.onFailure(new AuthException("Could not reboot device when retrying", exception));
          }
          @Override
          public void onSuccess() {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                startFlushing();
              }
            });
          }
        });
        rebooter.start();
      }
    });
  }

  private void startFlushing() {
    // Each call builds a new flusher, which splits the firmware again and counts its chunks from
    // zero.
    FirmwareFlusher flusher = new FirmwareFlusher(context, beacon, firmwareData, new FirmwareFlusher.FlushCallback() {
      @Override
      public void onUnexpectedDisconnect() {
        Logger.e("Unexpected disconnect from beacon");
        // A single retry is made, preceded by a reboot of the beacon.
        if (!rebootRetried) {
          Logger.v("Retrying flushing firmware");
          retryWithReboot();
          rebootRetried = true;
        }
        else {
          callback.onFailure(new AuthException("Unexpected disconnect from beacon"));
        }
      }

      @Override
      public void onFailure(AuthException exception) {
        callback.onFailure(exception);
      }
      @Override
      public void onProgress(float progress) {
        // A retried flush restarts at zero, so a value is passed on only when it exceeds the
        // previous maximum: after reaching 0.6, the retry reports nothing until it passes 0.6.
        if (progress > FirmwareUpdater.this.progress) {
          FirmwareUpdater.this.progress = progress;
          callback.onProgress(FirmwareUpdater.this.progress);
        }
      }
      @Override
      public void onSuccess() {
        callback.onSuccess();
      }
    });
    flusher.start();
  }
}
