/*
 * Fills in the color and type of a scanned Nearable from the cloud, with lookups going through a
 * LoadingCache keyed per Nearable. Each load requests nearable details and, in the same call,
 * pushes the nearable's broken temperature and motion flags to the cloud via syncNearable.
 * tryToResolve writes the result into the passed nearable and calls the listener on both success
 * and failure, using UNKNOWN color and type when no details came back.
 */
package com.estimote.sdk.service.nearable;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.Nearable;
import com.estimote.sdk.cloud.Callback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.BeaconColor;
import com.estimote.sdk.beacon.NearableType;
import com.estimote.sdk.exception.ApiError;
import com.estimote.sdk.util.cache.LoadingCache;

public class NearableResolver {

    private final LoadingCache<Nearable, com.estimote.sdk.beacon.Nearable> cache =
            new LoadingCache<>(new LoadingCache.CacheLoader<Nearable, com.estimote.sdk.beacon.Nearable>() {
                @Override
                public void load(final Nearable nearable, final LoadingCache.CacheCallback<com.estimote.sdk.beacon.Nearable> callback) {

                    // fetch nearable details
                    CloudClient.getInstance().fetchNearableDetails(nearable.identifier, new Callback<com.estimote.sdk.beacon.Nearable>() {
                        @Override
                        public void success(com.estimote.sdk.beacon.Nearable parsedResponse) {
                            callback.onSuccess(parsedResponse);
                        }

                        @Override
                        public void failure(ApiError apiError) {
                            // An API error is reported as a success with null, so tryToResolve
                            // handles it in its null branch rather than in onFailure.
                            callback.onSuccess(null);
                        }
                    });

                    // push nearable state
                    pushNearableState(nearable);


                }
            });

    private void pushNearableState(final Nearable nearable) {
        // Only the identifier and the two broken flags are set, and each flag is set only when
        // NearableParser reports that fault.
        com.estimote.sdk.beacon.Nearable nearableToPush = new com.estimote.sdk.beacon.Nearable();
        nearableToPush.identifier = nearable.identifier;

        if (NearableParser.isTemperatureBroken(nearable)) {
            nearableToPush.brokenTemperature = true;
        }

        if (NearableParser.isMotionBroken(nearable)) {
            nearableToPush.brokenMotion = true;
        }

        CloudClient.getInstance().syncNearable(DeviceId.fromString(nearable.identifier),  nearableToPush,
                new Callback<com.estimote.sdk.beacon.Nearable>() {
                    @Override
                    public void success(com.estimote.sdk.beacon.Nearable parsedResponse) {}

                    @Override
                    public void failure(ApiError apiError) {}
                }
        );
    }

    public void tryToResolve(final Nearable nearable, final NearableResolveListener listener) {
        cache.get(nearable, new LoadingCache.CacheCallback<com.estimote.sdk.beacon.Nearable>() {
            @Override
            public void onSuccess(com.estimote.sdk.beacon.Nearable value) {
                if (value != null) {
                    // The listener receives the same Nearable instance that was passed in, now
                    // carrying the resolved color and type.
                    nearable.color = value.color;
                    nearable.type = value.type;
                    listener.onResolved(nearable);
                } else {
                    nearable.color = BeaconColor.UNKNOWN;
                    nearable.type = NearableType.UNKNOWN;
                    listener.onResolved(nearable);
                }
            }

            @Override
            public void onFailure() {
                // onFailure and a null value end the same way, with UNKNOWN color and type.
                nearable.color = BeaconColor.UNKNOWN;
                nearable.type = NearableType.UNKNOWN;
                listener.onResolved(nearable);
            }
        });


    }

    /**
     * Simple nearable resolving listener
     */
    public interface NearableResolveListener {

        void onResolved(Nearable resolvedData);
    }
}
