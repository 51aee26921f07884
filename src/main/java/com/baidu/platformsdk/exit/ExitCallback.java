/*
 * Decides what happens on game exit from a server reply: a zero result code with a string
 * containing a quoted type key opens ExitAdsDialog, and any other outcome exits the game directly
 * through GameExit.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;

import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.ICallback;

final class ExitCallback implements ICallback {
    final Activity activity;
    final OnGameExitListener listener;

    ExitCallback(Activity activity, OnGameExitListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Object data) {
        // The data must be a String or null, since this cast sits outside the try block.
        String json = (String) data;
        try {
            if (resultCode == 0 && (json != null && json.contains("\"type\""))) {

                ExitAdsDialog dialog = new ExitAdsDialog(activity, json, listener);
                dialog.show();

            } else {

                GameExit.exitGame(activity, listener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
