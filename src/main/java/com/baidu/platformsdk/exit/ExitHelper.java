/*
 * Static entry point with a private constructor. It builds a GameCallRequest carrying the
 * logged-in account's name and hands it, together with an ExitCallback, to ExecutorPool.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;

import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.protocol.ExecutorPool;

/**
 * The game's exit: asks the operation server for exit ads; ExitCallback then shows the ads dialog
 * or the plain exit dialog.
 */
public final class ExitHelper {

    private ExitHelper() {
    }

    public static void showExitDialog(Activity activity, OnGameExitListener listener) {
        GameCallRequest request = GameCallRequest.create(activity,
                SessionManager.InstanceHolder.instance.getAccountName());
        ExecutorPool.createInstance().send(request, new ExitCallback(activity, listener));
    }
}
