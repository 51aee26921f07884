/*
 * Value object for an app's passport identity (appId, appKey, template) whose equality and hashing
 * treat null and empty strings as the same value.
 */
package com.baidu.platformsdk.passport;

import android.text.TextUtils;

public final class ProductLineInfo {
    public String appId;
    public String appKey;
    public String template;

    /**
     * Null and "" count as equal to each other and unequal to any non-empty string; otherwise
     * plain String equals decides.
     */
    private static boolean stringsEqual(String s1, String s2) {
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return true;
        }

        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            return false;
        }

        return s1.equals(s2);
    }


    @Override
    public final boolean equals(Object o) {
        boolean ok = false;
        if (o != null && o instanceof ProductLineInfo) {
            ProductLineInfo pli = (ProductLineInfo) o;

            ok = stringsEqual(this.appId, pli.appId)
                    && stringsEqual(this.appKey, pli.appKey)
                    && stringsEqual(this.template, pli.template);
        }

        return ok;
    }

    @Override
    public final int hashCode() {
        // Empty or null fields hash as 0, matching stringsEqual, so objects that are equal also
        // get equal hashes.
        int h = TextUtils.isEmpty(appId) ? 0 : appId.hashCode();
        h = 31 * h + (TextUtils.isEmpty(appKey) ? 0 : appKey.hashCode());
        return 31 * h + (TextUtils.isEmpty(template) ? 0 : template.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Null fields print as the text null, e.g. baidu passport {appID:null, appKey:k, tpl:t}.
        sb.append("baidu passport {appID:").append(appId).append(", appKey:")
                .append(appKey).append(", tpl:")
                .append(template).append("}");
        return sb.toString();
    }
}
