// Stand-in for the Kakao SDK v1 KakaoLink sharing service: nothing is sent; the callback is told at once
// which template (and server-callback arguments) it was asked to send.
package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

import java.util.Map;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                            ResponseCallback<KakaoLinkResponse> callback) {
        callback.onSuccess(new KakaoLinkResponse(template, serverCallbackArgs));
    }
}
