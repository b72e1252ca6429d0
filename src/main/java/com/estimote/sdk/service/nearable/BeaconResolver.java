/*
 * Resolves Eddystone EID beacons into EddystoneFrames through a cloud lookup made by a
 * LoadingCache keyed per EidBeacon. tryToResolve does nothing unless the client is logged in or
 * using an auth token; otherwise it asks the cache, whose loader queries ProximityBeaconClient for
 * the observed beacon. Every frame built here copies MAC address, calibrated Tx power and RSSI
 * from the sighting and leaves the five middle fields null, so only the EID part carries resolved
 * data.
 */
package com.estimote.sdk.service.nearable;

import com.estimote.sdk.beacondata.EddystoneEid;
import com.estimote.sdk.beacondata.EddystoneFrame;
import com.estimote.sdk.eddystone.EidBeacon;
import com.estimote.sdk.cloud.ProximityBeaconClient;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.nearable.beacon.BeaconList;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.net.http.rest.ResponseCallback2;
import com.estimote.sdk.net.http.rest.response.ResponseMeta;
import com.estimote.sdk.util.cache.LoadingCache;

public class BeaconResolver {

    /**
     * The loader turns any successful response into a frame, so an empty cloud answer is still
     * delivered as a success. Only an API error reaches onFailure.
     */
    private final LoadingCache<EidBeacon, EddystoneFrame> cache =
            new LoadingCache<>(new LoadingCache.CacheLoader<EidBeacon, EddystoneFrame>() {
                @Override
                public void load(final EidBeacon key, final LoadingCache.CacheCallback<EddystoneFrame> callback) {
                    ProximityBeaconClient.getInstance().getForObserved(key, new ResponseCallback2<BeaconList>() {
                        @Override
                        public void success(BeaconList info, ResponseMeta responseMeta) {
                            // A null or empty beacon list yields an EID with a null second
                            // argument. Otherwise only the first beacon in the list is used, even
                            // when the cloud returns several.
                            if (info.beacons == null || info.beacons.isEmpty()) {
                                callback.onSuccess(
                                        new EddystoneFrame(
                                                key.macAddress,
                                                key.calibratedTxPower,
                                                key.rssi,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                new EddystoneEid(key.eid.hex(), null)));
                            } else {
                                callback.onSuccess(
                                        new EddystoneFrame(
                                                key.macAddress,
                                                key.calibratedTxPower,
                                                key.rssi,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                new EddystoneEid(key.eid.hex(), info.beacons.get(0))));
                            }

                        }

                        @Override
                        public void failure(ApiError apiError) {
                            callback.onFailure();
                        }
                    });
                }
            });

    /**
     * This check gates tryToResolve, and subclasses can override it because it is protected.
     */
    protected boolean isLoggedIn() {
        return CloudClient.isLoggedInOrUsingAuthToken();
    }

    public void tryToResolve(final EidBeacon eidBeacon, final BeaconResolveListener listener) {

        // When not logged in, the listener is never called, so callers must not wait on it.
        if (!isLoggedIn()) return;

        cache.get(eidBeacon, new LoadingCache.CacheCallback<EddystoneFrame>() {
            @Override
            public void onSuccess(EddystoneFrame value) {
                // A null frame is dropped without notice; the loader in this class never passes
                // null.
                if (value != null) {
                    listener.onResolved(value);
                }
            }

            @Override
            public void onFailure() {
                // On failure the listener still gets a frame built from the sighting itself, using
                // the single-argument EddystoneEid. A failed lookup therefore looks like an
                // unresolved beacon rather than silence.
                listener.onResolved(
                        new EddystoneFrame(
                                eidBeacon.macAddress,
                                eidBeacon.calibratedTxPower,
                                eidBeacon.rssi,
                                null,
                                null,
                                null,
                                null,
                                null,
                                new EddystoneEid(eidBeacon.eid.hex())));
            }
        });
    }

    /**
     * Listener notified with the resolved Eddystone frame
     */
    public interface BeaconResolveListener {
        void onResolved(final EddystoneFrame frame);
    }

}
