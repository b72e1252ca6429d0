// Stand-in for the Naver Map SDK camera move: the point NaverMap.moveCamera centres the map on.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public class CameraUpdate {
    /** Reason given to camera-change listeners for a move made by the app's code. */
    public static final int REASON_DEVELOPER = 0;

    final LatLng target;

    private CameraUpdate(LatLng target) {
        this.target = target;
    }

    public static CameraUpdate scrollTo(LatLng target) {
        return new CameraUpdate(target);
    }
}
