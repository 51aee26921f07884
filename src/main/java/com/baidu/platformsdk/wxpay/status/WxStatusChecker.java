package com.baidu.platformsdk.wxpay.status;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.utils.ExecutorHolder;
import com.baidu.platformsdk.wxpay.WxPayStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the WeChat app on this device, and downloads the APK the server names for installing
 * or updating it.
 */
public final class WxStatusChecker {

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
            status.supportCode = info.applicationInfo == null || info.applicationInfo.enabled ? 2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            status.supportCode = 1;
        }
        return status;
    }

    /**
     * Saves the APK at url as the given version in the app's cache, then hands it to the package
     * installer. The listener hears the start at once and the end on the main thread.
     */
    public static void download(Context context, final int version, final String url, final IDownloadListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onDownloadStarted();
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(appContext.getCacheDir(), "weixin_" + version + ".apk");
                final int error = fetch(url, file) ? install(appContext, file) : ERROR_DOWNLOAD;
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

    private static boolean fetch(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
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

    private static int install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return 0;
        } catch (RuntimeException e) {
            // no installer, or the system refuses to hand out a file uri
            return ERROR_INSTALL;
        }
    }
}
