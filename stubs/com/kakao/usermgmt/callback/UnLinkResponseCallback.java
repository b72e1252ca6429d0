// Stand-in for the Kakao SDK v1 callback of UserManagement.requestUnlink: the unlinked user id, or a
// closed session.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class UnLinkResponseCallback extends ResponseCallback<Long> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();
}
