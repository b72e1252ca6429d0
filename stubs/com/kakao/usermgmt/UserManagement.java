// Stand-in for the Kakao SDK v1 user requests: each answers at once through the given callback from the
// stand-in Session (its local user), without a Kakao server.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    private static ErrorResult sessionClosed() {
        return new ErrorResult(-401, "session is closed");
    }

    /** Answers with the signed-in user; the nickname and profile image only when their keys are asked for. */
    public void me(List<String> propertyKeys, MeV2ResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onSessionClosed(sessionClosed());
            return;
        }
        callback.onSuccess(new MeV2Response(session.getUserId(),
                propertyKeys.contains("properties.nickname") ? session.getNickname() : null,
                propertyKeys.contains("properties.profile_image") ? session.getProfileImagePath() : null));
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session session = Session.getCurrentSession();
        boolean wasOpened = session.isOpened();
        session.close();
        if (wasOpened) {
            callback.onSuccess(session.getUserId());
        } else {
            callback.onSessionClosed(sessionClosed());
        }
    }

    public void requestUnlink(UnLinkResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onSessionClosed(sessionClosed());
            return;
        }
        session.close();
        callback.onSuccess(session.getUserId());
    }
}
