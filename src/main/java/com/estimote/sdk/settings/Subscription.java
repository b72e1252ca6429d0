package com.estimote.sdk.settings;

/**
 * Handle returned by WritableSetting.set for a pending write.
 */
public interface Subscription {
  /**
   * Drops the subscription.
   */
  void drop();
}
