// Stand-in for the game platform's server: its in-memory data (games, sessions, accounts, tokens, phone codes,
// config and error table). Handlers run under this object's lock; a test's calls take the same lock.
package com.baidu.platformsdk.server;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PlatformState {
    /** A refusal the client shows by its text. */
    public static final int FAILED = 1;
    /** Auto-login sign or BDUSS not valid (the client clears the stored sign). */
    public static final int CREDENTIAL_INVALID = 36005;
    /** Unknown access token (the client drops its token). */
    public static final int TOKEN_INVALID = 40100;
    /** Guest upgrade: the account already has a game account. */
    public static final int BIND_ACCOUNT_USED = 80011;
    /** Guest upgrade: the guest is already upgraded. */
    public static final int BIND_GUEST_DONE = 80012;

    public static final class Session {
        public final String id;
        final byte[] key;
        /** The last login made in this session. */
        public String accessToken;

        Session(String id, byte[] key) {
            this.id = id;
            this.key = key;
        }
    }

    public static final class Account {
        public String accountId;
        /** "Uid": the passport uid, or the guest's id. */
        public String uid;
        /** "UserName", also sent as "DisplayName". */
        public String userName;
        public String phone;
        public String sign;
        public boolean guest;
        /** Passport side (named accounts): uid and BDUSS; played: it has logged in to the game. */
        public String passportUid;
        public String bduss;
        public boolean played;
        /** The code last sent for a security check (bind-phone change). */
        public String securityCode;
        /** "IsRealNameAuth": 0 not verified. */
        public int realName;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private int nextId = 100001;

    final Map<Long, String> games = new HashMap<Long, String>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, Account> tokens = new HashMap<String, Account>();
    /** phone -> the code last sent to it */
    final Map<String, String> phoneCodes = new HashMap<String, String>();
    /** The ids of the performance tags received. */
    public final List<Integer> tags = new ArrayList<Integer>();

    /** Basic config (act 3), "sdk_guest_config" (act 0) and the error table (act 4), with their versions. */
    public final JSONObject basicConfig = new JSONObject();
    public final JSONObject guestConfig = new JSONObject();
    public final JSONObject errorTable = new JSONObject();
    public String basicConfigVersion = "1";
    public String errorTableVersion = "1";
    /** The pay server's data (PayState). */
    public final PayState pay = new PayState(this);

    PlatformState() {
        try {
            basicConfig.put("AnnounceTimeInterval", "30");
            guestConfig.put("show_login_default", "1").put("support_guest", "1").put("login_list", "1,2,3")
                    .put("regist_default", "1").put("upgrade_default", "0").put("allow_guest_pay", "1")
                    .put("dont_need_notify_cp", "0").put("gray_mode", "0")
                    .put("realname_auth_open", "0").put("realname_auth_enforce", "0");
            errorTable.put("2", "会话已失效，请重新登录").put("18", "登录状态已失效，请重新登录")
                    .put("Default", "服务器繁忙，请稍后再试");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addGame(long appId, String appKey) {
        games.put(appId, appKey);
    }

    /** A named account, also registered with the passport stand-in (same user name, password, phone, uid, BDUSS). */
    public synchronized Account addAccount(String userName, String password, String phone) {
        Account account = newAccount(String.valueOf(nextId + 5000000), false);
        account.passportUid = account.uid;
        account.userName = userName;
        account.phone = phone;
        account.bduss = randomHex(32);
        SapiAccountManager.addAccount(userName, password, phone, account.passportUid, account.bduss);
        return account;
    }

    public synchronized Account account(String accountId) {
        return accounts.get(accountId);
    }

    /** The account logged in with token; null if the token is unknown or ended. */
    public synchronized Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The phone's inbox: the code last sent to it, or null. */
    public synchronized String lastSmsCode(String phone) {
        return phoneCodes.get(phone);
    }

    Account newAccount(String uid, boolean guest) {
        Account account = new Account();
        account.accountId = String.valueOf(nextId++);
        account.uid = uid;
        account.guest = guest;
        account.sign = randomHex(32);
        if (guest) {
            account.userName = "guest" + account.accountId;
        }
        accounts.put(account.accountId, account);
        return account;
    }

    /** The named account of bduss; a passport account new to the platform (registered by phone) gets one. */
    Account byBduss(String bduss) {
        for (Account account : accounts.values()) {
            if (account.bduss != null && account.bduss.equals(bduss)) {
                return account;
            }
        }
        SapiAccount passport = SapiAccountManager.byBduss(bduss);
        if (passport == null) {
            return null;
        }
        Account account = newAccount(passport.uid, false);
        account.passportUid = passport.uid;
        account.userName = passport.username;
        account.bduss = bduss;
        return account;
    }

    /** A new access token for account, remembered as the session's login. */
    String login(Account account, Session session) {
        String token = randomHex(32);
        tokens.put(token, account);
        if (session != null) {
            session.accessToken = token;
        }
        return token;
    }

    String sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        phoneCodes.put(phone, code);
        return code;
    }

    static String randomHex(int length) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < length) {
            hex.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return hex.toString();
    }
}
