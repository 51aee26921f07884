/*
 * Asks ReceiverQuery for the receivers of the sso_action_t_m intent, groups them by package,
 * counts each package's receivers and marks this app's own, then sorts with EntryComparator and
 * outputs the package names as a JSON array. It also keeps one lazily created session id for the
 * process.
 */
package com.baidu.sso.sort;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.baidu.sso.device.ReceiverQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The apps on the device that carry the sso SDK (they receive "sso_action_t_m").
 */
public class ClientInfo {
    private static String sessionId;

    static class Entry {
        String packageName;
        /**
         * Number of matching receivers this package declares.
         */
        int count;
        /**
         * True only for this app's own package.
         */
        boolean flagged;
    }

    /**
     * Their packages as a JSON array: most sso receivers first, this app first among equals.
     * "" when the privacy gates refuse.
     */
    public static String getClientInfo(Context context) {
        List<ResolveInfo> receivers = ReceiverQuery.queryReceivers(context, new Intent("sso_action_t_m"), 0);
        // ReceiverQuery refuses with null; an empty list still gives "[]".
        if (receivers == null) {
            return "";
        }
        // Insertion order is kept, and Collections.sort is stable, so packages the comparator
        // ranks equal stay in first-seen order.
        Map<String, Entry> entries = new LinkedHashMap<>();
        for (ResolveInfo info : receivers) {
            String packageName = info.activityInfo.packageName;
            Entry entry = entries.get(packageName);
            if (entry == null) {
                entry = new Entry();
                entry.packageName = packageName;
                entry.flagged = packageName.equals(context.getPackageName());
                entries.put(packageName, entry);
            }
            // e.g. receivers from a, b, a give a a count of 2 and b a count of 1.
            entry.count++;
        }
        List<Entry> sorted = new ArrayList<>(entries.values());
        Collections.sort(sorted, new EntryComparator(new ClientInfo()));
        JSONArray packages = new JSONArray();
        for (Entry entry : sorted) {
            packages.put(entry.packageName);
        }
        return packages.toString();
    }

    /** One random id per process run. */
    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            // A random UUID without dashes: 32 hex characters.
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }
}
