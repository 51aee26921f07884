// Stand-in for the passport SDK's account manager (com.baidu.sapi2.SapiAccountManager): in-memory account directory, signed-in session, SMS codes and one-key signs.
package com.baidu.sapi2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.android.common.security.MD5Util;
import com.baidu.sapi2.callback.GlobalCallback;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.utils.SapiUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static final List<SapiAccount> ACCOUNTS = new ArrayList<SapiAccount>();
    /** phone -> the last login code sent to it and not yet used */
    private static final Map<String, String> SMS_CODES = new HashMap<String, String>();
    /** one-key sign issued by getOneKeyLoginIsAvailable -> the account of the device's number */
    private static final Map<String, SapiAccount> ONE_KEY_SIGNS = new HashMap<String, SapiAccount>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static GlobalCallback globalCallback;
    private SapiConfiguration configuration;
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setGlobalCallback(GlobalCallback callback) {
        globalCallback = callback;
    }

    /**
     * The one entry point that fills the directory (used by the platform server stand-in and tests).
     * An account with the same user name is replaced.
     */
    public static synchronized void addAccount(String username, String password, String phone, String uid,
            String bduss) {
        for (Iterator<SapiAccount> it = ACCOUNTS.iterator(); it.hasNext(); ) {
            if (it.next().username.equals(username)) {
                it.remove();
            }
        }
        SapiAccount account = new SapiAccount();
        account.username = username;
        account.password = password;
        account.phone = phone;
        account.uid = uid;
        account.bduss = bduss;
        ACCOUNTS.add(account);
    }

    /** The account holding bduss, for the platform server stand-in checking a login; null if none. */
    public static synchronized SapiAccount byBduss(String bduss) {
        for (SapiAccount account : ACCOUNTS) {
            if (account.bduss.equals(bduss)) {
                return account;
            }
        }
        return null;
    }

    /** The platform server stand-in bound phone to the account holding bduss. */
    public static synchronized void setPhone(String bduss, String phone) {
        SapiAccount account = byBduss(bduss);
        if (account != null) {
            account.phone = phone;
        }
    }

    /** A new account for phone: the phone is its user name, it has no password. */
    static synchronized void register(String phone) {
        addAccount(phone, null, phone, String.valueOf(3000000000L + RANDOM.nextInt(1000000000)),
                new BigInteger(128, RANDOM).toString(16));
    }

    /** The phone's SMS inbox: the login code last sent to it and not yet used, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    /** The account whose phone (or, unless phoneOnly, user name) is key; null if none. */
    static synchronized SapiAccount find(String key, boolean phoneOnly) {
        for (SapiAccount account : ACCOUNTS) {
            if (key != null && (key.equals(account.phone) || !phoneOnly && key.equals(account.username))) {
                return account;
            }
        }
        return null;
    }

    static synchronized void sendSmsCode(String phone) {
        SMS_CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** The account of phone if code is the one sent to it; the code is spent on success. */
    static synchronized SapiAccount useSmsCode(String phone, String code) {
        if (code == null || !code.equals(SMS_CODES.get(phone))) {
            return null;
        }
        SMS_CODES.remove(phone);
        return find(phone, true);
    }

    /**
     * The account of an issued sign that the caller has bound to this device: the first 8 characters
     * of the sign, then MD5(rest of the sign + MD5(upper-case client id)). The sign is spent on success.
     */
    static synchronized SapiAccount useOneKeySign(Context context, String machinedSign) {
        String cuidMd5 = MD5Util.toMd5(SapiUtils.getClientId(context).toUpperCase().getBytes(), false);
        for (String sign : ONE_KEY_SIGNS.keySet()) {
            String expected = sign.substring(0, 8) + MD5Util.toMd5((sign.substring(8) + cuidMd5).getBytes(), false);
            if (expected.equals(machinedSign)) {
                return ONE_KEY_SIGNS.remove(sign);
            }
        }
        return null;
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiAccount getSession() {
        return session;
    }

    void login(SapiAccount account) {
        session = account;
        if (globalCallback != null) {
            globalCallback.onLoginStatusChange();
        }
    }

    /**
     * One-key login is offered when the device's own number (TelephonyManager line 1) belongs to an
     * account; the sign issued with it is spent by PassportSDK.loadOneKeyLogin.
     */
    public void getOneKeyLoginIsAvailable(OneKeyLoginCallback callback) {
        if (configuration == null && globalCallback != null) {
            globalCallback.onNeedInitPassSdk();
        }
        String phone = null;
        try {
            phone = ((TelephonyManager) configuration.context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getLine1Number();
        } catch (RuntimeException e) {
            // not initialised, no telephony or no phone permission: no number to log in with
        }
        SapiAccount account = find(phone, true);
        if (account == null) {
            callback.unAvailable(new OneKeyLoginResult(PassportSDK.ERROR_ACCOUNT, "本机号码不可用于一键登录"));
            return;
        }
        OneKeyLoginResult result = new OneKeyLoginResult(0, "");
        result.sign = UUID.randomUUID().toString().replace("-", "");
        result.encryptPhoneNum = phone.length() < 7 ? phone
                : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        synchronized (SapiAccountManager.class) {
            ONE_KEY_SIGNS.put(result.sign, account);
        }
        callback.available(result);
    }
}
