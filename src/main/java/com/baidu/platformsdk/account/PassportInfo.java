/*
 * Holds one stored Passport login record and converts it to and from the JSON form used for
 * storage. A record has a name, a guest flag, a local name, bs data with its timestamp, and a
 * Token. fromJson and toJson share key names and accept only token types 0, 1 and 2.
 */
package com.baidu.platformsdk.account;

import android.text.TextUtils;

import com.baidu.platformsdk.account2.Token;

import org.json.JSONObject;

public final class PassportInfo {
    public String name;
    public String localName;
    public Token account;
    public String bsData;
    public boolean isGuest;

    long signMillis;
    /**
     * Long.MIN_VALUE marks bs data with no timestamp; fromJson sets it whenever bs is empty.
     */
    long bsTimestamp = Long.MIN_VALUE;

    /**
     * Returns null when "type" is missing or is not 0, 1 or 2. Example:
     * {"type":1,"bs":"x","sign_millis":500} gives token type 1 with bs timestamp 500, while
     * {"type":5} gives null.
     */
    public static PassportInfo fromJson(JSONObject jsonObject) {
        PassportInfo info = null;
        PassportInfo info2 = new PassportInfo();
        info2.name = jsonObject.optString("name", "");
        info2.signMillis = jsonObject.optLong("sign_millis");
        info2.isGuest = jsonObject.optBoolean("g", false);
        info2.localName = jsonObject.optString("lname", null);

        String bs = jsonObject.optString("bs", "");
        if (TextUtils.isEmpty(bs)) {
            info2.setBs(bs, Long.MIN_VALUE);
        } else {
            info2.setBs(bs, info2.signMillis);
        }

        Token token = new Token();
        info2.account = token;
        token.sign = jsonObject.optString("sign");
        token.uid = jsonObject.optString("uid");
        int optInt = jsonObject.optInt("type", -1);
        if (optInt != -1) {
            switch (optInt) {
                case 0:
                    token.type = 0;
                    break;
                case 1:
                    token.type = 1;
                    break;
                case 2:
                    token.type = 2;
                    break;
                default:
                    return info;
            }
            info = info2;
        }
        return info;
    }

    /**
     * Returns null for a token type other than 0, 1 or 2, or when anything in the try throws; a
     * null account raises NullPointerException there and also yields null. Empty strings replace a
     * null name, sign, lname or bs, so a null localName reads back through fromJson as "".
     */
    public static JSONObject toJson(PassportInfo info) {
        JSONObject result = null;
        JSONObject json = new JSONObject();
        try {
            json.put("name", TextUtils.isEmpty(info.name) ? "" : info.name);
            json.put("sign_millis", info.signMillis);
            json.put("uid", info.account.uid);
            json.put("sign", TextUtils.isEmpty(info.account.sign) ? "" : info.account.sign);
            // "t_p" is always written as false and is not read by fromJson.
            json.put("t_p", false);
            json.put("g", info.isGuest);
            json.put("lname", TextUtils.isEmpty(info.localName) ? "" : info.localName);
            json.put("bs", TextUtils.isEmpty(info.bsData) ? "" : info.bsData);
            switch (info.account.type) {
                case 0:
                    json.put("type", 0);
                    break;
                case 1:
                    json.put("type", 1);
                    break;
                case 2:
                    json.put("type", 2);
                    break;
                default:
                    return null;
            }
            result = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setBs(String bs, long timestamp) {
        this.bsData = bs;
        this.bsTimestamp = timestamp;
    }

    /**
     * True only when a token exists and its sign is non-empty.
     */
    public boolean hasSign() {
        return this.account != null && !TextUtils.isEmpty(this.account.sign);
    }

    public boolean isSameAccount(PassportInfo passport) {
        return this.account.isSameAccount(passport.account);
    }

    @Override
    public String toString() {
        return "Passport {account:" + this.name + ", " + this.account.toString() + ", at:" + this.signMillis + "}";
    }
}
