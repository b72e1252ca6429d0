// Stand-in for the Naver Map SDK location-tracking modes that NaverMap keeps.
package com.naver.maps.map;

public enum LocationTrackingMode {
    None,
    Face
}
