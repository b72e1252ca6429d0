/*
 * Gson model of a region event: its type, region, foreground flag, device id, timestamp and
 * optional GPS location. toString reports only whether a location is present, not its coordinates.
 */
package com.estimote.sdk.nearable.event;

import com.google.gson.annotations.SerializedName;

public class Event {

  @SerializedName("event")
  public EventType eventType;

  @SerializedName("region")
  public String region;

  @SerializedName("foreground")
  public boolean foreground;

  @SerializedName("device_id")
  public String deviceId;

  @SerializedName("timestamp")
  public long timestamp;

  @SerializedName("gps_location")
  public GpsLocation gpsLocation;

  @Override public String toString() {
    return "Event{" +
        "eventType=" + eventType +
        ", region='" + region + '\'' +
        ", foreground=" + foreground +
        ", deviceId='" + deviceId + '\'' +
        ", timestamp=" + timestamp +
        ", gpsLocation=" + (gpsLocation != null) +
        '}';
  }

  public static class GpsLocation {
    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    /**
     * Latitude comes first in the parameters even though longitude is declared first among the
     * fields, so callers must pass latitude first.
     */
    public GpsLocation(double latitude, double longitude) {
      this.longitude = longitude;
      this.latitude = latitude;
    }
  }
}
