// Stand-in for the Naver Map SDK callback that MapView.getMapAsync calls with the map.
package com.naver.maps.map;

public interface OnMapReadyCallback {
    void onMapReady(NaverMap naverMap);
}
