/*
 * Gson-mapped body carrying a beacon's challenge response, a new challenge response and an
 * encrypted new key, each under a snake_case JSON key.
 */
package com.estimote.sdk.api.adapters;

import com.google.gson.annotations.SerializedName;

public class BeaconAuthorization {

    @SerializedName("beacon_challenge_response") public final String challengeResponse;
    @SerializedName("new_beacon_challenge_response") public final String newChallengeResponse;
    @SerializedName("new_key_encrypted") public final String newKeyEncrypted;

    public BeaconAuthorization(String challengeResponse, String newChallengeResponse,
                               String newKeyEncrypted) {
        this.challengeResponse = challengeResponse;
        this.newChallengeResponse = newChallengeResponse;
        this.newKeyEncrypted = newKeyEncrypted;
    }

    /**
     * Returns all three fields for logging, with newChallengeResponse printed under the label
     * cloudChallenge.
     */
    @Override
    public String toString() {
        return "BeaconAuthorization{" +
            "challengeResponse='" + challengeResponse + '\'' +
            ", cloudChallenge='" + newChallengeResponse + '\'' +
            ", newKeyEncrypted='" + newKeyEncrypted + '\'' +
            '}';
    }
}
