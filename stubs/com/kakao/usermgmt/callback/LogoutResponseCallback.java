// Stand-in for the Kakao SDK v1 callback of UserManagement.requestLogout: every outcome ends the logout,
// so each one reports onCompleteLogout.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class LogoutResponseCallback extends ResponseCallback<Long> {
    public abstract void onCompleteLogout();

    public void onSessionClosed(ErrorResult errorResult) {
        onCompleteLogout();
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        onCompleteLogout();
    }

    @Override
    public void onSuccess(Long userId) {
        onCompleteLogout();
    }
}
