/*
 * Fixed set of beacon colours, each carrying a display label that toString returns and fromString
 * matches back to a constant.
 */
package com.estimote.sdk.beacon;

import static com.estimote.sdk.util.Preconditions.checkNotNull;

public enum BeaconColor {
  UNKNOWN("Unknown"),
  MINT_COCKTAIL("Mint Cocktail"),
  ICY_MARSHMALLOW("Icy Marshmallow"),
  BLUEBERRY_PIE("Blueberry Pie"),
  SWEET_BEETROOT("Sweet Beetroot"),
  CANDY_FLOSS("Candy Floss"),
  LEMON_TART("Lemon Tart"),
  VANILLA_JELLO("Vanilla Jello"),
  LIQUORICE_SWIRL("Liquorice Swirl"),
  WHITE("White"),
  TRANSPARENT("Transparent");

  public final String text;

  BeaconColor(String text) {
    this.text = text;
  }

  /**
   * Matches the label exactly and case-sensitively, not the constant name: "Lemon Tart" gives
   * LEMON_TART, while "LEMON_TART" or "lemon tart" gives UNKNOWN. colorString must be non-null.
   */
  public static BeaconColor fromString(String colorString) {
    checkNotNull(colorString, "colorString == null");
    for (BeaconColor beaconColor : BeaconColor.values()) {
      if (colorString.equals(beaconColor.text)) {
        return beaconColor;
      }
    }
    return UNKNOWN;
  }

  @Override public String toString() {
    return text;
  }
}
