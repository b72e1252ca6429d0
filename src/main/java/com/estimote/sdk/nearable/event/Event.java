package com.estimote.sdk.nearable.event;

import com.estimote.sdk.t.c.a.a.a.y.c_2;

public class Event {

  @c_2("event")
  public EventType eventType;

  @c_2("region")
  public String region;

  @c_2("foreground")
  public boolean foreground;

  @c_2("device_id")
  public String deviceId;

  @c_2("timestamp")
  public long timestamp;

  @c_2("gps_location")
  public GpsLocation gpsLocation;

  /**
   * Prints only whether a GPS location is present, as true or false, not its coordinates.
   */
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
    @c_2("longitude")
    public double longitude;

    @c_2("latitude")
    public double latitude;

    /**
     * Takes latitude first, the reverse of the field order: new GpsLocation(52.2, 21.0) sets
     * latitude 52.2 and longitude 21.0.
     */
    public GpsLocation(double latitude, double longitude) {
      this.longitude = longitude;
      this.latitude = latitude;
    }
  }
}
