/*
 * Builds a two-button ConfirmDialog from string resources looked up by name. The exit button
 * dismisses the dialog before calling quit, so the dialog is gone before the game is told or the
 * process ends. quit is package-visible and holds all of the exit logic.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;
import android.os.Process;
import android.view.View;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;

/**
 * The plain exit dialog: exiting tells the game and tears the SDK down (or ends the process when
 * the game gave no listener); cancelling just closes the dialog.
 */
final class GameExit {

    private GameExit() {
    }

    static void exitGame(Activity activity, final OnGameExitListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContent(ResourceUtils.getString(activity, "bdp_exit_game_confirm"));
        dialog.setButtonA(ResourceUtils.getString(activity, "bdp_exit_game_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                quit(listener);
            }
        }, ConfirmDialog.ButtonType.notSuggestion);
        dialog.setButtonB(ResourceUtils.getString(activity, "bdp_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Tells the game and tears the SDK down, or ends the process when the game gave no listener. */
    static void quit(OnGameExitListener listener) {
        // With a listener, the game is told in onGameExit before BDGameSDK.destroy runs, so the
        // SDK is still up during that call.
        if (listener != null) {
            listener.onGameExit();
            BDGameSDK.destroy();
        } else {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
