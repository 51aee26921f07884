/*
 * Base token request that holds per-instance carrier, session, token and ticket state, performs
 * two network calls and turns their outcomes into ResponseData sent to ResultDispatcher.
 * fetchToken posts the operator, token, session id and app info and reports through
 * dispatchSuccessWithCode, which tags data type 2. submitToken posts the operator and ticket and
 * reports through dispatchFailureWithCode, which tags data type 4. Both return silently if the
 * login id is no longer registered in LoginStateManager, checked before and after the network
 * call. CuTokenRequest overrides the start methods and the refresh checks.
 */
package com.baidu.sso.token;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.sso.request.RemoteClient;
import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.util.AppUtil;
import com.baidu.sso.util.CommonUtil;
import com.baidu.sso.login.LoginStateManager;

import org.json.JSONObject;

/**
 * 获取Token的行为抽象
 */
public class TokenRequest implements TokenRequester {

    /**
     * These are static, so every instance shares the pair last stored by setCarrierKeys;
     * hasCarrierKeys reports false while either value of the needed pair is null or empty.
     */
    protected static String cmKey = "";
    protected static String cmSecret = "";
    protected static String ctKey = "";
    protected static String ctSecret = "";
    protected static String cuKey = "";
    protected static String cuSecret = "";

    protected Context context;  // Android系统上下文
    protected int operator;  // 运营商ID
    /**
     * Set by startFetch and read by both network calls and sendMessage; startSubmit leaves it
     * unchanged.
     */
    protected long timeoutMillis = 8000L;  // 网络超时长度，ms
    protected int loginType;  // 登录方式
    protected String ticket;  // 临时票据
    protected long ticketTime;  // 票据时效点(ms)
    protected String sessionId;  // 请求id
    protected String authToken;  // token
    protected long authTokenTime;  // token过期时间(ms)
    protected String authUserInfo;  // 用户信息
    /**
     * Static, so shared across instances: epoch seconds truncated to int, written by
     * beginAuthFetch and endTicketFetch.
     */
    public static int fetchStartSeconds = 0;  // 开始获取时间标志
    public static int fetchEndSeconds = 0;  // 结束获取时间标志

    public TokenRequest(Context context) {
        this.context = context;
    }

