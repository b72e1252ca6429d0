package com.estimote.sdk.nearable.event;

import com.estimote.sdk.util.Preconditions;

public enum EventType {
  ENTER("enter"), EXIT("exit"), IMMEDIATE("immediate"), NEAR("near"), FAR("far"), UNKNOWN(
      "unknown");

  public final String text;

  EventType(final String text) {
    this.text = text;
  }

  /**
   * Converts string representation of EventType to the proper enum value. If value is not found,
   * {@link #UNKNOWN} is returned.
   *
   * @param typeString EventType string representation, eg. "enter"
   * @return {@link EventType} with given string representation, or {@link #UNKNOWN} if enum
   * wasn't found.
   */
  public static EventType fromString(String typeString) {
    // typeString must not be null. Matching is exact and case-sensitive, so "Enter" gives UNKNOWN.
    Preconditions.checkNotNull(typeString, "typeString == null");
    for (EventType metricType : EventType.values()) {
      if (typeString.equals(metricType.text)) {
        return metricType;
      }
    }
    return UNKNOWN;
  }

  /**
   * Everything except ENTER and EXIT counts as ranging, UNKNOWN included.
   */
  public boolean isRangingEvent() {
    return this != ENTER && this != EXIT;
  }

  /**
   * Returns the text fromString matches, so the two round-trip.
   */
  @Override public String toString() {
    return text;
  }
}
