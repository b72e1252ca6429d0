/*
 * Gson model of a batch of observations, each an advertised id with its timestamp and telemetry
 * kept as strings, plus one namespaced-types string for the whole batch.
 */
package com.estimote.sdk.nearable.beacon;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ObservationList {

  @SerializedName("observations")
  public List<Observation> observations;

  @SerializedName("namespacedTypes")
  public String namespacedTypes;

  public static class Observation {
    @SerializedName("advertisedId")
    public AdvertisedId advertisedId;

    @SerializedName("timestampMs")
    public String timestampMs;

    @SerializedName("telemetry")
    public String telemetry;
  }
}
