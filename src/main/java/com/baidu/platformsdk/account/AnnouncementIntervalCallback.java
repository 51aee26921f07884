package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.order.AnnouncementList;
import com.baidu.platformsdk.pay.order.RawJsonRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * Decides whether announcements must be requested again. It receives the refresh interval in
 * milliseconds and compares it with the time of the last request kept under larm in the bdp_pref
 * preferences. It then either sends a RawJsonRequest, whose response AnnouncementCallback handles,
 * or serves the copy saved in the bdp_announcement file. The cached path ends with code 0 and the
 * active announcements, or -2 when nothing usable is saved.
 */
public final class AnnouncementIntervalCallback
    implements ICallback
{
    final ConfigManager configManager;

    final Context context;

    final ICallback callback;

    public AnnouncementIntervalCallback(ConfigManager configmanager, Context appContext, ICallback cb)
    {
        configManager = configmanager;
        context = appContext;
        callback = cb;
    }

    // Requests the announcements when the interval since the last request has passed, otherwise uses the cached ones.
    @Override
    public final void onCallback(int errCode, String errMsg, Object resultObj)
    {
        // IntervalCallback delivers null on any error, so a failure arrives here as a null
        // interval and the cache is used; errCode itself is never read.
        Long interval = (Long)resultObj;
        if( interval != null && interval > 0L )
        {
            SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
            long lastTime = sp.getLong("larm", 0L);
            // A stored time of 0 means no request has been made yet. Example: with an interval of
            // 1,800,000 ms and the last request at T, a call at T+1,000,000 uses the cache, and
            // one at T+1,800,000 or later sends a request.
            if( lastTime == 0L || ServerTime.getServerTime() - lastTime >= interval )
            {
                RawJsonRequest request = RawJsonRequest.createRawJson(context);
                // The interval arrives on the config file executor's thread, so the request is sent there.
                ExecutorPool.createInstance().sendBlocking(request, new AnnouncementCallback(context, callback));
                return;
            }
            
            AnnouncementList list = null;
            JSONObject content = JsonFileHelper.loadJson(context, "bdp_announcement");
            if( content != null )
            {
                list = AnnouncementList.parse(content);
            }

            if( content == null || list == null )
            {
                DeviceUtils.setLastAnnouncementTime(context, 0L);
            }
            if( list == null )
            {
                callback.onCallback(-2, "bdp_announcement: format error", null);
            }
            else
            {
                callback.onCallback(0, "", list.getActiveAt(ServerTime.getServerTime()));
            }
            
        }
        else
        {
            // A missing or non-positive interval turns off refetching, so only the saved copy is
            // served.
            AnnouncementList list = null;
            JSONObject content = JsonFileHelper.loadJson(context, "bdp_announcement");
            if( content != null )
            {
                list = AnnouncementList.parse(content);
            }

            if( content == null || list == null )
            {
                DeviceUtils.setLastAnnouncementTime(context, 0L);
            }
            if( list == null )
            {
                callback.onCallback(-2, "bdp_announcement: format error", null);
            }
            else
            {
                callback.onCallback(0, "", list.getActiveAt(ServerTime.getServerTime()));
            }
        }
    }
}
