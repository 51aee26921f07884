package com.baidu.platformsdk.account;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;

/**
 * Turns the announcement interval text from the basic config into milliseconds and hands it to the
 * wrapped callback.
 */
public final class IntervalCallback
    implements ICallback
{
    final ConfigManager configManager;

    final ICallback callback;

    public IntervalCallback(ConfigManager configmanager, ICallback cb)
    {
        configManager = configmanager;
        callback = cb;
    }

    // Converts the interval from minutes to milliseconds.
    @Override
    public final void onCallback(int errCode, String errMsg, Object resultObj)
    {
        // The incoming error code is not read; BasicConfigTask gives a null value on any error,
        // which ends in -2 below.
        String content = (String)resultObj;
        if( callback != null )
        {
        	ICallback cb = callback;
            if( !TextUtils.isEmpty(content) )
            {
            	try
                {
            		// Example: "30" minutes gives 30 * 60000 = 1,800,000 ms. Non-numeric text
            		// throws here and falls through to -2.
            		long interval = Long.parseLong(content);
            		cb.onCallback(0, "", interval * 60000L);
                    return;
                }
                catch( Exception e )
                {
                }
            }
            cb.onCallback(-2, "AnnounceTimeInterval: format error", null);
        }
    }
}
