/*
 * Holder gives one AccountManager per process. getCurrentUser converts SessionManager's login
 * session into a BDPlatformUser on every call, so this class keeps no user of its own.
 */
package com.baidu.platformsdk;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;

/**
 * The account as the game sees it: the logged-in session turned into a BDPlatformUser.
 */
public final class AccountManager {

    public static final class Holder {
        public static final AccountManager instance = new AccountManager();
    }

    private AccountManager() {
    }

    /** Null when nobody is logged in. */
    public BDPlatformUser getCurrentUser() {
        UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
        return session == null ? null : session.toBDPlatformUser();
    }
}
