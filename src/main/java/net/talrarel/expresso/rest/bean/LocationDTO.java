/*
 * Holds one position reading as plain fields with accessors and no logic; lat and lon stay null
 * until set, and speed reads 0.
 */
package net.talrarel.expresso.rest.bean;

public class LocationDTO {
    private Double lat;
    private Double lon;
    private String rgstrDt;
    private int speed;

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getRgstrDt() {
        return rgstrDt;
    }

    public int getspeed() {
        return speed;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setRgstrDt(String rgstrDt) {
        this.rgstrDt = rgstrDt;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Writes the same field as setSpeed, so either spelling sets the value getspeed returns.
     */
    public void setspeed(int speed) {
        this.speed = speed;
    }
}
