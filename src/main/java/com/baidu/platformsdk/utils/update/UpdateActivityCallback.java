package com.baidu.platformsdk.utils.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platform.util.PathConfig;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.AppUpdateDialog;
import com.baidu.platformsdk.widget.DownloadApkDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        final File file = new File(PathConfig.downloadPath + activity.getPackageName() + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = fetch(model, file, main, progress);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (!saved || !install(file)) {
                            ToastUtil.show(activity, ResourceUtils.getString(activity, "bdp_update_download_failed"));
                        }
                    }
                });
            }
        }).start();
    }

    /** Saves the package, telling the progress dialog each new percent. */
    private static boolean fetch(GameUpdateModel model, File file, Handler main, final DownloadApkDialog progress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(model.downloadUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLength() > 0 ? connection.getContentLength() : model.apkSize;
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.updateProcess(percent);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            // no installer, or the system refuses to hand out a file uri
            return false;
        }
    }
}
