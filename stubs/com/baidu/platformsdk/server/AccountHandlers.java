// Stand-in for the game platform's server: the account actions (logins, guest upgrade, token end, phone
// binding with its codes, real-name state).
package com.baidu.platformsdk.server;

import com.baidu.platformsdk.server.PlatformState.Account;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;

final class AccountHandlers {

    static void register(final PlatformServer server) {
        final PlatformState state = server.state;
        // guest session step: "sdk_guest_config", and for a local guest's first login {"": id, userName} its account
        server.register(0, request -> {
            JSONObject reply = PlatformServer.result(0, "ok").put("sdk_guest_config", state.guestConfig);
            String guestId = request.body.optString("");
            if (!"true".equals(request.body.optString("isGuestFirstLogin")) || guestId.isEmpty()) {
                return reply;
            }
            Account guest = null;
            for (Account account : state.accounts.values()) {
                if (account.guest && guestId.equals(account.uid)) {
                    guest = account;
                }
            }
            if (guest == null) {
                guest = state.newAccount(guestId, true);
                String name = request.body.optString("userName");
                if (!name.isEmpty()) {
                    guest.userName = name;
                }
            }
            return reply.put("guest_login_result", login(state, guest, request));
        });
        // guest login: a new guest
        server.register(61, request -> login(state, state.newAccount(PlatformState.randomHex(32), true), request));
        // passport login {BDUSS, UserName, Uid}
        server.register(2, request -> {
            Account account = byPassport(state, request.body);
            if (account == null) {
                return PlatformServer.result(PlatformState.CREDENTIAL_INVALID, "百度帐号登录已失效，请重新登录");
            }
            account.played = true;
            return login(state, account, request);
        });
        // auto-login {AccountIDType, AccountIDValue, AutoLoginSign | guestAutoLoginSign}
        PlatformServer.Handler signLogin = request -> {
            Account account = state.accounts.get(request.body.optString("AccountIDValue"));
            String sign = request.body.optString(request.actionType == 46 ? "AutoLoginSign" : "guestAutoLoginSign");
            if (account == null || !account.sign.equals(sign)) {
                return PlatformServer.result(PlatformState.CREDENTIAL_INVALID, "自动登录已失效，请重新登录");
            }
            return login(state, account, request);
        };
        server.register(46, signLogin);
        server.register(62, signLogin);
        // guest upgrade {AccessToken (the guest's), BDUSS, Uid, UserName}: the guest keeps its ids, takes the account
        server.register(68, server.signedIn((request, guest) -> {
            Account named = byPassport(state, request.body);
            if (named == null) {
                return PlatformServer.result(PlatformState.CREDENTIAL_INVALID, "百度帐号登录已失效，请重新登录");
            } else if (!guest.guest) {
                return PlatformServer.result(PlatformState.BIND_GUEST_DONE, "该游客帐号已升级");
            } else if (named.played) {
                return PlatformServer.result(PlatformState.BIND_ACCOUNT_USED, "该百度帐号已有游戏帐号，无法绑定");
            }
            state.accounts.remove(named.accountId);
            guest.guest = false;
            guest.played = true;
            guest.userName = named.userName;
            guest.bduss = named.bduss;
            guest.passportUid = named.passportUid;
            guest.phone = guest.phone == null ? named.phone : guest.phone;
            guest.realName = Math.max(guest.realName, named.realName);
            return login(state, guest, request);
        }));
        // end of a token {AccessToken}
        server.register(9, request -> {
            if (state.tokens.remove(request.body.optString("AccessToken")) == null) {
                return PlatformServer.tokenInvalid();
            }
            return PlatformServer.result(0, "ok");
        });
        // security check of a bound phone {AccessToken}: a code sent to it, "SecurityInfo" the masked phone
        server.register(18, server.signedIn((request, account) -> {
            if (account.phone == null) {
                return PlatformServer.result(PlatformState.FAILED, "帐号未绑定手机");
            }
            account.securityCode = state.sendCode(account.phone);
            String phone = account.phone;
            String masked = phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            return PlatformServer.result(0, "ok").put("SecurityInfo", masked);
        }));
        // {AccessToken, SecurityCode}
        server.register(19, server.signedIn((request, account) ->
                securityChecked(account, "1", request.body) ? PlatformServer.result(0, "ok") : wrongCode()));
        // code to a new phone {AccessToken, PhoneNo, SecurityType "0" | "1" | "2", SecurityCode}
        server.register(10, server.signedIn((request, account) -> {
            String refusal = phoneRefusal(state, account, request.body);
            if (refusal != null) {
                return PlatformServer.result(PlatformState.FAILED, refusal);
            }
            state.sendCode(request.body.getString("PhoneNo"));
            return PlatformServer.result(0, "ok");
        }));
        // bind {AccessToken, PhoneNo, PhoneCode, SecurityType, SecurityCode}
        server.register(11, server.signedIn((request, account) -> {
            String refusal = phoneRefusal(state, account, request.body);
            String phone = request.body.optString("PhoneNo");
            if (refusal != null) {
                return PlatformServer.result(PlatformState.FAILED, refusal);
            } else if (!request.body.optString("PhoneCode").equals(state.phoneCodes.get(phone))) {
                return wrongCode();
            }
            state.phoneCodes.remove(phone);
            account.phone = phone;
            account.securityCode = null;
            if (!account.guest) {
                SapiAccountManager.setPhone(account.bduss, phone);
            }
            return PlatformServer.result(0, "ok");
        }));
        // real-name state {AccessToken, From}
        server.register(55, server.signedIn((request, account) ->
                PlatformServer.result(0, "ok").put("IsRealNameAuth", String.valueOf(account.realName))
                    .put("BaiduOauthID", account.guest ? "guest_" + account.uid : account.passportUid)
                    .put("AuthInfo", account.realName == 0 ? "未实名认证" : "已实名认证")
                    .put("RealNameAuthUrl", server.url() + "realname").put("IsEnterCashier", "0")));
    }

