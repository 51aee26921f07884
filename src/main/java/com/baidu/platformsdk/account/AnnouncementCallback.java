/*
 * Handles the announcement request's response: a parseable response is saved to the
 * bdp_announcement JSON file and its entries active at the current server time are passed on. An
 * error, a null body or an unparseable body falls back to the saved file instead. The last
 * announcement time is stamped only after a successful save, and reset to 0 when the saved file is
 * missing or unparseable.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.order.AnnouncementList;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.utils.DeviceUtils;

import org.json.JSONObject;

final class AnnouncementCallback
    implements ICallback
{
    final Context context;

    final ICallback callback;

    AnnouncementCallback(Context appContext, ICallback cb)
    {
        context = appContext;
        callback = cb;
    }

    // Caches fresh announcements; falls back to the cached ones when the response is unusable.
    @Override
    public final void onCallback(int errCode, String errMsg, Object resultObj)
    {
        JSONObject content = (JSONObject)resultObj;
        if( errCode == 0 && content != null )
        {
            AnnouncementList list = null;
            list = AnnouncementList.parse(content);
            if( list != null )
            {
                // The time stamp follows the save, so it only advances when a copy exists on disk;
                // the caller still gets the fresh list if the save fails.
                if( JsonFileHelper.saveJson(context, content, "bdp_announcement") )
                {
                    DeviceUtils.setLastAnnouncementTime(context, ServerTime.getServerTime());
                }
                callback.onCallback(0, "", list.getActiveAt(ServerTime.getServerTime()));
                return;
            }
        }
        
        AnnouncementList list = null;
        content = JsonFileHelper.loadJson(context, "bdp_announcement");
        if( content != null )
        {
            list = AnnouncementList.parse(content);
        }

        // A missing file and a file that no longer parses both clear the stamp to 0.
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
