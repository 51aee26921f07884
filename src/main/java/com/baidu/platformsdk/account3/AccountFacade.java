/*
 * Static entry points for account work, all reading the login state held by the SessionManager
 * singleton. Login, update, real-name and game-info calls wrap a request in a RequestTask and run
 * it through a LoginTask. The LoginTask first makes sure the protocol layer has a session, then
 * starts the request, and is returned so the caller can cancel it. Phone and security calls take
 * the stored account name as their auth token and send their request straight to a new
 * ExecutorPool instance. Session reads, saves and logout run their work on a pooled thread through
 * AsyncCallTask.
 */
package com.baidu.platformsdk.account3;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AccountSnapshot;
import com.baidu.platformsdk.account.BindInfo;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.realname2.RealNameAuthRequest;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.account2.AccessTokenLoginRequest;
import com.baidu.platformsdk.account2.AccountLoginRequest;
import com.baidu.platformsdk.account2.BdussLoginRequest;
import com.baidu.platformsdk.account2.GuestLoginRequest;
import com.baidu.platformsdk.account2.PhoneBindRequest;
import com.baidu.platformsdk.account2.PhoneVerifyRequest;
import com.baidu.platformsdk.account2.SecurityCodeRequest;
import com.baidu.platformsdk.account2.SecurityInfo;
import com.baidu.platformsdk.account2.SecurityInfoRequest;
import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.TokenLoginRequest;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.update.UpdateCheckRequest;

import java.util.concurrent.Callable;

/**
 * <p>提供通行证 SDK 主要功能的接口
 */
public final class AccountFacade {

    /**
     * Mutable static flags. Nothing in this class assigns either one, and only loginMode is read
     * here, through getLoginMode.
     */
    public static int loginMode = 0;
    public static int defaultMode = 2;

    public static int getLoginMode() {
        return loginMode;
    }

    /**
     * Guest login built from the given token. The returned LoginTask's cancel() stops the session
     * bootstrap and forwards to the RequestTask through owner.cancel().
     */
    public static Cancellable login(final Context context,
                                    final Token token,
                                    final ICallback<Object> callback) {
        final GuestLoginRequest request = GuestLoginRequest.create(context, token);
        final RequestTask<Object> first = new RequestTask(context,
                request, callback);
        LoginTask mainTask = new LoginTask(context, first);
        mainTask.start();

        return mainTask;
    }

    /**
     * The initializer is itself the LoginTask's owner, so its start and cleanup hooks run once the
     * protocol session is settled.
     */
    public static <T> Cancellable runInitializer(final Context context,
                                                 final AccountSdkInitializer initializer) {
        LoginTask mainTask = new LoginTask(context, initializer);
        mainTask.start();

        return mainTask;
    }

    /**
     * Same flow as login, but the request is a TokenLoginRequest that carries the account name
     * together with the token.
     */
    public static Cancellable loginWithToken(final Context context,
                                             final String accountName,
                                             final Token token,
                                             final ICallback<Object> callback) {
        final TokenLoginRequest request = TokenLoginRequest.create(context, accountName, token);
        final RequestTask<Object> explicit = new RequestTask(context,
                request, callback);
        LoginTask mainTask = new LoginTask(context, explicit);
        mainTask.start();

        return mainTask;
    }

    /**
     * Same flow again, with a login request built from a bduss, a ptoken and an account name.
     */
    public static Cancellable loginWithBduss(final Context context,
                                             final String bduss, final String ptoken,
                                             final String accountName, final ICallback<Object> callback) {
        final BdussLoginRequest request = BdussLoginRequest.create(context, bduss, ptoken, accountName);
        final RequestTask<Object> task = new RequestTask(context,
                request, callback);
        LoginTask mainTask = new LoginTask(context, task);
        mainTask.start();

        return mainTask;
    }

    /**
     * 账号信息获取
     *
     * @param context  Context 上下文
     * @param callback ICallback 回调
     */
    public static void fetchAccountInfo(final Context context,
                                        final ICallback<PassportInfo> callback) {
        // A null PassportInfo reaches the callback as code Integer.MIN_VALUE with a null
        // description. A non-null one arrives as code 0 with "ok".
        new AsyncCallTask<>(new Callable<PassportInfo>() {
            public PassportInfo call() {
                return SessionManager.InstanceHolder.instance.getPassportInfo(context);
            }
        }, CallbackWrapper.wrap(callback)).execute();
    }

