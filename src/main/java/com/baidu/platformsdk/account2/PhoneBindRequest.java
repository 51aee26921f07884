/*
 * Sends a phone number and its verification code under action type 11, optionally with a security
 * type and code. Three factory methods differ only in the security type they pass: none (sent as
 * "0"), "1", or "2" plus a phone number to verify. On success handleResult marks the logged-in
 * session as having a phone. It then renames the account to verifyPhoneNo only when that number
 * matches the current account name outside its non-digit span. The renamed session is then
 * persisted with AccountFacade.saveSession.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于向服务器发送手机号和手机验证码
 */
public final class PhoneBindRequest extends BaseRequest<Void> {
    private String accessToken;
    private String phoneNo;
    private String phoneCode;
    /**
     * null means no security check, and buildRequestBody then sends "0" without a SecurityCode.
     */
    private String securityType = null;
    private String securityCode;

    /**
     * Only createWithVerifyPhone sets this. When it stays null, handleResult never renames the
     * account.
     */
    private String verifyPhoneNo;

    private PhoneBindRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static PhoneBindRequest create(Context context, String accessToken, String userNo, String verifyCode) {
        return createInternal(context, accessToken, userNo, verifyCode, null, null);
    }

    public static PhoneBindRequest createWithSecurityCode(Context context, String accessToken, String userNo, String verifyCode, String securityCode) {
        return createInternal(context, accessToken, userNo, verifyCode, "1", securityCode);
    }

    public static PhoneBindRequest createWithVerifyPhone(Context context, String accessToken, String userNo, String verifyCode, String verifyPhoneNo, String secretCode) {
        PhoneBindRequest request = createInternal(context, accessToken, userNo, verifyCode, "2", secretCode);
        request.verifyPhoneNo = verifyPhoneNo;
        return request;
    }

    /**
     * Every instance uses encrypt type 4 and action type 11. userNo becomes PhoneNo and verifyCode
     * becomes PhoneCode.
     */
    private static PhoneBindRequest createInternal(Context context, String accessToken, String userNo, String verifyCode, String securityType, String securityCode) {
        PhoneBindRequest request = new PhoneBindRequest(context, ApiConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.actionType = 11;
        request.accessToken = accessToken;
        request.phoneNo = userNo;
        request.phoneCode = verifyCode;
        request.securityType = securityType;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    public final String getUrl() {
        String baseUrl = ApiConfig.baseUrl;
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        return super.getUrl();
    }

    /**
     * SecurityCode is added only when a security type was given, even if the code itself is null,
     * in which case put removes it.
     */
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("AccessToken", accessToken);
        request.put("PhoneNo", phoneNo);
        request.put("PhoneCode", phoneCode);
        if (this.securityType == null) {
            request.put("SecurityType", "0");
        }
        else {
            request.put("SecurityType", this.securityType);
            request.put("SecurityCode", this.securityCode);
        }
        return request;
    }

    /**
     * A non-zero error returns true without setting result. On success result.second stays unset,
     * since the type is Void.
     */
    @Override
    public final boolean handleResult(ProtocolContext protocolContext, final int errorCode, final Pair2<String, Void> result, JSONObject response) {
        super.handleResult(protocolContext, errorCode, result, response);

        if (errorCode != 0) {
            return true;
        }

        //更新session的phone num
        UserSession lu = SessionManager.InstanceHolder.instance.getLoginUser();
        if (lu != null) {
            lu.hasPhoneNum = true;

            // 校验手机号与当前账号名在非数字区间之外的字符一致
            boolean flag = false;
            // Runs once. break jumps straight to the flag check, which skips the comparison when
            // lengths differ or a value is empty.
            do {
                String ac = lu.accountName;
                if (TextUtils.isEmpty(verifyPhoneNo) || TextUtils.isEmpty(ac) || verifyPhoneNo.length() != ac.length()) {
                    break;
                }

                // Every non-digit becomes 'a', and only positions before the first or after the
                // last 'a' are compared. For example "138****5678" becomes "138aaaa5678", with
                // begin 3 and end 6, so indexes 0-2 and 7-10 must equal the account name.
                String mask = "[^0-9]";
                String format = verifyPhoneNo.replaceAll(mask, "a");
                int begin = format.indexOf("a");
                int end = format.lastIndexOf("a");
                int index = 0;
                // With no non-digit at all, begin and end are both -1. Then every index is greater
                // than end, so the whole number must match exactly.
                for (; index < format.length(); index++) {
                    if (index < begin || index > end) {
                        char c = format.charAt(index);
                        // A mismatch leaves index below the length, so flag stays false.
                        if (!(ac.charAt(index) == c)) {
                            break;
                        }
                    }
                }

                if (index == format.length()) {
                    flag = true;
                }
            } while (false);

            // The verified number replaces both accountName and nickName before the session is
            // saved.
            if (flag) {
                // 更新account
                lu.accountName = verifyPhoneNo;
                lu.nickName = verifyPhoneNo;
                AccountFacade.saveSession(context, lu);
            }
        }

        result.first = "ok";
        return true;
    }
}
