/*
 * Wraps a Google Play services GoogleApiClient and a fused LocationRequest to start and stop
 * location updates, read the last fix and prompt the user to change location settings.
 * initGoogleApiClient and initLocationRequest must both run first: enableGps, getLastLocation,
 * requestLocationUpdate and removeLocationUpdate do nothing while the client or request is null,
 * and the last three also do nothing until the client is connected. The updating flag pairs them:
 * requestLocationUpdate runs only when it is false, while removeLocationUpdate and getLastLocation
 * run only when it is true. Fixes arrive in onLocationChanged, which only pings the registered
 * listener. The static getAvailableGpsStatus uses no instance state.
 */
package net.talrarel.expresso.gps;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import net.talrarel.expresso.util.PermissionHelper;

public class GoogleLocationHelper implements LocationListener {
    /**
     * Result codes of getAvailableGpsStatus, checked in this order: permission first, then whether
     * the GPS provider is on.
     */
    public static final int IS_NOT_PERMISSION_GPS = 1;
    public static final int IS_NOT_ENABLED_GPS = 2;
    public static final int IS_AVAILABLE_GPS = 3;
    /**
     * Request code handed to startResolutionForResult; the hosting Activity sees it in
     * onActivityResult once the settings dialog closes.
     */
    public static final int REQUEST_ENABLE_GPS = 9004;

    /**
     * Defaults a caller can pass to initLocationRequest: 10 * 1000 = 10000 ms as the update
     * interval and 100 metres as the smallest displacement.
     */
    public static final int MIN_TIME_CHANGE_UPDATES = 1000 * 10;
    public static final float MIN_DISTANCE_CHANGE_UPDATES = 100;

    private Context context;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * True from a completed requestLocationUpdate until removeLocationUpdate, so updates are never
     * registered twice for this listener.
     */
    private boolean updating = false;

    private LocationUpdateListener updateListener;

    /**
     * Get GPS Current Status in Android Device
     */

    public static int getAvailableGpsStatus(Context context) {
        // A false result from PermissionHelper maps to IS_NOT_PERMISSION_GPS; after that only the
        // GPS provider is tested and the network provider plays no part.
        if (PermissionHelper.requestPermissionsLocation(context)) {
            LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 2 - GPS is not enabled
            if (!isGPSEnabled) {
                return IS_NOT_ENABLED_GPS;
            }else { // 3 - GPS is available
                return IS_AVAILABLE_GPS;
            }
        } else { // 1 - Permission problem
            return IS_NOT_PERMISSION_GPS;
        }
    }

    public GoogleLocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Disconnected GoogleAPI Client Function.
     */
    public void disconnectedGoogleApiClient() {
        // Does nothing when initGoogleApiClient never ran or the client is already disconnected,
        // so repeated calls are harmless.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Ask the user to enable GPS through the location settings dialog.
     */
    public void enableGps() {
        if (googleApiClient != null && locationRequest != null) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            // Asks Play services to always show the resolution dialog rather than letting the user
            // skip it.
            builder.setAlwaysShow(true);

            LocationServices.SettingsApi.checkLocationSettings(
                    googleApiClient, builder.build()
            ).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    // Only RESOLUTION_REQUIRED is acted on; any other status code, including
                    // success, falls through with no effect.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // startResolutionForResult needs an Activity, so with any other
                                // Context, such as a Service, the settings dialog is never shown.
                                if (context instanceof Activity)
                                    status.startResolutionForResult((Activity) context, REQUEST_ENABLE_GPS);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Get Last Location from Google
     */
    public Location getLastLocation() {
        // Returns null unless updates are active, and also when either fine or coarse permission
        // is missing; both must be granted.
        Location location = null;
        if (googleApiClient != null &&
                isConnectedGoogleApiClient() &&
                locationRequest != null &&
                updating) {
            // Location Permission Check
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        return location;
    }

    /**
     * Init GoogleAPI Client Functions
     */
    public void initGoogleApiClient() {
        // connect() is asynchronous, so until the client connects every guarded method here treats
        // it as unavailable and returns without acting.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A suspended connection is reopened at once; registered updates are not
                        // requested again here.
                        googleApiClient.connect();
                    }

                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Failures are only logged; the client stays disconnected and the guarded
                        // methods keep doing nothing.
                        Log.d("madmade", "Location error " + connectionResult.getErrorCode());
                    }
                })
                .build();

        googleApiClient.connect();
    }

    /**
     * minTask is in milliseconds and minDistanceChange in metres.
     */
    public void initLocationRequest(int minTask, float minDistanceChange) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(minTask);
        // The fastest interval is half the normal one, using integer division: minTask 10000 gives
        // 10000 ms and 5000 ms.
        locationRequest.setFastestInterval(minTask / 2);
        locationRequest.setSmallestDisplacement(minDistanceChange);
    }

    /**
     * Get googleApiClient Status.
     */
    public boolean isConnectedGoogleApiClient() {
        // Dereferences the client directly, so calling this before initGoogleApiClient throws
        // NullPointerException; the other methods test for null first.
        return googleApiClient.isConnected();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The Location itself is not forwarded; a listener reads the new fix through
        // getLastLocation.
        if (updateListener != null) {
            updateListener.onLocationUpdate();
        }
    }

    public void removeLocationUpdate() {
        if (googleApiClient != null &&
                isConnectedGoogleApiClient() &&
                locationRequest != null &&
                updating) {
            // Location Permission Check
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                // With a permission missing it returns early, leaving updating true and the
                // updates registered.
                return;
            }
            // Cleared before the removal call so the flag reflects the state requestLocationUpdate
            // expects next time.
            updating = false;
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    public void requestLocationUpdate() {
        if (googleApiClient != null &&
                isConnectedGoogleApiClient() &&
                locationRequest != null &&
                !updating) {
            // Location Permission Check
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Set before registering; like the other two guarded methods, this one needs both fine
            // and coarse permission.
            updating = true;
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    public void setOnLocationUpdate(LocationUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Fired from onLocationChanged on each fused fix, with no arguments.
     */
    public interface LocationUpdateListener {
        void onLocationUpdate();
    }
}
