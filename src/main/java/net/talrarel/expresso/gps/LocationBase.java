/*
 * Holds two LocationManager fields that subclasses share, plus a static reverse-geocoding helper
 * and a check for whether any provider is on. Both fields are always filled from the same
 * LOCATION_SERVICE lookup, so they point at the same system manager and differ only in which
 * provider each one is asked about.
 */
package net.talrarel.expresso.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import net.talrarel.expresso.R;

public class LocationBase {
    protected LocationManager gpsManager;
    protected LocationManager networkManager;

    /**
     * Builds "admin area, locality, sub-locality", joined by single spaces, from the first
     * Geocoder match, skipping null parts: admin "A", locality null and sub-locality "C" give "A
     * C". Returns "" when there is no match or any exception occurs.
     */
    public static String LatLngToAddress(Context context, double latitude, double longitude) {
        String resultAddress = "";
        // Holder for the returned address.
        Address address = null;

        // Try to get a list of addresses from Geocoder
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // getFromLocation is a synchronous call that can do network I/O and throws IOException
            // when the service is unavailable; the catch below turns that into an empty result.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList.size() > 0) {
                address = addressList.get(0);
                // Join admin area, locality and sub-locality
                StringBuilder sb = new StringBuilder();
                if (address.getAdminArea() != null) {
                    sb.append(address.getAdminArea());
                }
                if (address.getLocality() != null) {
                    if (sb.length() > 0) sb.append(" ");
                    sb.append(address.getLocality());
                }
                if (address.getSubLocality() != null) {
                    if (sb.length() > 0) sb.append(" ");
                    sb.append(address.getSubLocality());
                }

                resultAddress = sb.toString();
            } else {
                Log.i(context.getString(R.string.app_name), "No Address returned!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(context.getString(R.string.app_name), "Cannot get Address!");
        }

        // Return Address
        return resultAddress;

    }


    /**
     * Overwrites both protected fields as a side effect, then returns true when either the GPS or
     * the network provider is enabled.
     */
    public boolean isAvailableProvider(Context context) {
        gpsManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        networkManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS Status
        boolean isGPSEnabled = gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting Network Status
        boolean isNetworkEnabled = networkManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isGPSEnabled || isNetworkEnabled;
    }

}