    /**
     * The callback is null, so any outcome, including an exception, is only printed by
     * AsyncCallTask.
     */
    public static void saveSession(final Context context, final UserSession userSession) {
        new AsyncCallTask<>(new Callable<Object>() {
            public Object call() {
                SessionManager.InstanceHolder.instance.verifyLoginUser(context,
                        userSession);
                return null;
            }
        },null).execute();
    }

    /**
     * 判断是否登录
     *
     * @param context Context 上下文
     * @return true 已经登录 false 未登录
     */
    public static boolean isLoggedIn(Context context) {
        // Only null is checked, so a guest session also counts as logged in. The context argument
        // is not used.
        return SessionManager.InstanceHolder.instance.getLoginUser() != null;
    }

    /**
     * The account name doubles as the auth token. When it is empty, the method returns false at
     * once and the callback is never called. A true result only means the request was queued.
     */
    public static boolean sendPhoneVerify(final Context context,
                                          final String phoneNum, final ICallback<Void> callback) {

        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final PhoneVerifyRequest request = PhoneVerifyRequest
                .createBasic(context, authToken, phoneNum);
        // A fresh ExecutorPool instance is made per call, and the reply goes through the wrapped
        // callback.
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * Same guard as sendPhoneVerify, then the bind request carries the phone number and its
     * verification code.
     */
    public static boolean bindPhone(final Context context,
                                    final String phoneNum, final String verificationCode,
                                    final ICallback<Void> callback) {
        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final PhoneBindRequest request = PhoneBindRequest.create(context, authToken, phoneNum, verificationCode);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * Variant that sends an access token, a verify code and a new phone number along with the
     * current one.
     */
    public static boolean bindPhoneWithVerify(final Context context,
                                              final String phoneNum, final String accessToken,
                                              final String verifyCode, final String newPhone,
                                              final ICallback<Void> callback) {
        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final PhoneBindRequest request =
                PhoneBindRequest.createWithVerifyPhone(context, authToken, phoneNum, accessToken, verifyCode, newPhone);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * Returns null both when nobody is logged in and for guest sessions, so only a full account
     * yields a BindInfo.
     */
    public static BindInfo getCurrentAccount() {
        final UserSession userSession = SessionManager.InstanceHolder.instance.getLoginUser();
        if (userSession == null || userSession.isGuest) {
            return null;
        }
        return BindInfo.from(userSession);
    }

    /**
     * Returns false without calling back when there is no account name. Otherwise the SecurityInfo
     * comes through the callback.
     */
    public static boolean querySecurityInfo(final Context context, final ICallback<SecurityInfo> callback) {
        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final SecurityInfoRequest request =
                SecurityInfoRequest.create(context, authToken);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * Same guard, then the given code is sent for checking under the current account name.
     */
    public static boolean verifySecurityCode(final Context context, final String code, final ICallback<Void> callback) {
        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final SecurityCodeRequest request =
                SecurityCodeRequest.create(context, authToken, code);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * The secured variant of phone verification, carrying the verification code. The empty-name
     * rule is the same as in sendPhoneVerify.
     */
    public static boolean verifyPhoneSecured(final Context context,
                                             final String phoneNum, final String verificationCode,
                                             final ICallback<Void> callback) {

        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final PhoneVerifyRequest request = PhoneVerifyRequest
                .createSecured(context, authToken, phoneNum, verificationCode);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * Bind variant that needs both the SMS verification code and a security code.
     */
    public static boolean bindPhoneWithSecurityCode(final Context context,
                                              final String phoneNum, final String verificationCode,
                                              final String securityCode, final ICallback<Void> callback) {
        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final PhoneBindRequest request =
                PhoneBindRequest.createWithSecurityCode(context, authToken, phoneNum, verificationCode, securityCode);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));

        return true;
    }

    /**
     * Same null rule as getCurrentAccount, but builds an AccountSnapshot instead.
     */
    public static AccountSnapshot getCurrentSession() {
        final UserSession userSession = SessionManager.InstanceHolder.instance.getLoginUser();
        if (userSession == null || userSession.isGuest) {
            return null;
        }
        return AccountSnapshot.fromAccountRecord(userSession);
    }

    /**
     * Goes through LoginTask like a login, so the update check waits for the session bootstrap to
     * finish.
     */
    public static Cancellable checkUpdate(Context context, ICallback<GameUpdateModel> callback) {
        UpdateCheckRequest updateApi = UpdateCheckRequest.create(
                context);
        final RequestTask<GameUpdateModel> first = new RequestTask<>(
                context, updateApi, callback);
        LoginTask mainTask = new LoginTask(context, first);
        mainTask.start();

        return mainTask;
    }

    /**
     * Same as verifyPhoneSecured, except that the request is built with createSecuredAlt.
     */
    public static boolean verifyPhoneSecuredAlt(final Context context,
                                                final String phoneNum, final String verificationCode,
                                                final ICallback<Void> callback) {

        final String authToken = SessionManager.InstanceHolder.instance
                .getAccountName();
        if (TextUtils.isEmpty(authToken)) {
            return false;
        }

        final PhoneVerifyRequest request = PhoneVerifyRequest
                .createSecuredAlt(context, authToken, phoneNum, verificationCode);
        ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(callback));
        return true;
    }

    /**
     * The stored account name is passed as the access token. The method returns a boolean, not the
     * LoginTask, so the caller has no handle to cancel it.
     */
    public static boolean loginWithAccessToken(final Context context,
                                             final String bduss, final String ptoken,
                                             final String accountName, final ICallback<Object> callback) {
        final String accessToken = SessionManager.InstanceHolder.instance.getAccountName();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        final AccessTokenLoginRequest request = AccessTokenLoginRequest.create(context, accessToken, bduss, ptoken, accountName);
        final RequestTask<Object> task = new RequestTask(context,
                request, callback);
        new LoginTask(context, task).start();

        return true;
    }

    /**
     * Real-name check of a name and an ID-card number, run after the session bootstrap like the
     * login calls.
     */
    public static Cancellable realNameAuth(final Context context,
                                       final String name, final String idCard,
                                       final ICallback<RealNameInfo> callback) {
        final RealNameAuthRequest request = RealNameAuthRequest.create(context, name, idCard);
        final RequestTask<RealNameInfo> task = new RequestTask(context,
                request, callback);
        LoginTask mainTask = new LoginTask(context, task);
        mainTask.start();

        return mainTask;
    }

    /**
     * A false Boolean is non-null, so it still reaches the callback with code 0 and "ok". Only an
     * exception gives Integer.MIN_VALUE.
     */
    public static void checkPassport(final Context context, final ICallback<Boolean> callback) {
        new AsyncCallTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True when a logged-in user was sent for re-login (and logged out here).
                return SessionManager.InstanceHolder.instance.reloginUser(context);
            }
        }, CallbackWrapper.wrap(callback)).execute();
    }

