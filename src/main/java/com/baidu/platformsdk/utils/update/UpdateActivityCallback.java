package com.baidu.platformsdk.utils.update;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.widget.AppUpdateDialog;

/**
 * Shows the update dialog when the check found a new package; install hands the download to the
 * browser. A forced update keeps the dialog open.
 */
public final class UpdateActivityCallback implements ICallback<GameUpdateModel> {
    private final Activity activity;

    public UpdateActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, final GameUpdateModel model) {
        if (resultCode != 0 || model == null || TextUtils.isEmpty(model.downloadUrl) || activity.isFinishing()) {
            return;
        }
        final AppUpdateDialog dialog = new AppUpdateDialog(activity);
        dialog.setApkSize(model.apkSize).setForce(model.forceUpdate).setButtonA(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadUtils.download(activity, model.downloadUrl);
                if (!model.forceUpdate) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
