/*
 * Checks BroadcastingPower's level table through the cloud JSON adapter and the device byte
 * converter, and checks how values between steps are rounded.
 */
package com.estimote.sdk.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.estimote.sdk.api.adapters.CloudClient;
import com.estimote.sdk.connection.internal.CharacteristicConverters;
import com.google.gson.Gson;

import org.junit.Test;

public class BroadcastingPowerTest {

    @Test
    public void everyStepOfTheLevelTableReadsAndWritesBackUnchanged() {
        Gson cloud = CloudClient.createCommonGsonAdapter();
        for (int dbm : new int[]{-40, -30, -20, -16, -12, -8, -4, 0, 4, 10}) {
            assertEquals(String.valueOf(dbm), cloud.toJson(cloud.fromJson(String.valueOf(dbm), BroadcastingPower.class)));
            // The device byte is the dBm value as a signed byte, so -40 travels as 0xD8.
            BroadcastingPower read = CharacteristicConverters.BROADCASTING_POWER.fromBytes(new byte[]{(byte) dbm});
            assertArrayEquals(new byte[]{(byte) dbm}, CharacteristicConverters.BROADCASTING_POWER.toBytes(null, read));
        }
        // between two steps, the nearer one; a tie goes to the weaker
        assertEquals(BroadcastingPower.LEVEL_0, cloud.fromJson("-35", BroadcastingPower.class));
        // 8 is 4 above step 4 and 2 below 10, so it takes 10; -35 is 5 from both -40 and -30.
        assertEquals(BroadcastingPower.LEVEL_9, cloud.fromJson("8", BroadcastingPower.class));
    }
}
