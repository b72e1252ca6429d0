// Stand-in for the Naver Map SDK map: nothing is drawn. It keeps its camera position, location source and
// tracking mode, and tells the camera-change listeners each time the camera moves.
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.util.FusedLocationSource;

import java.util.ArrayList;
import java.util.List;

public class NaverMap {
    public interface OnCameraChangeListener {
        void onCameraChange(int reason, boolean animated);
    }

    private final List<OnCameraChangeListener> cameraChangeListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
    private FusedLocationSource locationSource;
    private LocationTrackingMode locationTrackingMode = LocationTrackingMode.None;

    NaverMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target);
        for (OnCameraChangeListener listener : new ArrayList<>(cameraChangeListeners)) {
            listener.onCameraChange(CameraUpdate.REASON_DEVELOPER, false);
        }
    }

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    public FusedLocationSource getLocationSource() {
        return locationSource;
    }

    public void setLocationSource(FusedLocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public LocationTrackingMode getLocationTrackingMode() {
        return locationTrackingMode;
    }

    /**
     * This stub only stores the mode. In the Naver Map SDK a mode other than None makes the map
     * follow its location source; here nothing moves the camera.
     */
    public void setLocationTrackingMode(LocationTrackingMode locationTrackingMode) {
        this.locationTrackingMode = locationTrackingMode;
    }
}
