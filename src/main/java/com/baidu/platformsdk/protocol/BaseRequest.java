/*
 * Packs outgoing requests into a binary packet and unpacks the server's reply, with subclasses
 * supplying the URL, the JSON body and the parsing of a successful reply. A caller sets actionType
 * and encryptType, gets a 64-byte header plus encoded body from buildRequestPacket, and adds the
 * common HTTP headers with addCommonHeaders. The caller then hands the raw reply bytes to
 * handleResponse and finally calls notifyCallback. handleResponse decodes Base64, reads a 32-byte
 * reply header, checks a checksum, decodes the body and calls the handleResult hook, recording the
 * outcome in resultCode, resultDesc and data. Session id and session key come from the shared
 * ProtocolContext, and some reply statuses log the user out or drop the channel as a side effect.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SdkSettings;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.ActivityInvoker;
import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.MetaDataUtils;
import com.baidu.platformsdk.utils.TraceUtils;
import com.baidu.platformsdk.protocol.crypto.ByteUtils;
import com.baidu.platformsdk.protocol.crypto.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * T is the data type that handleResult produces and the callback receives; the result lives in
 * mutable fields, so each instance holds the state of one exchange.
 */
public class BaseRequest<T> {

    public Context context;
    private String url;
    protected ProtocolContext session;
    /**
     * -1 means unset, and buildRequestPacket then leaves header bytes 35..36 zero; action 0 also
     * adds the AppId and account uid headers in addCommonHeaders.
     */
    public short actionType = -1;
    /**
     * Copied from the ProtocolContext in the constructor; -1 leaves header bytes 42..49 zero.
     */
    private long appId = -1;
    /**
     * One of 0 (plain UTF-8), 1 (gzip) or 4 (AES with the session key), enforced by
     * setEncryptType; while it is -1 no type byte is written and the body is sent empty.
     */
    int encryptType = -1;
    /**
     * Listener that the error-dialog path in handleResponse notifies by itself once the dialog
     * answers; the other paths use whatever callback is passed to notifyCallback.
     */
    ICallback<T> callback;
    /**
     * Becomes true only when handleResponse launches the server-requested error dialog.
     */
    protected boolean errorMessageShowed = false;
    /**
     * Integer.MIN_VALUE marks "no result yet"; the -5000 dialog path resets it to this value until
     * the user answers.
     */
    public int resultCode = Integer.MIN_VALUE;
    public String resultDesc;
    /**
     * Only setResultWithData assigns it, so it stays null on every failure path.
     */
    private T data;

    protected BaseRequest(Context context, String str, ProtocolContext protocolContext) {
        this.url = str;
        // Only the application context is kept, which is why the dialog intent later needs
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.session = protocolContext;
        // appId is copied once here, so later changes in the ProtocolContext do not reach this
        // request.
        this.appId = protocolContext.appId;
    }

    /**
     * Hook for subclasses; returning null or an empty string keeps the URL given to the
     * constructor.
     */
    protected String getUrl() {
        return null;
    }

