package com.estimote.sdk.beacon;

/**
 * Transmit power levels, weakest first, with the dBm steps of the tree's own level table
 * (ValueConverters.TRANSMIT_POWER, -40 to +10 dBm). LEVEL_1 to LEVEL_8 are the eight steps that
 * the parsers name and that CharacteristicConverters.BROADCASTING_POWER lists (-30 to +4 dBm);
 * LEVEL_0 and LEVEL_9 are the table's two outer steps.
 */
public enum BroadcastingPower {
  LEVEL_0(-40),
  LEVEL_1(-30),
  LEVEL_2(-20),
  LEVEL_3(-16),
  LEVEL_4(-12),
  LEVEL_5(-8),
  LEVEL_6(-4),
  LEVEL_7(0),
  LEVEL_8(4),
  LEVEL_9(10);

  public final int powerInDbm;

  BroadcastingPower(int powerInDbm) {
    this.powerInDbm = powerInDbm;
  }

  /**
   * The level nearest to the given dBm; a tie goes to the weaker level.
   */
  public static BroadcastingPower fromDbm(int dbm) {
    BroadcastingPower best = LEVEL_0;
    for (BroadcastingPower power : values()) {
      if (Math.abs(power.powerInDbm - dbm) < Math.abs(best.powerInDbm - dbm)) {
        best = power;
      }
    }
    return best;
  }
}
