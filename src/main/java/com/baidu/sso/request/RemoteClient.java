/*
 * Sends encrypted JSON requests to a remote API and returns the decrypted reply text, or an empty
 * string when anything fails. Each request method makes a fresh key, wraps it with a hash of the
 * app signature from DeviceUtil, and hands the Base64, URL-encoded result to one of UrlBuilder's
 * URL methods as the skey query value. The body is built from caller or device fields merged over
 * common parameters, wrapped by CommonUtil.buildBaseParams, encrypted with the fresh key by
 * UrlBuilder.encryptBody, and sent through the inherited putSafelyDecrypt. The reply's skey is
 * unwrapped with the same signature hash and then decrypts the reply's data field.
 */
package com.baidu.sso.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sso.device.DeviceInfo;
import com.baidu.sso.device.DeviceUtils;
import com.baidu.sso.util.AppUtil;
import com.baidu.sso.util.CommonUtil;
import com.baidu.sso.util.CryptoUtil;
import com.baidu.sso.util.Digest;
import com.baidu.sso.util.DeviceUtil;
import com.baidu.sso.util.SimInfo;
import com.baidu.sso.sort.ClientInfo;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 远程客户端api请求
 */
public class RemoteClient extends BaseClient {
    /**
     * Shared instance, created lazily by getInstance from the application context and then kept
     * for the life of the process.
     */
    private static RemoteClient instance;
    /**
     * Builds the signed URLs and encrypts bodies; UrlBuilder.getInstance returns a new object per
     * call, so each RemoteClient owns its own builder.
     */
    private UrlBuilder urlBuilder;