    /**
     * type must be exactly "cm", "ct" or "cu"; any other value, including null, changes nothing.
     */
    public static void setCarrierKeys(String type, String key, String secret) {
        if (TextUtils.equals(type, "cm")) {
            TokenRequest.cmKey = key;
            TokenRequest.cmSecret = secret;
        } else if (TextUtils.equals(type, "ct")) {
            TokenRequest.ctKey = key;
            TokenRequest.ctSecret = secret;
        } else if (TextUtils.equals(type, "cu")) {
            TokenRequest.cuKey = key;
            TokenRequest.cuSecret = secret;
        }
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * 根据运营商类型判断SDK的配置是否完成
     */
    protected boolean hasCarrierKeys() {
        // Each of operators 1, 2 and 3 needs both its key and its secret; any other operator,
        // including the default 0, reports false.
        boolean hasKeys = true;
        if (this.operator == 1) {
            if (TextUtils.isEmpty(TokenRequest.cmKey) ||
                    TextUtils.isEmpty(TokenRequest.cmSecret)) {
                hasKeys = false;
            }
        } else if (this.operator == 3) {
            if (TextUtils.isEmpty(TokenRequest.ctKey) ||
                    TextUtils.isEmpty(TokenRequest.ctSecret)) {
                hasKeys = false;
            }
        } else if (this.operator == 2) {
            if (TextUtils.isEmpty(TokenRequest.cuKey) ||
                    TextUtils.isEmpty(TokenRequest.cuSecret)) {
                hasKeys = false;
            }
        } else {
            hasKeys = false;
        }
        return hasKeys;
    }

    protected void clearAuthToken() {
        this.authToken = null;
        this.authTokenTime = 0;
        this.authUserInfo = null;
    }

    protected void clearTicket() {
        this.ticket = null;
        this.ticketTime = 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void endTicketFetch(Context context, int type) {
        fetchEndSeconds = (int) (System.currentTimeMillis() / 1000);
        RemoteClient.getInstance(context).prepare();
        this.clearTicket();
    }

    /**
     * The base version only prepares RemoteClient and, unlike startFetch, ignores the given
     * timeout.
     */
    public void startSubmit(Context context, int type, long timeoutMillis) {
        RemoteClient.getInstance(context).prepare();
    }

    protected void dispatchFailureWithCode(int id, int subType, int type, int errType, String token,
                                           int errCode, String errMsg) {
        // Data type 4 marks these results; every outcome of submitToken goes through here or
        // through dispatchFailure.
        ResponseData data = new ResponseData();
        data.type = 4;
        data.errorCode = errCode;
        data.message = errMsg;
        ResultDispatcher.getInstance().dispatch(id, subType, type, errType, token, data, true);
    }

    public void beginAuthFetch(Context context, int type) {
        fetchStartSeconds = (int) (System.currentTimeMillis() / 1000);
        RemoteClient.getInstance(context).prepare();
        this.clearAuthToken();
    }

    /**
     * msg goes into the token position, with error code -1.
     */
    protected void dispatchFailure(int loginId, int subType, int type, int errType, String msg) {
        this.dispatchFailureWithCode(loginId, subType, type, errType, msg, -1, "");
    }

    public void startFetch(Context context, int type, long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Lets the caller choose the data type instead of the fixed 2 or 4; errorCode and message keep
     * their defaults.
     */
    protected synchronized void dispatchWithType(int id, int subType, int type, int errType,
                                                 String token, int goal) {
        ResponseData data = new ResponseData();
        data.type = goal;
        ResultDispatcher.getInstance().dispatch(id, subType, type, errType, token, data, true);
    }

    protected void dispatchSuccess(int id, int subType, int type, int errType, String token) {
        this.dispatchSuccessWithCode(id, subType, type, errType, token, -1, "");
    }

    protected synchronized void dispatchSuccessWithCode(int id, int subType, int type, int errType,
                                                        String token, int errCode, String errMsg) {
        ResponseData data = new ResponseData();
        data.type = 2;
        data.errorCode = errCode;
        data.message = errMsg;
        ResultDispatcher.getInstance().dispatch(id, subType, type, errType, token, data, true);
    }

    public void fetchToken(int loginId) {
        JSONObject body = null;
        int respCode = -1;
        JSONObject respData = null;
        String uk = "";
        try {
            // The listener may be unregistered while this runs on a background thread; returning
            // here, and again after the network call, drops the result without dispatching
            // anything.
            if (!LoginStateManager.getInstance().isListenerRegistered(loginId))
                return;
            JSONObject params = new JSONObject();
            params.put("0", this.operator);
            // The current authToken is sent before clearAuthToken below wipes it.
            params.put("1", this.authToken);
            params.put("3", this.sessionId);
            params.put("4", AppUtil.getAppInfo(this.context));
            String content = RemoteClient.getInstance(this.context).postParams(params, this.timeoutMillis);
            if (!LoginStateManager.getInstance().isListenerRegistered(loginId)) {
                return;
            }
            if (TextUtils.isEmpty(content)) {
                // An empty or null response is reported with 4 and 2005, the message going in the
                // token position.
                this.dispatchSuccessWithCode(loginId, 4, 2005,
                        this.operator, "server req empty.", -1, "");
                return;
            }
            // Cached token state is cleared as soon as any response arrives, even if parsing below
            // then fails.
            this.clearAuthToken();
            body = new JSONObject(content);
            // A missing or non-numeric "0" reads as -1, which is non-zero, so it takes the error
            // branch and maps to 2009.
            respCode = body.optInt("0", -1);
            TokenPrefs.getInstance(this.context).setFetchTime(System.currentTimeMillis());
            if (respCode != 0) {
                TokenPrefs.getInstance(this.context).setFetchResult(4);
                // For example respCode 3 is dispatched as 2012, with the server's key "1" text as
                // the token and the raw code as errorCode.
                this.dispatchSuccessWithCode(loginId, 4, LoginResultNotifier.mapErrorCode(respCode),
                        this.operator, body.optString("1"), respCode, "");
                return;
            } else {
                TokenPrefs.getInstance(this.context).setFetchResult(0);
                String data = body.optString("1");
                // A key "1" value that is not JSON or lacks a data object is only logged; uk keeps
                // its initial value and the success result is still dispatched.
                try {
                    respData = new JSONObject(data).optJSONObject("data");
                    if (respData != null) {
                        uk = respData.optString("uk");
                    }
                } catch (Throwable unErrorHandle) {
                    CommonUtil.logError(unErrorHandle);
                }
            }
            // Success carries 0 and 0, the key "1" text as the token and the uk value in the
            // message slot.
            this.dispatchSuccessWithCode(loginId, 0, 0, this.operator,
                    body.optString("1"), respCode, uk);
        } catch (Throwable e) {
            CommonUtil.logError(e);
            // Any other failure, including a parse error in the outer response, reports 3 and
            // 2009.
            this.dispatchSuccess(loginId, 3, 2009, this.operator,
                    "post token unknown error.");
        }
    }

    public void submitToken(int loginId, int operator, String ticket) {
        String respBody = null;
        int respCode = -1;
        String respMsg = null;
        try {
            if (!LoginStateManager.getInstance().isListenerRegistered(loginId)) {
                return;
            }
            JSONObject params = new JSONObject();
            params.put("0", operator);
            params.put("1", ticket);
            // Only the operator argument and the ticket are posted, through the alternate post
            // method; the dispatches below use the operator field instead.
            respBody = RemoteClient.getInstance(this.context).postParamsAlt(params, this.timeoutMillis);
            if (!LoginStateManager.getInstance().isListenerRegistered(loginId)) {
                return;
            }
            if (TextUtils.isEmpty(respBody)) {
                this.dispatchFailure(loginId, 4, 2005, this.operator,
                        "server req empty.");
                return;
            }
            // The ticket is cleared as soon as a response arrives, before its code is checked.
            this.clearTicket();
            JSONObject resp = new JSONObject(respBody);
            respCode = resp.optInt("0", -1);
            respMsg = resp.optString("1");
            TokenPrefs.getInstance(this.context).setSubmitTime(System.currentTimeMillis());
            // Code 0 records result 0 and dispatches 0 and 0; any other code records 4 and
            // dispatches the mapped value, e.g. 6 becomes 2015.
            if (respCode == 0) {
                TokenPrefs.getInstance(this.context).setSubmitResult(0);
                this.dispatchFailureWithCode(loginId, 0, 0, this.operator, respMsg, respCode, "");
            } else {
                int dispatch = LoginResultNotifier.mapErrorCode(respCode);
                TokenPrefs.getInstance(this.context).setSubmitResult(4);
                this.dispatchFailureWithCode(loginId, 4, dispatch, this.operator, respMsg,
                        respCode, "");
            }
        } catch (Throwable e) {
            CommonUtil.logError(e);
            this.dispatchFailure(loginId, 3, 2009, this.operator,
                    "post token unknown error.");
        }
    }

    /**
     * 发送超时消息：what为登录id，arg1为运营商，arg2为当前步骤
     */
    protected void sendMessage(int loginId, int step) {
        // The login id in what matches the id that LoginStateManager.unregisterListener passes to
        // MessageDispatcher.cancel; the message is sent with timeoutMillis.
        Message message = new Message();
        message.what = loginId;
        message.arg1 = this.operator;
        message.arg2 = step;
        MessageDispatcher.getInstance().sendMessage(message, this.timeoutMillis);
    }

    /**
     * Token是否需要刷新，不需要时则无需再取，直接使用，实际工作依赖子类实现
     */
    protected boolean needsAuthRefresh() {
        // The base version never asks for a refresh; CuTokenRequest overrides both checks.
        return false;
    }

    /**
     * 票据是否需要刷新，实际工作依赖子类实现
     */
    protected boolean needsTicketRefresh() {
        return false;
    }
}
