// Stand-in for the passport SDK's login result (com.baidu.sapi2.shell.result): the login method and the kind of name used.
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
    /** "phone" or "username" after a success, else null. */
    public String accountType;
    private final String loginType;

    public WebAuthResult(int resultCode, String resultMsg, String loginType, String accountType) {
        super(resultCode, resultMsg);
        this.loginType = loginType;
        this.accountType = accountType;
    }

    public String getLoginType() {
        return loginType;
    }
}
