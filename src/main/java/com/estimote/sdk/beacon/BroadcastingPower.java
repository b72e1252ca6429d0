package com.estimote.sdk.beacon;

/**
 * Transmit power levels, weakest first. The dBm steps are this project's choice (the usual steps
 * of a BLE radio); the tree does not state them.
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