    /**
     * Also sets the inherited context field, which every request method reads for the signature,
     * device data and package name.
     */
    public RemoteClient(Context context, Handler handler) {
        super(context, handler);
        this.context = context;
        this.urlBuilder = UrlBuilder.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the shared instance is
     * built with a null handler.
     */
    public static synchronized RemoteClient getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteClient(context.getApplicationContext(), null);
        }
        return instance;
    }

    /** Works out the signature hash every request envelope uses before the request is due. */
    public void prepare() {
        DeviceUtil.getSignature(context);
    }

    /**
     * Builds a fresh object of common device and app fields; if any lookup throws before its
     * putSafely call, the error is logged and the fields gathered so far are returned.
     */
    private JSONObject buildCommonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            putSafely(jsonObject, "", DeviceUtils.getDeviceId(context));
            putSafely(jsonObject, "", AppUtil.getAppVersion(context));
            putSafely(jsonObject, "", DeviceInfo.getDeviceBrand(context));
            putSafely(jsonObject, "", DeviceInfo.getDeviceModel(context));
            // Only the second element of the pair from getNetworkType2 is sent, converted with
            // String.valueOf.
            putSafely(jsonObject, "", String.valueOf(SimInfo.getNetworkType2(context).second));
            putSafely(jsonObject, "", String.valueOf(CommonUtil.getNetworkType(context)));
            putSafely(jsonObject, "", ClientInfo.getClientInfo(context));
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return jsonObject;
    }

    /**
     * Sends the caller's fields merged over the common fields to the Qmini URL; returns "" for
     * null params, when no URL can be built, on an empty reply or on any throwable. The timestamp
     * argument is used as the request timeout and is narrowed to int.
     */
    public String postParams(JSONObject paramsJsonObject, long timestamp) {
        if (paramsJsonObject == null) {
            return "";
        }
        String result = "";
        try {
            // A new key per request: it encrypts the body, and its wrapped form rides in the URL
            // so the server can recover it.
            byte[] key = CommonUtil.generateKey();
            byte[] enKey;
            String url = "";
            try {
                // The key is wrapped with the hash of the app signature; a throw here leaves url
                // empty, which ends the request below.
                enKey = CryptoUtil.encryptKey(key, Digest.hash(DeviceUtil.getSignature(context)).getBytes());
                String qminiEnKey = Base64.encodeToString(enKey, Base64.DEFAULT);
                // Base64.DEFAULT output can hold '+', '/', '=' and line breaks, so it is
                // URL-encoded before becoming a query value; this encode overload uses the
                // platform default charset.
                qminiEnKey = URLEncoder.encode(qminiEnKey);
                url = urlBuilder.buildQminiUrl(qminiEnKey);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // An empty url means the app key or secret is unset or key wrapping failed; no network
            // call is made.
            if (TextUtils.isEmpty(url)) {
                return result;
            }
            // mergeJson changes and returns the common object itself, with the caller's values
            // winning on a shared key.
            JSONObject jsonObject = mergeJson(buildCommonParams(), paramsJsonObject);
            JSONObject baseParamJsonObject = CommonUtil.buildBaseParams(context, jsonObject, "");
            String baseParams = "";
            // A null result from buildBaseParams leaves an empty string as the body that is still
            // encrypted and sent.
            if (baseParamJsonObject != null) {
                baseParams = baseParamJsonObject.toString();
            }
            byte[] content = urlBuilder.encryptBody(key, baseParams);
            // The timeout is set on the client before sending; reportAppInfo and reportDeviceInfo
            // do not set it.
            setTimeout((int) timestamp);
            result = putSafelyDecrypt(url, content);
            if (TextUtils.isEmpty(result)) {
                return result;
            }
            // The reply must be JSON; missing skey or data give "" from optString, and any decode
            // or decrypt throw below turns the result into "".
            JSONObject resultJson = new JSONObject(result);
            String requestId = resultJson.optString("request_id");
            String skey = resultJson.optString("skey");
            String encryptData = resultJson.optString("data");
            // 使用密钥解密skey
            byte[] signatureKey = Digest.hash(DeviceUtil.getSignature(context)).getBytes();
            byte[] skeyByte = Base64.decode(skey.getBytes(), Base64.DEFAULT);
            // The server's key is unwrapped with the same signature hash that wrapped the request
            // key, then decrypts the data field.
            byte[] realSKey = CryptoUtil.decryptKey(skeyByte, signatureKey);
            byte[] decryptData = Base64.decode(encryptData.getBytes(), Base64.DEFAULT);
            // The plaintext bytes are turned into a String with the platform default charset.
            result = new String(CryptoUtil.decrypt(decryptData, realSKey));
        } catch (Throwable t) {
            CommonUtil.logError(t);
            result = "";
        }
        return result;
    }

    /**
     * Reports the package name, app info and device info under keys "0", "6" and "7" to the
     * buildSignedUrl address; unlike the other requests it adds no common fields and sets no
     * timeout.
     */
    public String reportAppInfo() {
        String result = "";
        try {
            byte[] key = CommonUtil.generateKey();
            byte[] enKey;
            String url = "";
            try {
                enKey = CryptoUtil.encryptKey(key, Digest.hash(DeviceUtil.getSignature(context)).getBytes());
                String qminiEnKey = Base64.encodeToString(enKey, Base64.DEFAULT);
                qminiEnKey = URLEncoder.encode(qminiEnKey);
                url = urlBuilder.buildSignedUrl(qminiEnKey);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            if (TextUtils.isEmpty(url)) {
                return result;
            }
            JSONObject paramsJsonObject = new JSONObject();
            paramsJsonObject.put("0", context.getPackageName());
            paramsJsonObject.put("6", AppUtil.getAppInfo(context));
            paramsJsonObject.put("7", DeviceUtils.getDeviceInfo(context));
            JSONObject jsonObject = CommonUtil.buildBaseParams(context, paramsJsonObject, "");
            // There is no null check here, so a null from buildBaseParams throws and the catch
            // returns "".
            String baseParams = jsonObject.toString();
            byte[] content = urlBuilder.encryptBody(key, baseParams);
            result = putSafelyDecrypt(url, content);
            if (TextUtils.isEmpty(result)) {
                return result;
            }
            JSONObject resultJson = new JSONObject(result);
            String requestId = resultJson.optString("request_id");
            String skey = resultJson.optString("skey");
            String encryptData = resultJson.optString("data");
            // 使用密钥解密skey
            byte[] signatureKey = Digest.hash(DeviceUtil.getSignature(context)).getBytes();
            byte[] skeyByte = Base64.decode(skey.getBytes(), Base64.DEFAULT);
            byte[] realSKey = CryptoUtil.decryptKey(skeyByte, signatureKey);
            byte[] decryptData = Base64.decode(encryptData.getBytes(), Base64.DEFAULT);
            result = new String(CryptoUtil.decrypt(decryptData, realSKey));
            return result;
        } catch (Throwable t) {
            CommonUtil.logError(t);
            result = "";
        }
        return result;
    }

    /**
     * Sends the package name, cached id, device id and device info under keys "0" to "3", merged
     * over the common fields, to the buildSignedUrlV4 address; no timeout is set.
     */
    public String reportDeviceInfo() {
        String result = "";
        try {
            byte[] key = CommonUtil.generateKey();
            byte[] enKey;
            String url = "";
            try {
                enKey = CryptoUtil.encryptKey(key, Digest.hash(DeviceUtil.getSignature(context)).getBytes());
                String qminiEnKey = Base64.encodeToString(enKey, Base64.DEFAULT);
                qminiEnKey = URLEncoder.encode(qminiEnKey);
                url = urlBuilder.buildSignedUrlV4(qminiEnKey);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            if (TextUtils.isEmpty(url)) {
                return result;
            }
            JSONObject paramsJsonObject = new JSONObject();
            paramsJsonObject.put("0", context.getPackageName());
            paramsJsonObject.put("1", DeviceUtils.getCachedId(context));
            paramsJsonObject.put("2", DeviceUtils.getDeviceId(context));
            paramsJsonObject.put("3", DeviceUtils.getDeviceInfo(context));
            JSONObject jsonObject = mergeJson(buildCommonParams(), paramsJsonObject);
            JSONObject baseParamJsonObject = CommonUtil.buildBaseParams(context, jsonObject, "");
            String baseParams = "";
            if (baseParamJsonObject != null) {
                baseParams = baseParamJsonObject.toString();
            }
            byte[] content = urlBuilder.encryptBody(key, baseParams);
            result = putSafelyDecrypt(url, content);
            if (TextUtils.isEmpty(result)) {
                return result;
            }
            JSONObject resultJson = new JSONObject(result);
            String requestId = resultJson.optString("request_id");
            String skey = resultJson.optString("skey");
            String encryptData = resultJson.optString("data");
            // 使用密钥解密skey
            byte[] signatureKey = Digest.hash(DeviceUtil.getSignature(context)).getBytes();
            byte[] skeyByte = Base64.decode(skey.getBytes(), Base64.DEFAULT);
            byte[] realSKey = CryptoUtil.decryptKey(skeyByte, signatureKey);
            byte[] decryptData = Base64.decode(encryptData.getBytes(), Base64.DEFAULT);
            result = new String(CryptoUtil.decrypt(decryptData, realSKey));
        } catch (Throwable t) {
            CommonUtil.logError(t);
            result = "";
        }
        return result;
    }

    /**
     * Same flow as postParams, including the timeout, but the URL comes from buildSignedUrlV3.
     */
    public String postParamsAlt(JSONObject paramsJsonObject, long timestamp) {
        if (paramsJsonObject == null) {
            return "";
        }
        String result = "";
        try {
            byte[] key = CommonUtil.generateKey();
            byte[] enKey;
            String url = "";
            try {
                enKey = CryptoUtil.encryptKey(key, Digest.hash(DeviceUtil.getSignature(context)).getBytes());
                String qminiEnKey = Base64.encodeToString(enKey, Base64.DEFAULT);
                qminiEnKey = URLEncoder.encode(qminiEnKey);
                url = urlBuilder.buildSignedUrlV3(qminiEnKey);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            if (TextUtils.isEmpty(url)) {
                return result;
            }
            JSONObject jsonObject = mergeJson(buildCommonParams(), paramsJsonObject);
            JSONObject baseParamJsonObject = CommonUtil.buildBaseParams(context, jsonObject, "");
            String baseParams = "";
            if (baseParamJsonObject != null) {
                baseParams = baseParamJsonObject.toString();
            }
            byte[] content = urlBuilder.encryptBody(key, baseParams);
            setTimeout((int) timestamp);
            result = putSafelyDecrypt(url, content);
            if (TextUtils.isEmpty(result)) {
                return result;
            }
            JSONObject resultJson = new JSONObject(result);
            String requestId = resultJson.optString("request_id");
            String skey = resultJson.optString("skey");
            String encryptData = resultJson.optString("data");
            // 使用密钥解密skey
            byte[] signatureKey = Digest.hash(DeviceUtil.getSignature(context)).getBytes();
            byte[] skeyByte = Base64.decode(skey.getBytes(), Base64.DEFAULT);
            byte[] realSKey = CryptoUtil.decryptKey(skeyByte, signatureKey);
            byte[] decryptData = Base64.decode(encryptData.getBytes(), Base64.DEFAULT);
            result = new String(CryptoUtil.decrypt(decryptData, realSKey));
        } catch (Throwable t) {
            CommonUtil.logError(t);
            result = "";
        }
        return result;
    }

    /**
     * Stores value under key, writing "" in place of a null or empty value; nothing is written
     * when obj is null or key is empty, and JSON errors are logged rather than thrown.
     */
    private void putSafely(JSONObject obj, String key, String value) {
        try {
            if (obj != null && !TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(value)) {
                    obj.put(key, "");
                } else {
                    obj.put(key, value);
                }
            }
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
    }

    /*
     合并 JSONObject A 和 B ， 如果 A 和 B 包含同样key， 取B中的值.
    */
    private JSONObject mergeJson(JSONObject A, JSONObject B) {
        // Returns null only when both inputs are null and returns B itself when only A is null;
        // otherwise A is changed in place, e.g. A {"a":1,"b":2} and B {"b":3} give A
        // {"a":1,"b":3}. If a put throws, keys copied before it stay.
        JSONObject jsonObject = null;
        if (!((A == null) && (B == null))) {
            if (A == null) {
                jsonObject = B;
            } else {
                jsonObject = A;
                if (!(B == null)) {
                    try {
                        Iterator<String> keys = B.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            jsonObject.put(key, B.opt(key));
                        }
                    } catch (Throwable t) {
                        CommonUtil.logError(t);
                    }
                }
            }
        }
        return jsonObject;
    }
}
