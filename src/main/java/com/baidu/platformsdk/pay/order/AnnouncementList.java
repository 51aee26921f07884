/*
 * Parses a JSON AnnounceList into timed announcement entries and filters them by a moment in time.
 * parse is all-or-nothing: any malformed entry makes it return null rather than a partial list.
 * getActiveAt copies each entry whose begin and end times enclose the given millisecond value into
 * a new Announcement.
 */
package com.baidu.platformsdk.pay.order;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnnouncementList {
    private List<AnnounceEntry> announcements;

    private AnnouncementList() {

    }

    /**
     * No time zone is set on the format, so the device default zone applies. An unparseable string
     * yields 0, so a bad BeginTime lets the entry count as started at any later time, while a bad
     * EndTime means it is never active.
     */
    @SuppressLint("SimpleDateFormat")
    private static long parseTime(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static AnnouncementList parse(JSONObject obj) {
        JSONArray announceList = obj.optJSONArray("AnnounceList");

        // A missing or non-array AnnounceList gives null, not an empty list.
        if (announceList == null) {
            return null;
        }

        List<AnnounceEntry> entries = new ArrayList<AnnounceEntry>();

        for (int i = 0; i < announceList.length(); ++i) {
            final JSONObject json;

            // An element that is not an object, or that lacks AnnounceId, Content, BeginTime or
            // EndTime, aborts the whole parse with null. Only LinkUrl may be empty.
            try {
                json = announceList.getJSONObject(i);
            } catch (JSONException e) {
                return null;
            }

            String announceId = json.optString("AnnounceId");
            if (TextUtils.isEmpty(announceId)) {
                return null;
            }

            String content = json.optString("Content");
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            String linkUrl = json.optString("LinkUrl");

            String beginTimeStr = json.optString("BeginTime");
            if (TextUtils.isEmpty(beginTimeStr)) {
                return null;
            }

            String endTimeStr = json.optString("EndTime");
            if (TextUtils.isEmpty(endTimeStr)) {
                return null;
            }

            long beginTime = parseTime(beginTimeStr);
            long endTime = parseTime(endTimeStr);

            AnnounceEntry entry = new AnnounceEntry();

            entry.id = announceId;
            entry.content = content;
            entry.linkUrl = linkUrl;

            entry.beginTime = beginTime;
            entry.endTime = endTime;
            entries.add(entry);
        }

        AnnouncementList result = new AnnouncementList();
        result.announcements = entries;

        return result;
    }

    /**
     * @param currentTime 给定的时间毫秒数
     * @return 符合该时间条件的公告列表
     */

    public List<Announcement> getActiveAt(long currentTime) {
        // Returns an empty list, never null, when no entry matches or when announcements is unset.
        List<Announcement> list = new ArrayList<Announcement>(2);

        if (announcements != null) {
            for (int i = 0; i < announcements.size(); ++i) {
                AnnounceEntry entry = announcements.get(i);
                // Both bounds are inclusive: an entry with beginTime 1000 and endTime 2000 matches
                // currentTime 1000 and 2000, but not 2001.
                if (entry.beginTime <= currentTime && entry.endTime >= currentTime) {
                    Announcement announcement = new Announcement();
                    announcement.content = entry.content;
                    announcement.url = entry.linkUrl;
                    announcement.beginTime = entry.beginTime;
                    announcement.endTime = entry.endTime;
                    list.add(announcement);
                }
            }
        }

        return list;
    }
}
