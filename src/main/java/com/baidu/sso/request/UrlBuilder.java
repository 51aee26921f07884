/*
 * Builds the signed request URLs and encrypts request bodies for RemoteClient. Each URL method
 * reads the app key and secret from SSOManager's static fields, signs them with the current Unix
 * time in seconds through computeSign, and joins a base address, a path, the app key, the
 * timestamp and the signature, with the wrapped request key as the skey query value. The base
 * address is decrypted from Config.encodedUrl on first use and kept in a static field that all
 * instances share. encryptBody encodes the UTF-8 body with KeyUtil and then encrypts it with the
 * per-request key.
 */
package com.baidu.sso.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sso.SSOManager;
import com.baidu.sso.config.Config;
import com.baidu.sso.util.CommonUtil;
import com.baidu.sso.util.CryptoUtil;
import com.baidu.sso.util.Digest;
import com.baidu.sso.util.KeyUtil;

public class UrlBuilder {

    private Context context;

    /**
     * Static, so the decrypted base address is shared by every instance; it is only set when
     * decryption succeeds, so a failed load is tried again on the next URL build.
     */
    private static String cachedKey;

    /**
     * Encrypted, Base64-encoded base address, copied from Config for each instance and read only
     * by loadCachedKey.
     */
    private String encodedKey = Config.encodedUrl;

    private UrlBuilder(Context context) {
        this.context = context;
    }

    /**
     * Despite synchronized, a new builder is made on every call; cachedKey is the only state
     * instances share.
     */
    public synchronized static UrlBuilder getInstance(Context ctx) {
        return new UrlBuilder(ctx);
    }

