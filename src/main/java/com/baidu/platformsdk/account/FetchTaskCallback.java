package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.ConfigResult;

/**
 * Completes a ConfigManager.FetchTask once the config request answers. On success it saves the
 * JSON to bdp_basic and passes the result on. Otherwise it forwards the error code and message
 * with a null result.
 */
final class FetchTaskCallback
    implements ICallback
{
    final ConfigManager.FetchTask fetchTask;

    FetchTaskCallback(ConfigManager.FetchTask fetchTask)
    {
        this.fetchTask = fetchTask;
    }

    @Override
    public final void onCallback(int errCode, String errMsg, Object resultObj)
    {
        ConfigResult result = (ConfigResult)resultObj;
        if( errCode == 0 && result != null )
        {
            // The version is stored only when the save succeeded, so a failed save leaves the old
            // version and the next run requests again; the caller still gets the result.
            if( JsonFileHelper.saveJson(fetchTask.appContext, result.json, "bdp_basic") )
            {
                ConfigManager.storeVersion(fetchTask.appContext, fetchTask.version);
            }
            if( fetchTask.callback != null )
            {
                fetchTask.callback.onCallback(0, "", result);
            }
        }
        else if( fetchTask.callback != null )
        {
            fetchTask.callback.onCallback(errCode, errMsg, null);
        }
    }
}
