package com.estimote.sdk.service.nearable;

import static com.estimote.sdk.AdBytes.ad;
import static com.estimote.sdk.AdBytes.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.estimote.sdk.Nearable;
import com.estimote.sdk.SdkSettings;
import com.estimote.sdk.api.CloudCallback;
import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.beacon.BeaconColor;
import com.estimote.sdk.beacon.NearableType;
import com.estimote.sdk.exception.ApiError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import net.talrarel.expresso.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Cloud;

@RunWith(RobolectricTestRunner.class)
public class NearableResolverTest {

    @Test
    public void resolvesTheColourAndTypeTheCloudHolds() {
        Cloud cloud = AppHost.server().cloud;
        SdkSettings.initialize(RuntimeEnvironment.getApplication(), "app", "token");
        JsonObject registered = new JsonObject();
        registered.addProperty("identifier", "2122232425262728");
        registered.addProperty("color", "mint");
        registered.addProperty("type", "fridge");
        cloud.addNearable(registered);

        // a sticker at rest whose accelerometer reads 0 on all axes
        Nearable seen = NearableParser.parse(record(ad(0xFF, 0x5D, 0x01, 1, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28,
                1, 0x81, 0x90, 0x01, 0x00, 0, 0, 0, 0, 0, 0x46)), -60);
        AtomicReference<Nearable> resolved = new AtomicReference<>();
        new NearableResolver().tryToResolve(seen, resolved::set);

        assertTrue(AppHost.pump(() -> resolved.get() != null, 10000));
        assertEquals(BeaconColor.MINT_COCKTAIL, resolved.get().color);
        assertEquals(NearableType.FRIDGE, resolved.get().type);
        // the state the resolver pushed is stored with the sticker
        assertTrue(AppHost.pump(() -> cloud.nearable("2122232425262728").has("broken_motion"), 10000));
        assertTrue(cloud.nearable("2122232425262728").get("broken_motion").getAsBoolean());
    }

    @Test
    public void theCloudsNearableKeepsEveryFieldThroughAParcel() {
        Cloud cloud = AppHost.server().cloud;
        SdkSettings.initialize(RuntimeEnvironment.getApplication(), "app", "token");
        cloud.addNearable(JsonParser.parseString("{\"identifier\": \"3132333435363738\", \"color\": \"mint\", \"type\": \"fridge\","
                + " \"batteryLevel\": \"HIGH\", \"minor\": 7, \"major\": 1000, \"uuid\": \"d0d3fa86-ca76-45ec-9bd9-6af4f3a5c1a0\","
                + " \"settings\": {\"power\": -12, \"firmware\": \"1.3.0\"}}").getAsJsonObject());
        AtomicReference<com.estimote.sdk.beacon.Nearable> fetched = new AtomicReference<>();
        CloudClient.getInstance().fetchNearableDetails("3132333435363738", new CloudCallback<com.estimote.sdk.beacon.Nearable>() {
            @Override public void success(com.estimote.sdk.beacon.Nearable nearable) {
                fetched.set(nearable);
            }

            @Override public void failure(ApiError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        assertTrue(AppHost.pump(() -> fetched.get() != null, 10000));
        assertEquals(Integer.valueOf(7), fetched.get().minor);

        Parcel parcel = Parcel.obtain();
        fetched.get().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        com.estimote.sdk.beacon.Nearable copy = com.estimote.sdk.beacon.Nearable.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(fetched.get().toString(), copy.toString());
        assertEquals(fetched.get(), copy);
    }
}
