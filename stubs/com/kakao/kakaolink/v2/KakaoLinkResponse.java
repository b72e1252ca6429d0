// Stand-in for the Kakao SDK v1 KakaoLink answer: the template and server-callback arguments it was asked
// to send.
package com.kakao.kakaolink.v2;

import com.kakao.message.template.FeedTemplate;

import java.util.Map;

public class KakaoLinkResponse {
    private final FeedTemplate template;
    private final Map<String, String> serverCallbackArgs;

    public KakaoLinkResponse(FeedTemplate template, Map<String, String> serverCallbackArgs) {
        this.template = template;
        this.serverCallbackArgs = serverCallbackArgs;
    }

    public FeedTemplate getTemplate() {
        return template;
    }

    public Map<String, String> getServerCallbackArgs() {
        return serverCallbackArgs;
    }
}
