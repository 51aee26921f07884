/*
 * Process-wide holder of the logged-in UserSession and its listeners. setLoginUser replaces the
 * session and broadcasts whether it was a plain login, a guest upgrade or a switch to a Baidu
 * account; logout, reloginUser and clearAll drop it. Login records go through passportStore, and
 * the login flag and last login type are saved on the device. Login and logout broadcasts share
 * one action, with result_code 0 or -1003, and are limited to this app's package. Methods here
 * that touch loginUser hold this instance's lock, directly or through their caller.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SessionInvalidListener;
import com.baidu.platformsdk.SessionLoginListener;
import com.baidu.platformsdk.account2.AccessTokenRequest;
import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.account3.LoginTask;
import com.baidu.platformsdk.account3.RequestTask;
import com.baidu.platformsdk.protocol.HeartbeatManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public final class SessionManager {
    public UserSession loginUser;

    private SessionLoginListener loginListener;
    /**
     * Held weakly, so a listener that nothing else references can be collected and is then skipped
     * by notifyLoginStateInvalid.
     */
    private WeakReference<SessionInvalidListener> invalidListener;

    public ICallback<Long> expiryCallback;
    public ICallback<Void> logoutCallback;

    private int platformMode = AccountFacade.defaultMode;
    private long sessionTimeout = 5400L;

    public RecordCache passportStore = new RecordCache();

    private SessionManager() {}

    /**
     * InstanceHolder builds the instance in its static initializer, so it is created once, when
     * the holder class is first used.
     */
    public static SessionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Called from BDGameSDK.init: makes this manager the protocol's platform channel (login user,
     * keep-alive and record store), so a login can be stored from the first request on.
     */
    public void init(Context context) {
        ProtocolContext.getInstance().getPlatformType();
    }

    public static void setLoginFlag(Context context, boolean flag) {
        DeviceUtils.saveFlag(context, Boolean.valueOf(flag));
    }

    public static void sendLoginBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", 0);
        intent.putExtra("result_desc", context.getString(ResIdUtils.getResId(context, "bdp_passport_login", "string")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts logout only when a user was set, so repeated calls send a single broadcast.
     */
    private void logoutIfLoggedIn(Context context) {
        if (loginUser != null) {
            loginUser = null;
            sendLogoutBroadcast(context);
        }
    }

    private static void sendLogoutBroadcast(Context context) {
        Log.i("GameService", "brocastLogout :");
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", -1003);
        intent.putExtra("result_desc", context.getString(ResIdUtils.getResId(context, "bdp_passport_logut", "string")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public PassportInfo loadPassport(Context context, Token token) {
        return passportStore.findRecord(context, token);
    }

    /**
     * Copies platformMode into the store before dropping the user; call refreshSessionState first
     * if the store should get the current login mode.
     */
    public void resetSession() {
        passportStore.channelType = platformMode;
        clearLoginUser();
    }

    public synchronized void notifyError(int code, String desc) {
        if (loginListener != null) {
            loginListener.onError(code, desc);
        }
    }

    /**
     * The callback runs later on the main thread through a Handler, not on the caller's thread,
     * and receives remain as its data.
     */
    public synchronized void notifyExpiry(final long remain) {
        if (expiryCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    expiryCallback.onCallback(0, "", remain);
                }
            });
        }
    }

    /**
     * Reaches the listener only when a user is logged in and the weakly held listener is still
     * alive; otherwise it only logs.
     */
    public synchronized void notifyLoginStateInvalid(Context context) {
        Log.i("GameService", "notifyLoginStateInvalid"+ "  loginUser : " +(this.loginUser == null));
        if (this.loginUser != null) {

            Log.i("GameService",
                    "LoginStateInvalid InvalidListener "+ " : " +(this.invalidListener == null));
            if (this.invalidListener != null) {

                SessionInvalidListener listener = this.invalidListener.get();

                Log.i("GameService",
                        "LoginStateInvalid listener "+ " : " +(listener == null));
                if (listener != null) {
                    listener.onInvalid(context);
                }
            }
        }
    }

    public void updateAccount(Context context, Token token, long time) {
        passportStore.saveRecordTime(context, token, time);
    }

    /**
     * A missing current user, or one with an empty accessToken, is replaced with no broadcast.
     * Otherwise the new user replaces it and one broadcast goes out. It is guest2fullmember when
     * userType matches, the old user is a guest, the credentials match and the new user is not a
     * guest. It is convert2baiduaccount when userType matches and the credential type goes from
     * non-zero to 0. Every other case, including a different or null userType, gets a plain login
     * broadcast.
     */
    public synchronized void setLoginUser(Context context, UserSession user) {
        if (loginUser == null || (loginUser != null && TextUtils.isEmpty(loginUser.accessToken))) {
            loginUser = user;
        } else {
            boolean send_t_o_b = false;
            boolean send_g_o_m = false;
            if (loginUser == null || loginUser.userType == null || !loginUser.userType.equals(user.userType)) {
                send_t_o_b = false;
                send_g_o_m = false;
            } else {
                if (loginUser.isGuest && user != null && loginUser.credential.isSameAccount(user.credential) && user.isNotGuest()) {
                    send_g_o_m = true;
                    send_t_o_b = false;
                } else {
                    if (loginUser.credential.type != 0 && user.credential.type == 0) {
                        send_t_o_b = true;
                        send_g_o_m = false;
                    } else {
                        send_t_o_b = false;
                        send_g_o_m = false;
                    }
                }
            }

            loginUser = user;
            sessionTimeout = 3600L;

            if (send_g_o_m) { // 访客升级
                Intent intent = new Intent();
                intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } else if (send_t_o_b) { // 百度帐号同步
                Intent intent = new Intent();
                intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } else {
                sendLoginBroadcast(context);
            }

            if (loginUser.credential.type == 0 && loginUser.isNotGuest()) {
                if (!TextUtils.isEmpty(loginUser.baiduBduss)) {
                }
            }
        }
    }

    /**
     * Passing null clears the listener; any other value is wrapped in a new WeakReference.
     */
    public synchronized void setInvalidListener(SessionInvalidListener invalidListener) {
        if (invalidListener == null) {
            this.invalidListener = null;
        } else {
            this.invalidListener = new WeakReference<>(invalidListener);
        }
    }

    /**
     * null is ignored, so once set the listener cannot be cleared through this method.
     */
    public synchronized void setLoginListener(SessionLoginListener loginListener) {
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
    }

    public int refreshSessionState() {
        platformMode = AccountFacade.getLoginMode();
        return platformMode;
    }

    public synchronized void logout(Context context) {
        logoutIfLoggedIn(context);
    }

    /**
     * Saves the record through verifyLoginUser and stores its boolean result as the login flag. It
     * then writes the credential type under "llat" in "bdp_pref", and commit writes it
     * synchronously.
     */
    public void saveLoginUser(Context context, UserSession user) {
        setLoginFlag(context, verifyLoginUser(context, user));

        int loginType = user.credential.type;
        SharedPreferences pref = context.getSharedPreferences("bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("llat", loginType);
        editor.commit();

    }

    /**
     * The record is stamped with the server time, not the device clock.
     */
    public boolean verifyLoginUser(Context context, UserSession user) {
        return passportStore.saveRecord(context, user, ServerTime.getServerTime());
    }

    public synchronized boolean isLoggedIn() {
        return loginUser != null;
    }

    public synchronized UserSession getLoginUser() {
        return loginUser;
    }

    /**
     * Unlike logout, this drops the user without any broadcast, after cancelling the heartbeat and
     * clearing the protocol session.
     */
    public synchronized void clearAll(Context context) {
        HeartbeatManager.cancelHeartbeat(context);
        ProtocolContext.getInstance().setSession(null);

        if (loginUser != null) {
            loginUser = null;
        }
    }

    /**
     * Returns the session's accessToken, not a display name.
     */
    public synchronized String getAccountName() {
        return loginUser == null ? null : loginUser.accessToken;
    }

    /**
     * The request is built from the current accessToken before logoutIfLoggedIn clears loginUser,
     * since the token is gone afterwards. With nobody logged in it returns false and sends no
     * request, but the login flag is cleared in either case.
     */
    public synchronized boolean reloginUser(Context context) {
        setLoginFlag(context, false);

        if (loginUser != null) {
            AccessTokenRequest accessTokenRequest = AccessTokenRequest.create(
                    context, loginUser.accessToken);

            RequestTask requestTask = new RequestTask(
                    context, accessTokenRequest, null);
            LoginTask loginTask = new LoginTask(context, requestTask);
            loginTask.start();
            logoutIfLoggedIn(context);
            return true;
        } else {
            return false;
        }
    }

    public PassportInfo getPassportInfo(Context context) {
        return passportStore.getBestRecord(context);
    }

    public synchronized String getSessionToken() {
        return loginUser == null ? null : loginUser.uedaCode;
    }

    public synchronized void clearSessionToken() {
        if (this.loginUser != null) {
            loginUser.uedaCode = null;
        }
    }

    /**
     * Returns whether a user was removed; no broadcast is sent.
     */
    public synchronized boolean clearLoginUser() {
        if (loginUser == null) {
            return false;
        } else {
            loginUser = null;
            return true;
        }
    }

    public static final class InstanceHolder {
        public static SessionManager instance = new SessionManager();
    }
}
