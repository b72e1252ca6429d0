// Stand-in for the Naver Map SDK camera position: the point at the centre of the map.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
