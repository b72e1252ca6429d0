// Stand-in for the Kakao SDK v1 login session (com.kakao.auth.Session); no Kakao server is reached.
// The session is closed until the app's login flow opens it. Opening signs in one local user, set by a
// run or test with setLocalUser(...) or the system properties kakao.user.id, kakao.user.nickname and
// kakao.user.profileImage. Without such a user every open fails.
package com.kakao.auth;

import android.app.Activity;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session current = new Session();

    private static boolean userSet;
    private static Long userId;
    private static String nickname;
    private static String profileImagePath;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private boolean opened;
    // Set by logout or unlink: the kept login is gone, so only open() can sign in again.
    private boolean loggedOut;

    public static Session getCurrentSession() {
        return current;
    }

    /** Gives the local user (id null: none) and starts from a closed session whose login is kept. */
    public static void setLocalUser(Long id, String userNickname, String userProfileImagePath) {
        userSet = true;
        userId = id;
        nickname = userNickname;
        profileImagePath = userProfileImagePath;
        current.opened = false;
        current.loggedOut = false;
    }

    public Long getUserId() {
        return userSet ? userId : Long.getLong("kakao.user.id");
    }

    public String getNickname() {
        return userSet ? nickname : System.getProperty("kakao.user.nickname");
    }

    public String getProfileImagePath() {
        return userSet ? profileImagePath : System.getProperty("kakao.user.profileImage");
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** The login itself: signs in the local user at once and reports to the added callbacks. */
    public void open(AuthType authType, Activity activity) {
        opened = getUserId() != null;
        if (opened) {
            loggedOut = false;
        }
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (opened) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("no local Kakao user is set"));
            }
        }
    }

    /** Reopens a kept login (a local user is set and was not logged out) without asking anyone. */
    public boolean checkAndImplicitOpen() {
        if (!opened && !loggedOut && getUserId() != null) {
            opened = true;
        }
        return opened;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Closes the session and drops the kept login. */
    public void close() {
        opened = false;
        loggedOut = true;
    }
}
