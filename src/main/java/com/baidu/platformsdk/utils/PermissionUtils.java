/*
 * Wraps Android runtime-permission requests and the unknown-sources install permission, reporting
 * outcomes through a PermissionListener or a boolean. requestRuntimePermissions stores the
 * listener in a static field and asks only for permissions not yet granted. The host Activity must
 * forward its own onRequestPermissionsResult here so that the stored listener hears the outcome.
 * The install-permission path shows a ConfirmDialog that can open the system settings page.
 * checkWritePermission runs the runtime path for the two storage permissions.
 */
package com.baidu.platformsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Shared by every request, and each call to requestRuntimePermissions replaces it, so only the
     * most recent listener receives a result. onRequestPermissionsResult needs it to be set first.
     */
    private static PermissionListener mListener;

    /**
     * 请求运行时权限
     *
     * @param permissions 待申请的权限集合
     * @return true：已有全部权限
     */
    public static boolean requestRuntimePermissions(Activity activity, String[] permissions, PermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        //无权限的权限集合
        for (String permission : permissions) {
            // Permissions already granted are left out, so for {A, B} with only A granted, the
            // system dialog asks for B alone.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);//收集未授权权限
            }
        }
        //申请权限
        if (!permissionList.isEmpty()) {
            // Request code 1 is used for every request, and onRequestPermissionsResult does not
            // check it. Returning false means the answer comes later through the listener.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList
                    .size()]), 1);
            return false;
        } else {//已经获得授权
            // With nothing to ask for, granted() runs before returning true, so the listener is
            // called on both paths.
            mListener.granted();
            return true;
        }

    }

    /**
     * 请求权限回调处理
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array calls neither listener method.
        if (grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // permissions and grantResults are read at the same index, so the two arrays
                    // must match in length and order.
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                // Denied permissions arrive together in one call.
                mListener.denied(deniedPermissions);
            } else {
                // granted() fires once, only when every permission in the batch was granted.
                mListener.granted();
            }
        }
    }

    /**
     * 请求权限结果回调接口
     */
    public interface PermissionListener {

        /**
         * 授权成功情况
         */
        void granted();

        /**
         * 授权失败情况
         *
         * @param deniedPermissions 失败集合
         */
        void denied(List<String> deniedPermissions);

    }

    /**
     * 检查应用安装授权
     */
    public static boolean checkApkInstallPermission(Activity act) {
        // While the stored flag reads false, it is written true and the method returns true
        // without checking. The install-permission check and its dialog run only on calls made
        // after that.
        final boolean isFirstRun = PreferenceStore.getInstance(act).getBoolean("bdp_not_first_install");
        boolean getPermissionResult = true;
        if (isFirstRun) {
            getPermissionResult = getApkInstallPermission(act);
        } else {
            PreferenceStore.getInstance(act).putBoolean("bdp_not_first_install", true);
        }
        return getPermissionResult;
    }

    /**
     * Returns false right after showing the dialog, without waiting for the user's choice, so
     * callers must check again later. Below Android 8.0 the result is always true.
     */
    public static boolean getApkInstallPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasPermission = isHasInstallPermissionWithO(context);
            if (!hasPermission) {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setContent(context.getString(ResIdUtils.getResId(context, "bdp_account_need_setup_install_permission", "string")));
                dialog.setButtonB(context.getString(ResIdUtils.getResId(context, "bdp_account_need_setup_install_permission_comfirm", "string")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Uses the clicked view's context to open this app's unknown-sources
                        // settings page.
                        startInstallPermissionSettingActivity(v.getContext());
                    }
                });
                dialog.setButtonA(context.getString(ResIdUtils.getResId(context, "bdp_cancel", "string")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                return false;
            }
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean isHasInstallPermissionWithO(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null context reports no permission instead of failing.
            if (context == null) {
                return false;
            }
            return context.getPackageManager().canRequestPackageInstalls();
        }
        // Reached only below Android 8.0, where no per-app install grant is checked.
        return true;
    }

    /**
     * 8.0及以上 手机需要请求安装未知来源权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Context context) {
        if (context != null) {
            // The package: URI points the settings screen at this app's own entry.
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            context.startActivity(intent);
        }
    }

    /**
     * 6.0以上系统运行时申请写SD卡权限
     *
     * @return true：已有权限
     */
    public static boolean checkWritePermission(final Activity act) {
        boolean hasWritePermission = true;
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,//读储存
                Manifest.permission.WRITE_EXTERNAL_STORAGE//写储存
        };
        // Below Android 6.0 no request is made and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True only when both permissions are already held; otherwise the request is pending,
            // and a denial later shows a long Toast.
            hasWritePermission = requestRuntimePermissions(act, permissions, new PermissionListener() {
                @Override
                public void granted() {

                }

                @Override
                public void denied(List<String> deniedPermissions) {
                    Toast.makeText(act, "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();
                }
            });
        }
        return hasWritePermission;
    }
}
