// Stand-in for the Naver Map SDK location source: finds no location; it only claims the permission result
// that carries the request code it was made with.
package com.naver.maps.map.util;

import android.app.Activity;

public class FusedLocationSource {
    private final int permissionRequestCode;

    public FusedLocationSource(Activity activity, int permissionRequestCode) {
        this.permissionRequestCode = permissionRequestCode;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return requestCode == permissionRequestCode;
    }
}
