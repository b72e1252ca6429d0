/*
 * Replaces the identifiers of beacons that broadcast a secure UUID with the identifiers the cloud
 * has registered for them. tryToResolve drops non-secure beacons and use without authentication,
 * then asks the loading cache for details. The cache's loader fetches them from the cloud by
 * broadcast UUID, major and minor. A resolved Beacon goes to the ResolveCallback only when details
 * come back.
 */
package com.estimote.sdk.service.nearable;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.cloud.EstimoteCloud;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.BeaconInfo;
import com.estimote.sdk.util.cache.LoadingCache;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.common.utils.SecureUuidHelper;
import com.estimote.sdk.exception.ApiError;

public class BeaconResolver2 {

  /**
   * Keyed by the broadcast Beacon. The loader reports a 404 as a successful null value, so an
   * unregistered beacon is a result and not a failure; every other API error is reported as a
   * failure.
   */
  private final LoadingCache<Beacon, BeaconInfo> cache =
      new LoadingCache<>(new LoadingCache.CacheLoader<Beacon, BeaconInfo>() {
        @Override
        public void load(
            final Beacon beacon, final LoadingCache.CacheCallback<BeaconInfo> callback) {
          getApiClient().fetchBeaconDetails(beacon.getProximityUUID(),
              beacon.getMajor(), beacon.getMinor(), new Callback<BeaconInfo>() {
                @Override
                public void failure(ApiError error) {
                  if (error.errorCode == 404) {
                    callback.onSuccess(null);
                  } else {
                    callback.onFailure();
                  }
                }

                @Override
                public void success(BeaconInfo beaconInfo) {
                  callback.onSuccess(beaconInfo);
                }
              });
        }
      });

  /**
   * Protected so that a subclass can swap in another cloud client and another authentication
   * check.
   */
  protected EstimoteCloud getApiClient() {
    return EstimoteCloud.getInstance();
  }

  protected boolean isAuthenticated() {
    return CloudClient.isLoggedInOrUsingAuthToken();
  }

  public void tryToResolve(final Beacon beacon, final ResolveCallback callback) {
    if (!SecureUuidHelper.isSecureUUID(beacon)) {
      return;
    }

    if (!isAuthenticated()) {
      Logger.w("SecureRegion used without AppID and AppToken being set. See EstimoteSDK#initialize in order to resolve Secure UUID beacons");
      return;
    }

    // Failures are dropped, and a null value (the 404 case) produces no callback, so
    // ResolveCallback may never be called for a beacon.
    cache.get(beacon, new LoadingCache.CacheCallback<BeaconInfo>() {
      @Override
      public void onFailure() {
      }

      @Override
      public void onSuccess(BeaconInfo value) {
        if (value != null) {
          // UUID, major and minor come from the cloud record, while MAC address, measured power
          // and RSSI stay those of the received packet.
          Beacon resolvedBeacon = new Beacon(
              value.uuid,
              beacon.getMacAddress(),
              value.major, value.minor,
              beacon.getMeasuredPower(),
              beacon.getRssi());

          callback.onResolved(resolvedBeacon);
        }
      }
    });
  }

  public interface ResolveCallback {
    void onResolved(Beacon beacon);
  }
}
