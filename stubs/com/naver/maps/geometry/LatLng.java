// Stand-in for the Naver Map SDK coordinate: a latitude and longitude in degrees.
package com.naver.maps.geometry;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