    /** The login answer: a new access token and the account's keys. */
    static JSONObject login(PlatformState state, Account account, PlatformServer.Request request) throws Exception {
        return PlatformServer.result(0, "ok").put("Uid", account.uid).put("UserName", account.userName)
                .put("DisplayName", account.userName).put("HasPhoneNum", account.phone == null ? "0" : "1")
                .put("AccessToken", state.login(account, request.session)).put("IsGuest", account.guest ? "1" : "0")
                .put("AccountID", account.accountId).put("AutoLoginSign", account.sign)
                .put("BaiduOauthID", account.passportUid).put("IsRealNameAuth", String.valueOf(account.realName));
    }

    /** The named account of {BDUSS, Uid}, or null. */
    private static Account byPassport(PlatformState state, JSONObject body) {
        Account account = state.byBduss(body.optString("BDUSS"));
        return account == null || !account.passportUid.equals(body.optString("Uid")) ? null : account;
    }

    /** Why a phone can't be bound to account now; null when it can. */
    private static String phoneRefusal(PlatformState state, Account account, JSONObject body) {
        String phone = body.optString("PhoneNo");
        String type = body.optString("SecurityType");
        if (!phone.matches("1\\d{10}")) {
            return "手机号格式错误";
        } else if ("0".equals(type) && account.phone != null) {
            return "帐号已绑定手机";
        } else if (!"0".equals(type) && !securityChecked(account, type, body)) {
            return "安全验证码错误";
        }
        for (Account other : state.accounts.values()) {
            if (phone.equals(other.phone)) {
                return "该手机号已绑定其他帐号";
            }
        }
        return null;
    }

    /** SecurityType "1" / "2": SecurityCode is the code last sent for the account's security check. */
    private static boolean securityChecked(Account account, String type, JSONObject body) {
        return ("1".equals(type) || "2".equals(type)) && account.securityCode != null
                && account.securityCode.equals(body.optString("SecurityCode"));
    }

    private static JSONObject wrongCode() throws Exception {
        return PlatformServer.result(PlatformState.FAILED, "验证码错误");
    }
}
