/*
 * Carries a firmware build's content and two commit hashes; Gson can use the no-argument
 * constructor, while the other sets all three fields.
 */
package com.estimote.sdk.beacon;

import com.google.gson.annotations.SerializedName;

public class FirmwareBuild {

    @SerializedName("content")
    public String content;

    @SerializedName("app_commit_hash")
    public String appCommitHash;

    @SerializedName("boot_commit_hash")
    public String bootCommitHash;

    public FirmwareBuild() {
    }

    public FirmwareBuild(String content, String appCommitHash, String bootCommitHash) {
        this.content = content;
        this.appCommitHash = appCommitHash;
        this.bootCommitHash = bootCommitHash;
    }

}
