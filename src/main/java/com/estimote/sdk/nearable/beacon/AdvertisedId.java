/*
 * Gson model that pairs an advertised identifier's type with its id string.
 */
package com.estimote.sdk.nearable.beacon;

import com.google.gson.annotations.SerializedName;

public class AdvertisedId {

  @SerializedName("type")
  public AdvertisedIdType type;

  @SerializedName("id")
  public String id;

}
