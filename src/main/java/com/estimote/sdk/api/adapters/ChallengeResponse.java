/*
 * Gson-mapped pair of the beacon's challenge response and the cloud's challenge, under the keys
 * "beacon_challenge_response" and "cloud_challenge".
 */
package com.estimote.sdk.api.adapters;

import com.google.gson.annotations.SerializedName;

public class ChallengeResponse {

    @SerializedName("beacon_challenge_response") public final String challengeResponse;
    @SerializedName("cloud_challenge") public final String cloudChallenge;

    public ChallengeResponse(String challengeResponse, String cloudChallenge) {
        this.challengeResponse = challengeResponse;
        this.cloudChallenge = cloudChallenge;
    }

    @Override
    public String toString() {
        return "ChallengeResponse{" +
            "challengeResponse='" + challengeResponse + '\'' +
            ", cloudChallenge='" + cloudChallenge + '\'' +
            '}';
    }
}
