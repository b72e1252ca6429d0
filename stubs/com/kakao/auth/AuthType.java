// Stand-in for the Kakao SDK v1 login type given to Session.open; the stand-in login ignores it.
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}
