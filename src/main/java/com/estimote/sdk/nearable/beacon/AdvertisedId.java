package com.estimote.sdk.nearable.beacon;

import com.estimote.sdk.t.c.a.a.a.y.c_2;

/**
 * Identifier string paired with its type; both are null on a new instance.
 */
public class AdvertisedId {

  @c_2("type")
  public AdvertisedIdType type;

  @c_2("id")
  public String id;

}
