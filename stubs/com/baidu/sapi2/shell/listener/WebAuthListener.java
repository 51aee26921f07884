// Stand-in for the passport SDK's login listener (com.baidu.sapi2.shell.listener): password and social logins report here.
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class WebAuthListener {
    /** Before the account becomes the session. */
    public abstract void beforeSuccess(SapiAccount account);

    public abstract void onSuccess(WebAuthResult result);

    public abstract void onFailure(WebAuthResult result);
}
