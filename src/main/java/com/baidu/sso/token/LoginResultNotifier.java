/*
 * Turns a LoginResult into a JSON string and delivers it to a login listener on a newly started
 * thread, choosing one of four Runnable classes by operator and optionally resetting a
 * LoginStateManager flag first. It also maps numeric server codes into the 2009 to 2015 range used
 * when dispatching results.
 */
package com.baidu.sso.token;

import com.baidu.sso.SSOManager;
import com.baidu.sso.util.CommonUtil;
import com.baidu.sso.login.LoginStateManager;

import org.json.JSONObject;

public class LoginResultNotifier {

    /**
     * 给调用方返回状态
     * 
     * @param result 登录结果
     * @param listener 监听器
     * @param operator 运营商标志
     * @param unRegister 为true时重置对应的登录状态标志
     */
    public static synchronized void notifyListener(SSOManager.ISSOLoginListener listener,
            LoginResult result, int operator, boolean unRegister) {
        // A null result delivers nothing and resets no flag; a null listener does the same, since
        // the flag reset sits inside the listener check.
        if (null == result) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // Keys "0" to "3" hold status, error code, operator as a string and message;
            // FetchStepListener and SubmitStepListener read the status back from key "0".
            data.put("0", result.status);
            data.put("1", result.errorCode);
            data.put("2", String.valueOf(result.operator));
            data.put("3", result.message);
            String json = data.toString();
            if (null != listener) {
                // The flag is reset before the thread starts, so the listener already sees it
                // cleared.
                if (operator == 1) {
                    if (unRegister) {
                        LoginStateManager.getInstance().setCm(false);
                    }
                    new Thread(new CmFinishRunnable(listener, json)).start();
                } else if (operator == 2) {
                    if (unRegister) {
                        LoginStateManager.getInstance().setPending(false);
                    }
                    new Thread(new CtFinishRunnable(listener, json)).start();
                } else if (operator == 3) {
                    if (unRegister) {
                        LoginStateManager.getInstance().setCt(false);
                    }
                    new Thread(new CuFinishRunnable(listener, json)).start();
                } else {
                    if (unRegister) {
                        LoginStateManager.getInstance().setCu(false);
                    }
                    new Thread(new OtherFinishRunnable(listener, json)).start();
                }
            }
        } catch (Throwable e) {
            CommonUtil.logError(e);
        }
    }

    public static int mapErrorCode(int code) {
        // Codes 1 to 6 map in order to 2010 to 2015, e.g. 4 gives 2013; every other code,
        // including 0 and negatives, gives 2009.
        int result;
        if (code == 1) {
            result = 2010;
        } else if(code == 2) {
            result = 2011;
        } else if (code == 3) {
            result = 2012;
        } else if (code == 4) {
            result = 2013;
        } else if (code == 5) {
            result = 2014;
        } else if (code == 6) {
            result = 2015;
        } else {
            result = 2009;
        }
        return result;
    }
}
