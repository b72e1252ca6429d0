// Stand-in for the Kakao SDK v1 user profile that UserManagement.me answers with.
package com.kakao.usermgmt.response;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;

    public MeV2Response(long id, String nickname, String profileImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }
}
