/*
 * Reacts to the result of the update check: a usable model opens AppUpdateDialog, whose button
 * starts a download on a new thread while DownloadApkDialog shows progress. The worker thread
 * shares only the model, the file and a main-thread Handler with the UI. Every dialog change is
 * posted back to the main looper, and the last post dismisses the progress dialog before the
 * install or the failure toast.
 */
package com.baidu.platformsdk.utils.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platform.util.PathConfig;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.AppUpdateDialog;
import com.baidu.platformsdk.widget.DownloadApkDialog;

import java.io.File;

/**
 * Shows the update dialog when the check found a new package. Install downloads the package to
 * the download folder under the progress dialog and hands it to the package installer. A forced
 * update keeps the update dialog open.
 */
public final class UpdateActivityCallback implements ICallback<GameUpdateModel> {
    private final Activity activity;

    public UpdateActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, final GameUpdateModel model) {
        // A nonzero result, no model, no download URL or a finishing activity shows nothing; the
        // last check keeps a dialog off a window that is going away.
        if (resultCode != 0 || model == null || TextUtils.isEmpty(model.downloadUrl) || activity.isFinishing()) {
            return;
        }
        final AppUpdateDialog dialog = new AppUpdateDialog(activity);
        dialog.setApkSize(model.apkSize).setForce(model.forceUpdate).setButtonA(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // as the other installs: nothing until both permissions are there, the dialog stays
                if (!(PermissionUtils.checkApkInstallPermission(activity) && PermissionUtils.checkWritePermission(activity))) {
                    return;
                }
                // With forceUpdate set, the download starts while this dialog is still showing.
                if (!model.forceUpdate) {
                    dialog.dismiss();
                }
                download(model);
            }
        });
        dialog.show();
    }

    private void download(final GameUpdateModel model) {
        final DownloadApkDialog progress = new DownloadApkDialog(activity);
        progress.show();
        final Handler main = new Handler(Looper.getMainLooper());
        // Always the same name, the package name plus ".apk" under PathConfig.downloadPath, so a
        // later download overwrites the earlier file.
        final File file = new File(PathConfig.downloadPath + activity.getPackageName() + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // apkSize doubles as the total for the percent when the server sends no length.
                final boolean saved = DownloadUtils.save(model.downloadUrl, file, model.apkSize,
                        new DownloadUtils.ProgressListener() {
                            @Override
                            public void onProgress(final int percent) {
                                // The listener runs on this worker thread, so each percent is
                                // posted to the main looper before it touches the dialog.
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.updateProcess(percent);
                                    }
                                });
                            }
                        });
                // This is posted after every progress post from the same thread, so the main
                // looper runs all the updates before it dismisses the dialog.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // install is tried only when saving succeeded; a failure in either one
                        // shows the same toast.
                        if (!saved || !DownloadUtils.install(activity, file)) {
                            ToastUtil.show(activity, ResourceUtils.getString(activity, "bdp_update_download_failed"));
                        }
                    }
                });
            }
        }).start();
    }
}
