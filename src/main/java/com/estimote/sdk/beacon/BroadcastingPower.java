package com.estimote.sdk.beacon;

/**
 * Transmit power levels, weakest first, with the dBm steps that the tree's own converter for this
 * type names (CharacteristicConverters.BROADCASTING_POWER). The wider table of the packet protocol
 * (ValueConverters.TRANSMIT_POWER, -40 to +10 dBm) belongs to its Integer power properties.
 */
public enum BroadcastingPower {
  LEVEL_1(-30),
  LEVEL_2(-20),
  LEVEL_3(-16),
  LEVEL_4(-12),
  LEVEL_5(-8),
  LEVEL_6(-4),
  LEVEL_7(0),
  LEVEL_8(4);

  public final int powerInDbm;

  BroadcastingPower(int powerInDbm) {
    this.powerInDbm = powerInDbm;
  }

  /**
   * The level nearest to the given dBm; a tie goes to the weaker level.
   */
  public static BroadcastingPower fromDbm(int dbm) {
    BroadcastingPower best = LEVEL_1;
    for (BroadcastingPower power : values()) {
      if (Math.abs(power.powerInDbm - dbm) < Math.abs(best.powerInDbm - dbm)) {
        best = power;
      }
    }
    return best;
  }
}
