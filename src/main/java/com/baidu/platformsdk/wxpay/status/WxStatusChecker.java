/*
 * Two static helpers for WeChat that share no state. getStatus reads the installed package through
 * PackageManager into a fresh WxPayStatus. download fetches an APK on the shared executor, hands
 * it to the installer and reports the outcome on the main thread.
 */
package com.baidu.platformsdk.wxpay.status;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.ExecutorHolder;
import com.baidu.platformsdk.wxpay.WxPayStatus;

import java.io.File;

/**
 * Looks up the WeChat app on this device, and downloads the APK the server names for installing
 * or updating it.
 */
public final class WxStatusChecker {

    /**
     * The package getStatus looks up; when it is missing, supportCode becomes 1.
     */
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Download error codes: the APK could not be fetched or saved, or no installer took it. */
    private static final int ERROR_DOWNLOAD = -1;
    private static final int ERROR_INSTALL = -2;

    private WxStatusChecker() {
    }

    public static WxPayStatus getStatus(Context context) {
        WxPayStatus status = new WxPayStatus();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            status.appId = info.packageName;
            status.versionCode = info.versionCode;
            // A found package counts as ready (2) unless its ApplicationInfo says disabled (0); a
            // missing ApplicationInfo is taken as enabled.
            status.supportCode = info.applicationInfo == null || info.applicationInfo.enabled ? 2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            // appId and versionCode keep their field defaults on this path.
            status.supportCode = 1;
        }
        return status;
    }

    /**
     * Saves the APK at url as the given version in the app's cache, then hands it to the package
     * installer. The listener hears the start at once and the end on the main thread.
     */
    public static void download(Context context, final int version, final String url, final IDownloadListener listener) {
        // The background task holds only the application context, never an Activity passed in.
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        // Runs on the calling thread before any work starts, not through the main-thread post
        // below.
        listener.onDownloadStarted();
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // One file per version, e.g. version 1380 gives weixin_1380.apk in the cache dir,
                // so downloading the same version again writes the same file.
                final File file = new File(appContext.getCacheDir(), "weixin_" + version + ".apk");
                // Install is tried only after DownloadUtils.save returns true: a failed save gives
                // -1, a failed install gives -2, and both succeeding gives 0.
                final int error = !DownloadUtils.save(url, file, 0, null) ? ERROR_DOWNLOAD
                        : DownloadUtils.install(appContext, file) ? 0 : ERROR_INSTALL;
                // Posted to the main looper, so the finished or error callback runs on the UI
                // thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == 0) {
                            listener.onDownloadFinished(file.getAbsolutePath());
                        } else {
                            listener.onDownloadError(error);
                        }
                    }
                });
            }
        });
    }
}
