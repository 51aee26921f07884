// Stand-in for the passport SDK's global callback (com.baidu.sapi2.callback): hooks SapiAccountManager calls on its events.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.SapiAccount;

public abstract class GlobalCallback {
    /** After each login that changes the session. */
    public void onLoginStatusChange() {
    }

    public void onLogoutSuccess(SapiAccount account) {
    }

    /** When the SDK is used before SapiAccountManager.init. */
    public void onNeedInitPassSdk() {
    }
}
