package com.estimote.sdk.nearable.beacon;

import com.estimote.sdk.t.c.a.a.a.y.c_2;
import java.util.List;

public class ObservationList {

  @c_2("observations")
  public List<Observation> observations;

  /**
   * A single string, not a list.
   */
  @c_2("namespacedTypes")
  public String namespacedTypes;

  public static class Observation {
    @c_2("advertisedId")
    public AdvertisedId advertisedId;

    /**
     * Timestamp held as a string; parse it before doing any arithmetic.
     */
    @c_2("timestampMs")
    public String timestampMs;

    @c_2("telemetry")
    public String telemetry;
  }
}
