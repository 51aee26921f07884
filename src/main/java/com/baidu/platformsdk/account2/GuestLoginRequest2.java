/*
 * Runs a guest login with action type 0 and encrypt type 4. The request body carries first-login
 * fields only when the "nativeGuest" preference is set and the stored session is a guest with a
 * user type but no access token. On response code 0 the handler copies "sdk_guest_config" into the
 * shared Config.GameConfigHolder.instance. It then uses "guest_login_result" to update the stored
 * UserSession. The updated session is registered with ProtocolContext, keep-alive is started for
 * it, and it is saved again. It also clears "nativeGuest", so later requests stop sending the
 * first-login fields.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestLoginRequest2 extends BaseRequest<Void>
{
    private GuestLoginRequest2(Context context, String url, ProtocolContext builder)
    {
        super(context, url, builder);
    }

    public static GuestLoginRequest2 create(Context context)
    {
        GuestLoginRequest2 request = new GuestLoginRequest2(context, ApiConfig.accountUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 0;
        return request;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext builder) throws JSONException
    {
        JSONObject body = new JSONObject();
        
        // When the preference is false, or no guest session can be loaded, an empty JSON object is
        // sent.
        if (PreferenceStore.getInstance(context).getBoolean("nativeGuest")) {
            UserSession session = UserSession.load(context);
            if (session != null && session.isGuest) {
                // First-login case: the session has not yet received an access token but does have
                // a user type. The flag is sent as the string "true", not as a JSON boolean.
                if (TextUtils.isEmpty(session.accessToken) && !TextUtils.isEmpty(session.userType)) {
                    body.put("isGuestFirstLogin", Boolean.toString(true));
                    body.put("", session.userType);
                    body.put("userName", session.shortName);
                }
            }
        }
        
        return body;
    }

    @Override
    public final boolean handleResult(ProtocolContext builder, int rc, Pair2<String, Void> result,
            JSONObject response)
    {
        // Any code other than 0 leaves both the global config and the stored session untouched.
        super.handleResult(builder, rc, result, response);
        if (rc == 0) {
            
            // cache game config
            JSONObject gameConfig = response.optJSONObject("sdk_guest_config");
            // If the response has no "sdk_guest_config" object, the global game config keeps its
            // previous values.
            if (gameConfig != null) {
                String show_login_default = JsonUtils.optString(gameConfig, "show_login_default");
                String support_guest = JsonUtils.optString(gameConfig, "support_guest");
                String login_list = JsonUtils.optString(gameConfig, "login_list");
                String regist_default = JsonUtils.optString(gameConfig, "regist_default");
                String upgrade_default = JsonUtils.optString(gameConfig, "upgrade_default");
                String allow_guest_pay = JsonUtils.optString(gameConfig, "allow_guest_pay");
                String dont_need_notify_cp = JsonUtils.optString(gameConfig, "dont_need_notify_cp");
                String gray_mode = JsonUtils.optString(gameConfig, "gray_mode");
                
                // Gray mode is true only for the exact string "1"; "0", an empty value or a
                // missing key all give false. The two real-name flags below follow the same rule.
                Config.GameConfigHolder.instance.grayMode = "1".equals(gray_mode);
                Config.GameConfigHolder.instance.showLoginDefault = show_login_default;
                Config.GameConfigHolder.instance.supportGuest = support_guest;
                Config config = Config.GameConfigHolder.instance;
                if (!TextUtils.isEmpty(login_list)) {
                    login_list.split(",");
                }
                // loginList holds the raw comma-separated string, for example "a,b", exactly as
                // received.
                config.loginList = login_list;
                Config.GameConfigHolder.instance.registDefault = regist_default;
                Config.GameConfigHolder.instance.upgradeDefault = upgrade_default;
                Config.GameConfigHolder.instance.allowGuestPay = allow_guest_pay;
                Config.GameConfigHolder.instance.dontNeedNotifyCp = dont_need_notify_cp;
                Config.GameConfigHolder.instance.realNameAuthOpen = "1".equals(JsonUtils.optString(gameConfig, "realname_auth_open"));
                Config.GameConfigHolder.instance.realNameAuthEnforce = "1".equals(JsonUtils.optString(gameConfig, "realname_auth_enforce"));
            }

            // cache user info
            Context context = this.context;
            JSONObject guest_login_result = response.optJSONObject("guest_login_result");
            // The session changes only when AccessToken is non-empty and a stored session loads
            // and decodes. The config copied above stays applied even when the session is not
            // updated.
            if (guest_login_result != null) {
                String access_token = JsonUtils.optString(guest_login_result, "AccessToken");
                if (!TextUtils.isEmpty(access_token)) {
                    UserSession session = UserSession.load(context);
                    if (session != null) {
                        // Clearing this flag stops buildRequestBody from sending the first-login
                        // fields on later requests.
                        PreferenceStore.getInstance(context).putBoolean("nativeGuest", false);
                        
                        session.accessToken = access_token;
                        
                        String credentialToken = JsonUtils.optString(guest_login_result, "AutoLoginSign");
                        String credentialUid = JsonUtils.optString(guest_login_result, "AccountID");
                        // The credential is always replaced with a type 0 credential here. Unlike
                        // AccountLoginRequest, AccountID and AutoLoginSign are not checked for
                        // emptiness.
                        Token credential = new Token();
                        credential.type = 0;
                        credential.uid = credentialUid;
                        credential.sign = credentialToken;
                        session.credential = credential;
                        
                        String hasPhoneNum = JsonUtils.optString(guest_login_result, "HasPhoneNum");
                        String baiduOAuthAccessToken = JsonUtils.optString(guest_login_result, "Baidu_AccessToken");
                        String baiduOAuthUid = JsonUtils.optString(guest_login_result, "BaiduOauthID");
                        String uedaCode = JsonUtils.optString(guest_login_result, "Ueda");
                        String userName = JsonUtils.optString(guest_login_result, "UserName");
                        String displayName = JsonUtils.optString(guest_login_result, "DisplayName");
                        session.accountName = userName;
                        
                        // Display names longer than 8 characters are cut to their first 8, e.g.
                        // "abcdefghij" becomes "abcdefgh". A null name stays null.
                        if (displayName != null && displayName.length() > 8) {
                            session.shortName = displayName.substring(0, 8);
                        } else {
                            session.shortName = displayName;
                        }
                        
                        try {
                            // Any non-zero integer means true. A missing or non-numeric value
                            // throws NumberFormatException, which is caught, so hasPhoneNum keeps
                            // its previous value.
                            session.hasPhoneNum = Integer.parseInt(hasPhoneNum) != 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        
                        session.baiduOAuthAccessToken = baiduOAuthAccessToken;
                        session.baiduOAuthUid = baiduOAuthUid;
                        // An empty Ueda value keeps the code already stored in the session instead
                        // of clearing it.
                        if (!TextUtils.isEmpty(uedaCode)) {
                            session.uedaCode = uedaCode;
                        }
                        
                        String isGuest = JsonUtils.optString(guest_login_result, "IsGuest");
                        try {
                            // Parsed like HasPhoneNum: a bad or missing IsGuest value leaves
                            // isGuest as it was loaded.
                            session.isGuest = Integer.parseInt(isGuest) != 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        
                        // The session is handed to ProtocolContext and keep-alive is started
                        // before it is written back to preferences under its own storage key.
                        ProtocolContext.getInstance().saveLoginUser(context, session);
                        ProtocolContext.getInstance().startKeepAlive(context, session);
                        session.save(context);
                    }
                }
            }
        }
        return true;
    }
}