    /**
     * Loads the base address on first use, or again if an earlier load left it empty.
     */
    private String getCachedKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            loadCachedKey();
        }
        return cachedKey;
    }

    /**
     * Returns "" when the app key or secret is empty. Otherwise, with app key "ak", time 1000 s,
     * signature "S" and skey "K", the result is the base address followed by
     * "100/ak/1000/S?skey=K".
     */
    public String buildSignedUrl(String skey) {
        String appkey = SSOManager.sAppkey;
        String seckey = SSOManager.sSeckey;
        String url = "";
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(seckey)) {
            long timestamp = System.currentTimeMillis() / 1000;
            StringBuilder builder = new StringBuilder();
            String sig = "";
            // A failed signature is logged and leaves sig empty; the URL is still built, with an
            // empty signature segment.
            try {
                sig = computeSign(appkey, seckey, timestamp);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // api基础地址
            builder.append(getCachedKey());
            //构建API路径
            builder.append("");
            builder.append("100");
            //拼接appkey
            builder.append("/");
            builder.append(appkey);
            //拼接时间戳
            builder.append("/");
            builder.append(timestamp);
            //拼接签名
            builder.append("/");
            builder.append(sig);
            //拼接skey
            builder.append("?skey=");
            builder.append(skey);
            url = builder.toString();
        }
        return url;
    }

    /**
     * Builds the same URL shape as buildSignedUrl, with the same empty-credential and
     * signature-failure behaviour.
     */
    public String buildSignedUrlV2(String skey) {
        String appkey = SSOManager.sAppkey;
        String seckey = SSOManager.sSeckey;
        String url = "";
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(seckey)) {
            long timestamp = System.currentTimeMillis() / 1000;
            StringBuilder builder = new StringBuilder();
            String sig = "";
            try {
                sig = computeSign(appkey, seckey, timestamp);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // api基础地址
            builder.append(getCachedKey());
            //构建API路径
            builder.append("");
            builder.append("100");
            //拼接appkey
            builder.append("/");
            builder.append(appkey);
            //拼接时间戳
            builder.append("/");
            builder.append(timestamp);
            //拼接签名
            builder.append("/");
            builder.append(sig);
            //拼接skey
            builder.append("?skey=");
            builder.append(skey);
            url = builder.toString();
        }
        return url;
    }

    /**
     * Same URL shape as buildSignedUrl; RemoteClient.postParamsAlt sends to this address.
     */
    public String buildSignedUrlV3(String skey) {
        String appkey = SSOManager.sAppkey;
        String seckey = SSOManager.sSeckey;
        String url = "";
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(seckey)) {
            long timestamp = System.currentTimeMillis() / 1000;
            StringBuilder builder = new StringBuilder();
            String sig = "";
            try {
                sig = computeSign(appkey, seckey, timestamp);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // api基础地址
            builder.append(getCachedKey());
            //构建API路径
            builder.append("");
            builder.append("100");
            //拼接appkey
            builder.append("/");
            builder.append(appkey);
            //拼接时间戳
            builder.append("/");
            builder.append(timestamp);
            //拼接签名
            builder.append("/");
            builder.append(sig);
            //拼接skey
            builder.append("?skey=");
            builder.append(skey);
            url = builder.toString();
        }
        return url;
    }

    /**
     * 构建Qmini API路径
     */
    public String buildQminiUrl(String skey) {
        // Differs from the other builders only by the "q/1/qmini/" path after the base address,
        // e.g. base + "q/1/qmini/100/ak/1000/S?skey=K"; RemoteClient.postParams uses it.
        String appkey = SSOManager.sAppkey;
        String seckey = SSOManager.sSeckey;
        String url = "";
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(seckey)) {
            long timestamp = System.currentTimeMillis() / 1000;
            StringBuilder builder = new StringBuilder();
            String sig = "";
            try {
                sig = computeSign(appkey, seckey, timestamp);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // api基础地址
            builder.append(getCachedKey());
            //构建API路径
            builder.append("q/1/qmini/");
            builder.append("100");
            //拼接appkey
            builder.append("/");
            builder.append(appkey);
            //拼接时间戳
            builder.append("/");
            builder.append(timestamp);
            //拼接签名
            builder.append("/");
            builder.append(sig);
            //拼接skey
            builder.append("?skey=");
            builder.append(skey);
            url = builder.toString();
        }
        return url;
    }

    /**
     * Same URL shape as buildSignedUrl; RemoteClient.reportDeviceInfo sends to this address.
     */
    public String buildSignedUrlV4(String skey) {
        String appkey = SSOManager.sAppkey;
        String seckey = SSOManager.sSeckey;
        String url = "";
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(seckey)) {
            long timestamp = System.currentTimeMillis() / 1000;
            StringBuilder builder = new StringBuilder();
            String sig = "";
            try {
                sig = computeSign(appkey, seckey, timestamp);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // api基础地址
            builder.append(getCachedKey());
            //构建API路径
            builder.append("");
            builder.append("100");
            //拼接appkey
            builder.append("/");
            builder.append(appkey);
            //拼接时间戳
            builder.append("/");
            builder.append(timestamp);
            //拼接签名
            builder.append("/");
            builder.append(sig);
            //拼接skey
            builder.append("?skey=");
            builder.append(skey);
            url = builder.toString();
        }
        return url;
    }

    /**
     * Hashes the app key, the decimal timestamp and the secret joined in that order, e.g. "ak",
     * 1000, "sk" hash the text "ak1000sk"; returns "" if hashing throws.
     */
    public String computeSign(String appKey, String secKey, long timestamp) {
        String result = "";
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(appKey);
            builder.append(timestamp);
            builder.append(secKey);
            result = Digest.hash(builder.toString());
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return result;
    }

    /**
     * uuid is the per-request key from RemoteClient; the body is first encoded as UTF-8 bytes by
     * KeyUtil, and if that throws en stays null and is still passed to CryptoUtil.encrypt.
     */
    public byte[] encryptBody(byte[] uuid, String baseParams) {
        byte[] en = null;
        try {
            en = KeyUtil.encode(baseParams.getBytes("utf-8"));
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        byte[] result = CryptoUtil.encrypt(en, uuid);
        return result;
    }

    /**
     * Base64-decodes encodedKey, decrypts it with CryptoUtil and stores the text, decoded with the
     * default charset, as the base address; on any throwable cachedKey keeps its previous value.
     */
    private void loadCachedKey() {
        try {
            byte[] postfix = "".getBytes("utf-8");
            byte[] keyContent = Base64.decode(encodedKey, Base64.DEFAULT);
            byte[] wholeKey = CryptoUtil.decrypt(keyContent, postfix);
            cachedKey = new String(wholeKey);
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
    }
}
