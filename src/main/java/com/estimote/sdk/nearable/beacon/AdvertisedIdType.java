package com.estimote.sdk.nearable.beacon;

import com.estimote.sdk.util.Preconditions;

public enum AdvertisedIdType {
  TYPE_UNSPECIFIED("type_unspecified"),
  EDDYSTONE("eddystone"),
  IBEACON("ibeacon"),
  ALTBEACON("altbeacon"),
  EDDYSTONE_EID("eddystone_eid");

  public final String text;

  AdvertisedIdType(final String text) {
    this.text = text;
  }

  /**
   * Converts string representation of AdvertisedIdType to the proper enum value. If value is not
   * found, {@link #TYPE_UNSPECIFIED} is returned.
   *
   * @param typeString AdvertisedIdType string representation, eg. "ibeacon"
   * @return {@link AdvertisedIdType} with given string representation, or {@link
   * #TYPE_UNSPECIFIED} if enum wasn't found.
   */
  public static AdvertisedIdType fromString(String typeString) {
    // There is no UNKNOWN constant here. Unmatched or differently cased input, such as "iBeacon",
    // falls back to TYPE_UNSPECIFIED.
    Preconditions.checkNotNull(typeString, "typeString == null");
    for (AdvertisedIdType metricType : AdvertisedIdType.values()) {
      if (typeString.equals(metricType.text)) {
        return metricType;
      }
    }
    return TYPE_UNSPECIFIED;
  }

  /**
   * Returns the text fromString matches, so the two round-trip.
   */
  @Override public String toString() {
    return text;
  }
}
