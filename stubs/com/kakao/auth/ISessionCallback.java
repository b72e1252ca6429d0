// Stand-in for the Kakao SDK v1 session callback: told by Session.open whether the login opened the session.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
