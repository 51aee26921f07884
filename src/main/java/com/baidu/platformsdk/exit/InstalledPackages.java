/*
 * Lists installed packages whose names end in .g.baidu as one comma-separated string, returning an
 * empty string when none match, the package list is empty or any lookup fails.
 */
package com.baidu.platformsdk.exit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public final class InstalledPackages {

    public static String getInstalledGamePackages(Context context) {

        String result = "";
        try {
            List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(0);
            if (packinfos == null || packinfos.isEmpty()) {
                return "";
            }
            for (int i = 0; i < packinfos.size(); i++) {
                if (packinfos.get(i).packageName.endsWith(".g.baidu")) {
                    // A comma goes only between names: matches a.g.baidu and b.g.baidu give
                    // a.g.baidu,b.g.baidu.
                    if (TextUtils.isEmpty(result)) {
                        result = result + packinfos.get(i).packageName;
                    } else {
                        result = result + "," + packinfos.get(i).packageName;
                    }
                }
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

}
