package com.estimote.sdk.beacon;

/**
 * When a beacon broadcasts: always (OFF), not while lying upside down (FLIP_TO_SLEEP), or only
 * while moving (MOTION_ONLY).
 */
public enum ConditionalBroadcasting {
  OFF,
  FLIP_TO_SLEEP,
  MOTION_ONLY
}
