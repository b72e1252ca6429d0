/*
 * Gson model of a JSON object whose beacons array holds entries, each with an advertised id, a
 * name, a description and a list of attachments.
 */
package com.estimote.sdk.nearable.beacon;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BeaconList {

  @SerializedName("beacons")
  public List<BeaconInfo> beacons;

  public static class BeaconInfo {

    @SerializedName("advertisedId")
    public AdvertisedId advertisedId;

    @SerializedName("beaconName")
    public String beaconName;

    @SerializedName("description")
    public String description;

    @SerializedName("attachments")
    public List<AttachmentData> attachmentInfo;

  }

  /**
   * Each attachment's data stays a plain string, tagged by its namespaced type.
   */
  public static class AttachmentData {
    @SerializedName("namespacedType")
    public String namespacedType;

    @SerializedName("data")
    public String data;
  }
}
