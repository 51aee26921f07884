package com.baidu.platform.ui.loginad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.common.CommonInfo;
import com.baidu.platform.statistics.StatisticsAgent;
import com.baidu.platform.util.FloatViewConfig;
import com.baidu.platform.ui.BDContainerActivity;

/**
 * Handles the exit dialog's hot game button. It dismisses the dialog first and then opens the hot
 * game page, if one is configured.
 */
public final class LoginAdDialog$8 implements android.view.View.OnClickListener {
    final LoginAdDialog loginAdDialog;
    final Dialog dialog;
    final Activity activity;

    public LoginAdDialog$8(final LoginAdDialog activity_kill_actionListener,final Dialog dialog,final Activity activity) {
        loginAdDialog = activity_kill_actionListener;
        this.dialog=dialog;
        this.activity=activity;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // A null hotGameUrl makes the click only dismiss the dialog and log nothing. An empty but
        // non-null url still logs the click.
        if (FloatViewConfig.hotGameUrl != null) {

            StatisticsAgent.getInstance();
            StatisticsAgent.getInstance();
            StatisticsAgent.onEvent(activity, "bd_exit_hot");

            // When the game service is bound, the url opens in a float view. Otherwise it opens in
            // the container activity.
            if (BDGameSDK.mIService != null) {
                Log.i("GameService", "start showFloatView:" + FloatViewConfig.hotGameUrl);
                try {
                    if (!TextUtils.isEmpty(FloatViewConfig.hotGameUrl)) {
                        // debugMode true gives 1 and false gives 2. The first assignment is always
                        // overwritten.
                        int fo=1;
                        if(FloatViewConfig.debugMode){
                            fo=1;
                        }else{
                            fo=2;
                        }
                        BDGameSDK.showFloatView(activity, fo, FloatViewConfig.hotGameUrl,CommonInfo.getInstance().getGameInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent= new Intent(activity, BDContainerActivity.class);
                // The function code 10001 matches the one the login ad bridge uses to open an
                // operate url.
                intent.putExtra("function_code", 10001);
                if (!TextUtils.isEmpty(FloatViewConfig.hotGameUrl)) {
                    intent.putExtra("bdp_operate_url", FloatViewConfig.hotGameUrl);
                }
                PlatformCore.getInstance().containerLauncher.attach(activity, intent);


                // The jump-to-hot-game broadcast is only sent on the container activity path, not
                // on the float view path.
                Intent i=new Intent();
                i.setAction("com.baidu.platform.ACTION_JUMP_HOTGAME");
                activity.sendBroadcast(i);
            }
        }
    }
}
