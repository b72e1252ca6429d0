/*
 * Fetches device positions from the platform LocationManager over both the GPS and network
 * providers, with an optional timeout shown as a blocking loading dialog. A caller sets a callback
 * and optional timeout, then calls setLocation, which registers this object for each enabled
 * provider and seeds the cached coordinates from the last known fixes. Each onLocationChanged
 * refreshes the cache and forwards the fix while a provider request is active. removeUtil tears
 * down the dialog, the timer and both registrations. The timeout runs on a Timer thread and hands
 * onTimeout back through a Handler created in setLocation.
 */
package net.talrarel.expresso.gps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import net.talrarel.expresso.util.LoadingDialog;

public class LocationTracker extends LocationBase implements LocationListener {
    /**
     * onResult can fire many times, once per fix; onTimeout fires once when timeoutMs passes after
     * setLocation.
     */
    public interface LocationCallback {
        void onResult(Location location);
        void onTimeout();
    }

    private Timer timeoutTimer;
    LocationCallback callback;
    private LoadingDialog loadingDialog;

    // flags
    private boolean useGps = false;
    private boolean useNetwork = false;
    /**
     * Record which providers this object is registered with, so removeUtil unregisters only those
     * and onLocationChanged forwards fixes only while one is active.
     */
    private boolean gpsRequesting = false;
    private boolean networkRequesting = false;

    // 타임아웃(ms), 사용하지 않으면 0
    private long timeoutMs = 0;

    private Context context;

    private double latitude;
    private double longitude;
    /**
     * Most recent fix, or null; setLocation can set it to null when a provider has no last known
     * location.
     */
    private Location lastLocation;

    public LocationTracker(Context ctx) {
        context = ctx;
        gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        networkManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * While lastLocation is non-null, the getters return its coordinates; onLocationChanged keeps
     * it at the newest fix. The value is 0.0 until some fix arrives.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("test", "# onLocationChanged at EmptyCarUtil");
        Location loc = location;
        if (loc != null) {
            lastLocation = loc;
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();

            float speed = loc.getSpeed();
            float bearing = loc.getBearing();

            // fire callback
            if (gpsRequesting || networkRequesting)
                if (callback != null) {
                    // The same Location object passed in by the platform is forwarded unchanged.
                    callback.onResult(location);
                }
        }
    }

    /**
     * When both fine and coarse permission are denied, nothing is torn down; either one granted is
     * enough to proceed.
     */
    public void removeUtil() {
        // Check Location Permission
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
        }
        else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            // Each provider is unregistered only when its flag shows it was registered, and its
            // flag is then cleared.
            if (gpsManager != null && gpsRequesting) {
                gpsManager.removeUpdates(this);
                gpsRequesting = false;
            }

            if (networkManager != null && networkRequesting) {
                networkManager.removeUpdates(this);
                networkRequesting = false;
            }

            Log.i("MM", "EmptyCarLocUtil : remove location tracker Updates");
        }
    }

    public void setCallBack(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs a thread with a Looper, such as the main thread: both the Handler and
     * requestLocationUpdates bind to the calling thread's Looper.
     */
    public void setLocation() {

        try {
            // With both providers off, nothing is registered and no timer or dialog is created.
            if (isAvailableProvider(context)) {
                // Check Location Permission
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                }
                else {
                    // 타임아웃 셋팅
                    if (timeoutMs != 0) {
                        // Created on the calling thread so onTimeout is later delivered there, not
                        // on the Timer thread.
                        final Handler handler = new Handler();
                        // A result does not cancel this timer; removeUtil or a later setLocation
                        // does. onTimeout still fires after onResult unless removeUtil was called in between.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                        // Any dialog from an earlier call is dismissed so only one is shown at a
                        // time.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        final Timer timer = new Timer();
                        timeoutTimer = timer;
                        timeoutTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Ends the Timer's background thread after this single run.
                                timer.cancel();
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onTimeout();
                                    }
                                });
                            }
                        }, timeoutMs);

                        // show loading dialog
                        loadingDialog = new LoadingDialog(context);
                        // Cannot be dismissed by the user; only the timeout or removeUtil closes
                        // it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }


                    Location gpsLocation = null;
                    Location networkLocation = null;

                    // Re-read on every call, so a provider switched on or off since the last call
                    // is picked up.
                    useGps = gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    useNetwork = networkManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    // get location from GPS Provider
                    if (useGps) {
                        gpsRequesting = true;
                        // A 1 ms interval and 0 m distance ask for every fix the provider
                        // produces.
                        gpsManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                1,                      // 1ms
                                0,                      // 0m
                                this);
                        if (gpsManager != null) {
                            gpsLocation = gpsManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            // Assigned even when null. The network block below runs afterwards, so
                            // when both providers are on its last known fix wins: with a GPS fix
                            // present and no network fix, lastLocation ends up null while latitude
                            // and longitude keep the GPS values.
                            lastLocation = gpsLocation;

                            if (gpsLocation != null) {
                                latitude = gpsLocation.getLatitude();
                                longitude = gpsLocation.getLongitude();
                            }
                        }
                    }

                    // get location from Network Provider
                    if (useNetwork) {
                        networkRequesting = true;
                        networkManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                1,                      // 1ms
                                0,                      // 0m
                                this);
                        if (networkManager != null) {
                            networkLocation = networkManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            lastLocation = networkLocation;

                            if (networkLocation != null) {
                                latitude = networkLocation.getLatitude();
                                longitude = networkLocation.getLongitude();
                            }
                        }
                    }

                    Log.i("test", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                    Log.i("test", "$$    setUtil at EmptyCarUtil");
                    Log.i("test", "$# " + latitude);
                    Log.i("test", "$# " + longitude);
                    Log.i("test", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These provider callbacks are left empty; enabling or disabling a provider is seen only on
     * the next setLocation.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * In milliseconds; 0 turns off both the timer and the loading dialog. It takes effect on the
     * next setLocation.
     */
    public void setTimeoutMS(long ms) {
        timeoutMs = ms;
    }
}
