// Stand-in for the Naver Map SDK entry point: keeps the API client the app sets; nothing is authenticated.
package com.naver.maps.map;

import android.content.Context;

public class NaverMapSdk {
    private static final NaverMapSdk instance = new NaverMapSdk();

    private NaverCloudPlatformClient client;

    public static NaverMapSdk getInstance(Context context) {
        return instance;
    }

    public NaverCloudPlatformClient getClient() {
        return client;
    }

    public void setClient(NaverCloudPlatformClient client) {
        this.client = client;
    }

    public static class NaverCloudPlatformClient {
        public final String clientId;

        public NaverCloudPlatformClient(String clientId) {
            this.clientId = clientId;
        }
    }
}
