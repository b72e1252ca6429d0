/*
 * Wraps a started HandlerThread and its Handler so work can be posted to one background looper.
 * After quit(), post and postDelayed silently drop new work, while removeCallbacks still works.
 */
package com.estimote.sdk.service.nearable;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/*
 * Handler thread which ignores new posts once quit() has been called.
 */
public class LooperThread {

  private final HandlerThread thread;
  private final Handler handler;
  private boolean quitting;

  public LooperThread(String name, int priority) {
    thread = new HandlerThread(name, priority);
    thread.start();
    handler = new Handler(thread.getLooper());
    quitting = false;
  }

  public Looper getLooper() {
    return thread.getLooper();
  }

  public void post(Runnable r) {
    if (!quitting) {
      handler.post(r);
    }
  }

  public void postDelayed(Runnable r, long delayMillis) {
    if (!quitting) {
      handler.postDelayed(r, delayMillis);
    }
  }

  public void quit() {
    // From API 18, quitSafely lets messages that are already due run before the looper stops;
    // older releases discard every pending message.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      thread.quitSafely();
    } else {
      thread.quit();
    }
    quitting = true;
  }

  public void removeCallbacks(Runnable r) {
    handler.removeCallbacks(r);
  }
}
