// Stand-in for the passport SDK's SMS-view callback (com.baidu.sapi2.callback): outcomes of SmsLoginView, sent by PassportSDK.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class SmsViewLoginCallback {
    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    /** The login must go on in the web flow instead. */
    public abstract void onNeedBack(WebAuthResult result);

    public abstract void onCheckCodeViewShow();

    public abstract void onCheckCodeViewHide();
}