    /**
     * Returns the session's hasPhoneNum flag, so a logged-in user without a phone number gives
     * false.
     */
    public static boolean hasSession() {
        final UserSession userSession = SessionManager.InstanceHolder.instance.getLoginUser();
        if (userSession == null) {
            return false;
        }
        return userSession.hasPhoneNum;
    }
    /**
     * 注销登录用户
     *
     * @param context Context 上下文
     */
    public static void logout(final Context context, final ICallback<Void> callback) {
        // The Callable always returns null, so the callback always gets code Integer.MIN_VALUE and
        // a null description, even after a normal logout.
        new AsyncCallTask<Void>(new Callable<Void>() {
            public Void call() {
                final UserSession userSession = SessionManager.InstanceHolder.instance.getLoginUser();
                if (userSession != null) {
                    // Logout clears the stored auto-login sign and saves the session, instead of
                    // deleting it.
                    userSession.credential.sign = "";
                    SessionManager.InstanceHolder.instance.verifyLoginUser(context, userSession);
                }
                return null;
            }
        }, CallbackWrapper.wrap(callback)).execute();
    }

    /**
     * Runs an AccountLoginRequest built from the context alone through the usual LoginTask flow.
     */
    public static Cancellable queryGameInfo(final Context context, final ICallback<Object> callback) {
        final AccountLoginRequest request = AccountLoginRequest.create(context);
        final RequestTask<Object> task = new RequestTask(context,
                request, callback);
        LoginTask mainTask = new LoginTask(context, task);
        mainTask.start();

        return mainTask;
    }
}
