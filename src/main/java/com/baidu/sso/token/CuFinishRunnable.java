/*
 * Runnable that hands a prebuilt result JSON string to one ISSOLoginListener; LoginResultNotifier
 * starts it on a new thread for operator 3.
 */
package com.baidu.sso.token;

import com.baidu.sso.SSOManager;

final class CuFinishRunnable implements Runnable {

    final SSOManager.ISSOLoginListener listener;
    final String json;

    CuFinishRunnable(SSOManager.ISSOLoginListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        this.listener.onFinish(this.json);
    }
}