    /**
     * Example: with constructor URL A and getUrl returning B, B is stored and returned; if getUrl
     * returns null, A is kept.
     */
    final String resolveUrl() {
        String url2 = getUrl();
        if (!TextUtils.isEmpty(url2)) {
            this.url = url2;
        }
        return this.url;
    }

    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        return null;
    }

    /**
     * Only 0, 1 and 4 are accepted, matching the three body encodings in buildRequestPacket and
     * unpackBody; any other value throws, but the field has already been assigned by then.
     */
    public final void setEncryptType(int i) {
        this.encryptType = i;
        switch (i) {
            case 0:
            case 1:
            case 4:
                return;
            default:
                throw new RuntimeException("unknown et.");
        }
    }

    /**
     * Static, so a subclass can only hide it, not override it.
     */
    public static boolean needsAuth() {
        return false;
    }

    static void logRequestCancel() {
        LogUtils.log("BaiduPlatformSDK", "request cancel");
    }

    /**
     * True only when Wi-Fi network info exists and is both available and connected; it feeds the
     * Network header.
     */
    public static boolean isWifiAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Sets the code and the description but not data; the success path uses setResultWithData
     * instead.
     */
    final void setResult(int i, String str) {
        this.resultCode = i;
        this.resultDesc = str;
    }

    protected void onResult(int i, String str, T t) {
        LogUtils.log("BaiduPlatformSDK", "ACT:" + this.actionType + ",resultCode:" + i + ",resultDesc:" + str);
    }

    /**
     * The onResult hook always runs before the listener; an exception from either is printed and
     * swallowed, so a failing listener doesn't reach the caller.
     */
    final void notifyCallback(ICallback<T> ICallback) {
        try {
            onResult(this.resultCode, this.resultDesc, this.data);
            if (ICallback != null) {
                ICallback.onCallback(this.resultCode, this.resultDesc, this.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every header value is URI-encoded, so a model name with spaces or non-ASCII text travels as
     * percent escapes.
     */
    private static void addHeader(String str, String str2, HttpURLConnection httpURLConnection) {
        httpURLConnection.addRequestProperty(str, Uri.encode(str2));
    }

    /**
     * Must run before the connection is opened, since HttpURLConnection rejects new request
     * properties once it is connected.
     */
    final void addCommonHeaders(HttpURLConnection httpURLConnection) {
        addHeader("Platform", "2", httpURLConnection);
        addHeader("SDKVersion", "1.6.0", httpURLConnection);
        addHeader("FWVersion", Build.VERSION.RELEASE, httpURLConnection);
        addHeader("PhoneType", Build.MODEL, httpURLConnection);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Width and height in pixels, for example "1080x1920".
        addHeader("Resolution", new StringBuilder().append(displayMetrics.widthPixels).append("x").append(displayMetrics.heightPixels).toString(), httpURLConnection);
        addHeader("Network", String.valueOf(isWifiAvailable(this.context) ? 1 : 0), httpURLConnection);
        addHeader("Jailbreak", "0", httpURLConnection);
        addHeader("ChannelID", this.session.getSessionId(), httpURLConnection);
        if (ApiConfig.domain == SdkSettings.Domain.DEBUG) {
            addHeader("Debug", "1", httpURLConnection);
        }
        // App id and account uid are sent only for action 0; the uid is skipped when passportInfo,
        // its account or the uid is null.
        if (this.actionType == 0) {
            addHeader("AppId", String.valueOf(this.appId), httpURLConnection);
            PassportInfo passportInfo = SessionManager.InstanceHolder.instance.getPassportInfo(this.context);
            if (!(passportInfo == null || passportInfo.account == null || passportInfo.account.uid == null)) {
                addHeader("BaiduOauthID", passportInfo.account.uid, httpURLConnection);
            }
        }
        if (Config.GameConfigHolder.instance.grayMode) {
            addHeader("Gray", "1", httpURLConnection);
        }
        // The SDKType header is left out when the metadata lookup gives -1.
        int metaInt = MetaDataUtils.getMetaInt(this.context, "BDSDKType");
        if (metaInt != -1) {
            addHeader("SDKType", String.valueOf(metaInt), httpURLConnection);
        }
        // A failure while getting the trace id is printed and drops only this header.
        try {
            addHeader("traceId", TraceUtils.getTraceId(this.context), httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts the body after the 32-byte reply header, where length is packet.length - 32. A
     * missing key throws, which unpackBody catches. An AES failure returns null. Either way
     * handleResponse reports "decrypt error".
     */
    private static byte[] decrypt(byte[] sessionKey, byte[] packet, int length) {
        byte[] plain = null;
        if (sessionKey == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] cipherText = new byte[length];
        System.arraycopy(packet, 32, cipherText, 0, length);
        try {
            plain = AesCipher.aesDecryptWithRawKey(sessionKey, cipherText);
        } catch (Exception e) {
        }
        return plain;
    }

    /**
     * Inflates the gzip body starting at offset 32; the output buffer is presized to the
     * compressed length. Any exception returns null, and other throwables are rethrown once the
     * stream is closed.
     */
    private static byte[] gunzip(byte[] packet, int length) {
        GZIPInputStream gZIPInputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length);
            gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(packet, 32, length));
            // Reads in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = gZIPInputStream.read(buffer);
                if (read != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                } else {
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    try {
                        gZIPInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return byteArray;
                }
            }
        } catch (Exception e) {
            if (gZIPInputStream != null) {
                try {
                    gZIPInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (gZIPInputStream != null) {
                try {
                    gZIPInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Flag 0 is Base64.DEFAULT; bad input yields an empty array, which handleResponse then rejects
     * as shorter than the 32-byte header.
     */
    private static byte[] base64Decode(byte[] bArr) {
        try {
            return Base64.decode(bArr, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Hashes everything after the 32-byte header and compares the 4 characters at bytes 8..11,
     * ignoring case, with the 4 hex characters starting at the offset in byte 7. Example: byte 7 =
     * 10 means bytes 8..11 must equal md5Hex.substring(10, 14).
     */
    private static boolean verifyChecksum(byte[] packet) {
        try {
            byte[] body = new byte[(packet.length - 32)];
            System.arraycopy(packet, 32, body, 0, body.length);
            String md5Hex = Md5Util.md5Hex(body);
            return md5Hex != null && md5Hex.length() >= packet[7] + 4 && new String(packet, 8, 4, "utf-8").equalsIgnoreCase(md5Hex.substring(packet[7], packet[7] + 4));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Byte 0 of the reply header picks the body encoding, mirroring the request side: 0 is a raw
     * copy, 1 is gzip and 4 is AES with the session key. Unknown types and any exception give
     * null.
     */
    private byte[] unpackBody(byte[] packet) {
        try {
            int length = packet.length - 32;
            switch (packet[0]) {
                case 0:
                    byte[] body = new byte[length];
                    System.arraycopy(packet, 32, body, 0, length);
                    return body;
                case 1:
                    return gunzip(packet, length);
                case 4:
                    return decrypt(getSessionKey(), packet, length);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Text is trimmed and tokenized only when it starts with { or [. The result is then cast to
     * JSONObject, so an array, plain text or a parse error all end in the caught exception and
     * null.
     */
    private static JSONObject parseJson(byte[] bArr) {
        Object obj = null;
        try {
            String bytesToString = bArr == null ? null : JsonUtils.bytesToString(bArr, "utf-8");
            if (bytesToString != null) {
                String trim = bytesToString.trim();
                if (trim.startsWith("{") || trim.startsWith("[")) {
                    obj = new JSONTokener(trim).nextValue();
                }
            }
            Object result = obj == null ? bytesToString : obj;
            return (JSONObject) result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so the bytes are taken only after
     * close; an IOException yields an empty body.
     */
    private static byte[] gzip(String s) {
        byte[] bytes;
        byte[] compressed;
        try {
            bytes = s.getBytes("utf-8");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(bytes);
            gZIPOutputStream.flush();
            gZIPOutputStream.close();
            compressed = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            compressed = new byte[0];
        }
        return compressed;
    }

    /**
     * The request header is 64 bytes: 0..31 session id, 32..33 the constant 3, 34 encrypt type,
     * 35..36 action type, 37 checksum offset, 38..41 checksum characters, 42..49 app id, and the
     * rest zero. Returns header plus body; the bare header when there is no JSON body; null when
     * the digest is too short; an empty array on any exception.
     */
    final byte[] buildRequestPacket() {
        byte[] bytes;
        byte[] header = new byte[64];
        try {
            Arrays.fill(header, (byte) 0);
            SessionToken sessionToken = this.session.getSession();
            byte[] sessionId = sessionToken == null ? null : sessionToken.sessionId;
            if (sessionId != null) {
                // Copies exactly 32 bytes, so a shorter session id makes arraycopy throw and the
                // method returns an empty array.
                System.arraycopy(sessionId, 0, header, 0, 32);
            }
            System.arraycopy(ByteUtils.shortToBytes((short) 3), 0, header, 32, 2);
            if (this.encryptType != -1) {
                header[34] = (byte) this.encryptType;
            }
            if (this.actionType != -1) {
                System.arraycopy(ByteUtils.shortToBytes(this.actionType), 0, header, 35, 2);
            }
            // Example: appId 0x1234 stores 0x34 at byte 42, 0x12 at byte 43 and zeros through byte
            // 49.
            if (this.appId != -1) {
                // app id, little-endian
                byte[] appIdBytes = new byte[8];
                appIdBytes[0] = (byte) ((int) (this.appId & 255));
                appIdBytes[1] = (byte) ((int) ((this.appId >> 8) & 255));
                appIdBytes[2] = (byte) ((int) ((this.appId >> 16) & 255));
                appIdBytes[3] = (byte) ((int) ((this.appId >> 24) & 255));
                appIdBytes[4] = (byte) ((int) ((this.appId >> 32) & 255));
                appIdBytes[5] = (byte) ((int) ((this.appId >> 40) & 255));
                appIdBytes[6] = (byte) ((int) ((this.appId >> 48) & 255));
                appIdBytes[7] = (byte) ((int) ((this.appId >> 56) & 255));
                System.arraycopy(appIdBytes, 0, header, 42, 8);
            }
            // Subclass hook; a null body skips the token fill and leaves requestJson null.
            JSONObject requestBody = buildRequestBody(this.session);
            String requestJson = null;
            if (requestBody != null) {
                try {
                    // fill in the current access token when the request left it empty
                    if (requestBody.has("AccessToken") && TextUtils.isEmpty(requestBody.getString("AccessToken"))) {
                        UserSession userSession = SessionManager.InstanceHolder.instance.getLoginUser();
                        if (userSession != null && !TextUtils.isEmpty(userSession.accessToken)) {
                            requestBody.put("AccessToken", userSession.accessToken);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestJson = requestBody.toString();
            }
            new StringBuilder("Post: >>>>>>\u4E0A\u884C : ACT = ").append(this.actionType).append(requestJson == null ? "" : requestJson);
            LogUtils.flush();
            // A null or empty body skips encoding and checksum, so only the 64-byte header is
            // returned at the end.
            if (!TextUtils.isEmpty(requestJson)) {
                byte[] utf8Bytes = requestJson.getBytes("utf-8");
                if (this.encryptType == 0) {
                    bytes = utf8Bytes;
                } else if (this.encryptType == 1) {
                    bytes = gzip(requestJson);
                } else if (this.encryptType == 4) {
                    // A null session key throws below, and the outer catch turns that into an
                    // empty packet.
                    byte[] sessionKey = getSessionKey();
                    byte[] plainBytes = requestJson.getBytes("utf-8");
                    if (sessionKey == null) {
                        throw new IllegalArgumentException("Invalid Session");
                    }
                    bytes = AesCipher.aesEncryptWithRawKey(sessionKey, plainBytes);
                } else {
                    bytes = new byte[0];
                }
                // The offset is 0..28, so offset + 4 never exceeds 32, the length of an MD5 hex
                // digest; for example, offset 7 copies hex characters 7..10 into bytes 38..41.
                int nextInt = new Random().nextInt(29);
                header[37] = (byte) nextInt;
                String md5Hex = Md5Util.md5Hex(bytes);
                // A null or short digest string makes the request yield null instead of a packet.
                if (md5Hex == null || md5Hex.length() < nextInt + 4) {
                    return null;
                }
                byte[] checksum = md5Hex.substring(nextInt, nextInt + 4).getBytes("utf-8");
                System.arraycopy(checksum, 0, header, 38, 4);
                // The body starts right after the 64-byte header.
                byte[] packet = new byte[(bytes.length + 64)];
                System.arraycopy(header, 0, packet, 0, 64);
                System.arraycopy(bytes, 0, packet, 64, bytes.length);
                return packet;
            }
        } catch (Exception e) {
            e.printStackTrace();
            header = new byte[0];
        }
        return header;
    }

    /**
     * Null when the context holds no session; the AES encode and decode paths both turn that into
     * an IllegalArgumentException.
     */
    protected byte[] getSessionKey() {
        SessionToken sessionToken = this.session.getSession();
        if (sessionToken == null) {
            return null;
        }
        return sessionToken.sessionKey;
    }

    /**
     * bArr must be non-null. The reply is Base64 that decodes to a 32-byte header plus an optional
     * body: byte 0 is the body encoding, bytes 3..6 a little-endian status, byte 7 the checksum
     * offset and bytes 8..11 the checksum characters. A bare 32-byte header with status 0 sets no
     * result.
     */
    final void handleResponse(byte[] bArr) {
        if (bArr.length == 0) {
            setResult(-2, getErrorMessage("receive size error"));
            return;
        }
        byte[] base64Decode = base64Decode(bArr);
        if (base64Decode == null) {
            setResult(-2, getErrorMessage("decrypt error"));
        } else if (base64Decode.length < 32) {
            setResult(-2, getErrorMessage("receive size error"));
        } else {
            // status code: bytes 3..6, little-endian
            byte[] statusBytes = new byte[4];
            System.arraycopy(base64Decode, 3, statusBytes, 0, 4);
            int i = 0;
            // Builds the value from byte 6 down to byte 4, multiplying by 256 each round, then
            // adds byte 3; negative bytes are lifted by 256 to read as unsigned. Example: bytes
            // 3..6 = 0x12,0,0,0 give 18, and 0xFF,0x01,0,0 give 1*256+255 = 511.
            for (int i2 = 0; i2 < 3; i2++) {
                i = statusBytes[3 - i2] >= 0 ? statusBytes[3 - i2] + i : (i + 256) + statusBytes[3 - i2];
                i *= 256;
            }
            int status = statusBytes[0] >= 0 ? statusBytes[0] + i : (i + 256) + statusBytes[0];
            // Status 2 marks the login invalid and logs out. Status 18 marks it invalid, destroys
            // the channel and removes the stored nativeAutoLogin preference. Both then still reach
            // the error result below.
            switch (status) {
                case 2:
                    ProtocolContext protocolContext = this.session;
                    Context appContext = this.context;
                    protocolContext.onLoginStateInvalid(this.context);
                    protocolContext.logout(appContext);
                    break;
                case 18:
                    ProtocolContext protocolContext2 = this.session;
                    Context appContext2 = this.context;
                    protocolContext2.onLoginStateInvalid(appContext2);
                    protocolContext2.destroyChannel(appContext2);
                    PreferenceStore.getInstance(this.context).remove("nativeAutoLogin");
                    break;
                default:
                    break;
            }
            // Any non-zero status is mapped by ProtocolContext.getErrorMessage to a result code
            // and text, and the body is never read.
            if (status != 0) {
                Pair2 errorMessage = ProtocolContext.getErrorMessage(this.context, status);
                setResult(((Integer) errorMessage.first).intValue(), (String) errorMessage.second);
                new StringBuilder("Post: <<<<<<\u4E0B\u884C : ACT = ").append(errorMessage.first).append((String) errorMessage.second);
                LogUtils.flush();
                return;
            }
            // Only a reply longer than the header carries a body to verify and decode.
            if (base64Decode.length != 32) {
                if (!verifyChecksum(base64Decode)) {
                    setResult(-2, getErrorMessage("checksum error"));
                    return;
                }
                byte[] unpackBody = unpackBody(base64Decode);
                if (unpackBody == null) {
                    setResult(-2, getErrorMessage("decrypt error"));
                    return;
                }
                JSONObject parseJson = parseJson(unpackBody);
                new StringBuilder("Post: <<<<<<\u4E0B\u884C : ACT = ").append(this.actionType)
                        .append(parseJson == null ? "" : (Object) parseJson);
                LogUtils.flush();
                if (parseJson == null) {
                    setResult(-2, getErrorMessage("json error"));
                    return;
                }
                // ResultCode arrives as a string; a missing, empty or non-numeric value ends with
                // code -2.
                String resultCodeText = parseJson.optString("ResultCode", null);
                if (TextUtils.isEmpty(resultCodeText)) {
                    setResult(-2, getAbsentMessage("ResultCode"));
                    return;
                }
                int parseInt;
                try {
                    parseInt = Integer.parseInt(resultCodeText);
                } catch (NumberFormatException e) {
                    setResult(-2, getFormatMessage("ResultCode"));
                    return;
                }
                String resultText = parseJson.optString("Result", null);
                // A non-zero code is recorded here, but both branches below overwrite it.
                if (parseInt != 0) {
                    setResult(parseInt, resultText);
                }
                // A missing or non-numeric ErrorCode keeps -2 and takes the normal path.
                String errorCodeText = parseJson.optString("ErrorCode", null);
                int errorCode = -2;
                try {
                    errorCode = Integer.parseInt(errorCodeText);
                } catch (NumberFormatException e) {
                }
                // -5000 defers the result: it is reset to Integer.MIN_VALUE, a dialog is built
                // from ErrorMsg, and the outcome is set and delivered only when the dialog
                // answers. Content, BtnOneMsg and a numeric BtnOneType are required; if any is
                // missing, the method returns with no dialog and no result.
                if (errorCode == -5000) {
                    // the server asks for an error dialog before the result is delivered
                    setResult(Integer.MIN_VALUE, "");
                    JSONObject errorMsg = parseJson.optJSONObject("ErrorMsg");
                    if (errorMsg != null) {
                        String content = errorMsg.optString("Content", null);
                        if (!TextUtils.isEmpty(content)) {
                            String btnOneMsg = errorMsg.optString("BtnOneMsg", null);
                            if (!TextUtils.isEmpty(btnOneMsg)) {
                                String btnOneTypeText = errorMsg.optString("BtnOneType", null);
                                if (!TextUtils.isEmpty(btnOneTypeText)) {
                                    int btnOneType;
                                    try {
                                        btnOneType = Integer.parseInt(btnOneTypeText);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    String btnOneUrl = errorMsg.optString("BtnOneUrl", null);
                                    ErrorDialogInfo errorDialogInfo = new ErrorDialogInfo();
                                    errorDialogInfo.content = content;
                                    errorDialogInfo.buttonOneMessage = btnOneMsg;
                                    errorDialogInfo.buttonOneType = btnOneType;
                                    errorDialogInfo.buttonOneUrl = btnOneUrl;
                                    // The second button is optional and is attached only when its
                                    // message is present and its type parses; BtnTwoUrl may be
                                    // null.
                                    String btnTwoMsg = errorMsg.optString("BtnTwoMsg", null);
                                    if (!TextUtils.isEmpty(btnTwoMsg)) {
                                        String btnTwoTypeText = errorMsg.optString("BtnTwoType", null);
                                        String btnTwoUrl = errorMsg.optString("BtnTwoUrl", null);
                                        if (!TextUtils.isEmpty(btnTwoTypeText)) {
                                            try {
                                                int btnTwoType = Integer.parseInt(btnTwoTypeText);
                                                errorDialogInfo.buttonTwoMessage = btnTwoMsg;
                                                errorDialogInfo.buttonTwoType = btnTwoType;
                                                errorDialogInfo.buttonTwoUrl = btnTwoUrl;
                                            } catch (NumberFormatException e) {
                                            }
                                        }
                                    }
                                    this.errorMessageShowed = true;
                                    LogUtils.flush();
                                    Intent intent = new Intent(this.context, AssistActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("bundle_key_error_msg", errorDialogInfo);
                                    final String serverDesc = resultText;
                                    final int code = parseInt;
                                    final JSONObject response = parseJson;
                                    AssistActivity.setInvoker(new ActivityInvoker(new ICallback() {
                                        @Override
                                        public final void onCallback(int dialogResult, String dialogDesc, Object obj) {
                                            LogUtils.flush();
                                            // -5001 from the dialog runs the normal handleResult
                                            // path with the saved code, text and JSON, and any
                                            // other answer sets -2; either way this path calls
                                            // notifyCallback itself with the stored callback.
                                            if (dialogResult == -5001) {
                                                Pair2<String, T> pair2 = new Pair2<>(null, null);
                                                if (!BaseRequest.this.handleResult(BaseRequest.this.session, code, pair2, response)) {
                                                    BaseRequest.this.setResult(-2, (String) pair2.first);
                                                } else {
                                                    // Server text wins over the subclass text when
                                                    // present, the same rule as the non-dialog path.
                                                    String desc = !TextUtils.isEmpty(serverDesc) ? serverDesc : (String) pair2.first;
                                                    BaseRequest.this.setResultWithData(code, desc, pair2.second);
                                                }
                                            } else {
                                                BaseRequest.this.setResult(-2, "");
                                            }
                                            BaseRequest.this.notifyCallback(BaseRequest.this.callback);
                                        }
                                    }, ErrorDialogActivity.class));
                                    // The application context can start an activity only with
                                    // FLAG_ACTIVITY_NEW_TASK, which is added above.
                                    this.context.startActivity(intent);
                                }
                            }
                        }
                    }
                } else {
                    // handleResult fills pair2 as an out-parameter, with first as a description
                    // and second as the data; a false return turns into code -2 with that
                    // description.
                    Pair2<String, T> pair2 = new Pair2<>(null, null);
                    if (!handleResult(this.session, parseInt, pair2, parseJson)) {
                        setResult(-2, (String) pair2.first);
                    } else {
                        // Example: ResultCode "0", an empty Result and pair2.first "ok" give
                        // resultCode 0 and resultDesc "ok".
                        setResultWithData(parseInt, TextUtils.isEmpty(resultText) ? (String) pair2.first : resultText, pair2.second);
                    }
                }
            }
        }
    }

    /**
     * The default rejects every reply, so a subclass that can succeed must override it and return
     * true.
     */
    protected boolean handleResult(ProtocolContext protocolContext, int i, Pair2<String, T> pair2, JSONObject jSONObject) {
        return false;
    }

    /**
     * This and the absent, format and error helpers below all return the localized
     * bdp_request_data_error string, found by resource name.
     */
    private String getDataErrorMessage() {
        return this.context.getString(ResIdUtils.getResId(this.context, "bdp_request_data_error", "string"));
    }

    protected final String getNetErrorMessage() {
        return this.context.getString(ResIdUtils.getResId(this.context, "bdp_request_net_error", "string"));
    }

    protected final String getAbsentMessage(String str) {
        String dataErrorMessage = getDataErrorMessage();
        Object[] objArr = {"absent", str};
        return dataErrorMessage;
    }

    protected final String getFormatMessage(String str) {
        String dataErrorMessage = getDataErrorMessage();
        Object[] objArr = {"format", str};
        return dataErrorMessage;
    }

    final String getErrorMessage(String str) {
        String dataErrorMessage = getDataErrorMessage();
        Object[] objArr = {str};
        return dataErrorMessage;
    }

    /**
     * The only setter of data, used on the success paths so the callback receives the parsed
     * value.
     */
    final void setResultWithData(int i, String str, T t) {
        this.resultCode = i;
        this.resultDesc = str;
        this.data = t;
    }
}
