// Stand-in for the Kakao SDK v1 message-template link: holds the URLs and execution parameters it is given.
package com.kakao.message.template;

public class LinkObject {
    private String webUrl;
    private String mobileWebUrl;
    private String androidExecutionParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMobileWebUrl() {
        return mobileWebUrl;
    }

    public String getAndroidExecutionParams() {
        return androidExecutionParams;
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        public Builder setWebUrl(String webUrl) {
            link.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            link.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            link.androidExecutionParams = androidExecutionParams;
            return this;
        }

        public LinkObject build() {
            return link;
        }
    }
}
