package com.estimote.sdk.nearable.beacon;

import com.estimote.sdk.t.c.a.a.a.y.c_2;
import java.util.List;

public class BeaconList {

  /**
   * Null on a new instance until set.
   */
  @c_2("beacons")
  public List<BeaconInfo> beacons;

  public static class BeaconInfo {

    @c_2("advertisedId")
    public AdvertisedId advertisedId;

    @c_2("beaconName")
    public String beaconName;

    @c_2("description")
    public String description;

    @c_2("attachments")
    public List<AttachmentData> attachmentInfo;

  }

  /**
   * namespacedType and data are kept as plain strings; nothing here parses them.
   */
  public static class AttachmentData {
    @c_2("namespacedType")
    public String namespacedType;

    @c_2("data")
    public String data;
  }
}
