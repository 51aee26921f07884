package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.MainThreadTask;
import com.baidu.platformsdk.protocol.ConfigRequest;
import com.baidu.platformsdk.protocol.ConfigResult;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Keeps the basic config JSON in the bdp_basic file, tagged with a version number held as the bcv
 * string in the bdp_pref preferences. BasicConfigTask takes the version from ProtocolContext and
 * runs a FetchTask. That task serves the cached JSON when the version matches, and otherwise sends
 * a ConfigRequest whose response FetchTaskCallback saves. The task then pulls one string value by
 * key from the JSON. The version is stored only after the file is saved and is reset to 0 when the
 * file is missing, so the two stay in step.
 */
public final class ConfigManager extends JsonFileHelper
{
    /**
     * Returns 0 when the value is absent or not a decimal integer; for example "12" gives 12 and
     * "abc" gives 0.
     */
    protected static int getStoredVersion(Context context)
    {
        int bcv = 0;
        SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        String bcvStr = sp.getString("bcv", "0");
        try
        {
            bcv = Integer.parseInt(bcvStr);
        }
        catch( Exception e )
        {
            bcv = 0;
        }
        return bcv;
    }

    protected static void storeVersion(Context context, String bcv)
    {
        SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("bcv", bcv);
        // commit writes synchronously, so the version is on disk before the caller goes on.
        editor.commit();
    }

    /**
     * As an inner class it needs the enclosing ConfigManager instance; FetchTaskCallback reads its
     * fields once the response arrives.
     */
    final class FetchTask
            implements Runnable
    {
        String version;

        Context appContext;

        ICallback<ConfigResult> callback;

        FetchTask(Context context, String ver, ICallback<ConfigResult> cb)
        {
            version = ver;
            appContext = context;
            callback = cb;
        }

        // Uses the cached basic config when its stored version matches, otherwise requests it.
        @Override
        public final void run()
        {
            int storedVerion = getStoredVersion(appContext);
            // The stored number is turned back into decimal text before comparing, so a version of
            // "12" matches a stored 12.
            if( version.equals(String.valueOf(storedVerion)) )
            {
                JSONObject content = loadJson(appContext, "bdp_basic");
                int jsonSaved = 0;
                // A matching version without a readable file means the cache is gone; the version
                // is reset to 0 and the code falls through to a fresh request.
                if( content == null )
                {
                    storeVersion(appContext, "0");
                }
                else
                {
                    jsonSaved = 1;
                    if( callback != null )
                    {
                        callback.onCallback(0, "", new ConfigResult(content));
                    }
                }

                // Once the cached JSON is found the task ends here, even when there is no callback
                // to tell.
                if( jsonSaved != 0 )
                {
                    return;
                }
            }

            ConfigRequest request = ConfigRequest.create(appContext);
            // run() is on the file executor's thread, so the request is sent there.
            ExecutorPool.createInstance().sendBlocking(request, new FetchTaskCallback(this));
        }

    }

    public final class BasicConfigTask extends MainThreadTask
    {
        String key;
        
        ICallback<String> callback;
        
        public BasicConfigTask(Context context, String name, ICallback<String> cb)
        {
            super(context);
            key = name;
            callback = cb;
        }

        @Override
        public final void onBegin()
        {
        }

        @Override
        public final void onStart(Context context)
        {
            // The access token serves as the config version; an empty one is reported as -2
            // without touching any file or the network.
            String version = ProtocolContext.getInstance().getAccessToken();
            if( TextUtils.isEmpty(version) )
            {
                if( callback != null )
                {
                    callback.onCallback(-2, "BasicConfigVer : format error", null);
                }
                return;
            }

            execute(new FetchTask(context, version, new ICallback<ConfigResult>()
            {
                @Override
                public final void onCallback(int errCode, String errMsg, ConfigResult result)
                {
                    if( callback == null )
                    {
                        return;
                    }
                    if( result == null )
                    {
                        // A null result with code 0 is turned into Integer.MIN_VALUE, so the
                        // caller never sees success without a value.
                        if( errCode == 0 )
                        {
                            errCode = Integer.MIN_VALUE;
                        }
                        callback.onCallback(errCode, errMsg, null);
                        return;
                    }

                    // Only a non-empty string under key counts as success; a missing or empty
                    // value gives -2 with the key in the message.
                    String content = JsonUtils.getString(result.json, key);
                    if( TextUtils.isEmpty(content) )
                    {
                        callback.onCallback(-2, key + ": format error", null);
                    }
                    else
                    {
                        callback.onCallback(0, "", content);
                    }
                }

            }));
        }
        
        @Override
        public final void onError(Context context, int errCode, String errMsg)
        {
            if( callback != null )
            {
                callback.onCallback(errCode, errMsg, null);
            }
        }

        @Override
        public final void onComplete(Context context)
        {
        }

    }
}
