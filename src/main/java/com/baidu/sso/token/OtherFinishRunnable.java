/*
 * Runnable that hands a prebuilt result JSON string to one ISSOLoginListener; LoginResultNotifier
 * starts it for any operator other than 1, 2 or 3.
 */
package com.baidu.sso.token;

import com.baidu.sso.SSOManager;

final class OtherFinishRunnable implements Runnable {

    final SSOManager.ISSOLoginListener listener;
    final String json;

    OtherFinishRunnable(SSOManager.ISSOLoginListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        this.listener.onFinish(this.json);
    }
}
