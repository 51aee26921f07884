/*
 * Supplies the parsed pay channel list from a JSON cache saved under "bdp_pay", fetching it with
 * AccountPreferRequest when no cache loads. It can also refresh that cache without delivering
 * anything. Both tasks go to the inherited execute. Fetched JSON is stored with the inherited
 * saveJson, and the cache version is written under "pcv" in the "bdp_pref" preferences.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.JsonFileHelper;
import com.baidu.platformsdk.pay.order.AccountPreferRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;

import java.util.List;

import org.json.JSONObject;

public final class ChannelLoader extends JsonFileHelper {
	
	public final void loadChannels(Context context, ICallback<List<PayChannel>> callback) {
		execute(new CacheLoadTask(context, callback));
	}
	
	/**
	 * Only updates the cache and its version. No channel list is returned to any caller.
	 */
	public final void refreshChannels(Context context, String cacheVersion) {
		execute(new RemoteFetchTask(context, cacheVersion));
	}
	
	final class RemoteFetchTask implements Runnable {

		Context context;
		
		String code; // cache version code
		
		RemoteFetchTask(Context context, String code) {
			this.code = code;
			this.context = context;
		}
		
		@Override
		public final void run() {
			AccountPreferRequest httpRequest = AccountPreferRequest.createAccountPrefer(context);
			ICallback<JSONObject> iCallback = new ICallback<JSONObject>() {

				@Override
				public final void onCallback(int resultCode, String message, JSONObject data) {					
					// The version is recorded only after the request succeeds and saveJson reports
					// the JSON stored. A failed fetch or save therefore leaves the previous
					// version in place.
					if (resultCode == 0 && data != null && saveJson(context, data, "bdp_pay")) {						
						saveCacheVersion(context, code);
					}					
				}
			};
			ExecutorPool.createInstance().sendBlocking(httpRequest, iCallback);
		}
		
	}

	final class CacheLoadTask implements Runnable {

		ICallback<List<PayChannel>> callback;
		
		Context context;
		
		CacheLoadTask(Context context, ICallback<List<PayChannel>> callback) {
			this.callback = callback;
			this.context = context;			
		}
		
		@Override
		public final void run() {
			// A loaded cache is delivered as is. No refresh is started from here.
			JSONObject jsonObject = loadJson(context, "bdp_pay"); // try load cache
			if (jsonObject == null) {
				// With no usable cache, the stored version drops to "0" before the fetch, whatever
				// the fetch's outcome.
				saveCacheVersion(context, "0");// reset cache version
				AccountPreferRequest httpRequest = AccountPreferRequest.createAccountPrefer(context);
				ICallback<JSONObject> iCallback = new ICallback<JSONObject>() {
					@Override
					public final void onCallback(int resultCode, String message, JSONObject data) {
						if (resultCode == 0 && data != null ) {
							// The result of saveJson is ignored, so the fetched channels are
							// delivered even if caching them fails.
							saveJson(context, data, "bdp_pay");
							deliverChannels(data);				
						} else {
							// A failed or empty response reports Integer.MIN_VALUE with null data.
							// ChannelFilter passes that on as its own failure.
							callback.onCallback(Integer.MIN_VALUE, null, null);
						}				
					}
				};
				ExecutorPool.createInstance().sendBlocking(httpRequest, iCallback);				
			} else {
				deliverChannels(jsonObject);
			}
		}
		
		/**
		 * Parses the JSON into PayChannel objects and reports them with code 0.
		 */
		final void deliverChannels(JSONObject jsonObject) {
			PaymentChannelParser parser = new PaymentChannelParser();
			List<PayChannel> channels = parser.parseChannels(jsonObject);		
			callback.onCallback(0, null, channels);
		}
	}
	
	protected static void saveCacheVersion(Context context, String cacheVersion) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pcv", cacheVersion);
		// commit writes synchronously, and its boolean result is discarded.
		editor.commit();
	}

}
