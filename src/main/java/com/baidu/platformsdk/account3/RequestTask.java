/*
 * Runs one BaseRequest through an ExecutorPool when the task starts and delivers results to the
 * given callback; onError reports failures to that callback with null data.
 */
package com.baidu.platformsdk.account3;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;

public final class RequestTask<T> extends MainThreadTask {

	private BaseRequest<T> request;
	private ICallback<T> callback;
	
	private ExecutorPool loader;
	
	public RequestTask(Context context, BaseRequest<T> request, ICallback<T> callback) {
		
		super(context);
		this.request = request;
		this.callback = callback;
	}

	@Override
	public final void cancel() {
		
		// Before onStart has run, or after an earlier cancel, loader is null and this does
		// nothing; unlike the base cancel, it leaves the main-thread queue untouched.
		if(loader != null) {
			
			loader.cancelled = true;
			loader = null;
		}
	}
	
	@Override
	protected final void onStart(Context context) {
		
		loader = ExecutorPool.createInstance();
		loader.send(request, callback);
	}

	@Override
	protected final void onError(Context context, int errorCode, String errorDesc) {

		if(callback != null)
			callback.onCallback(errorCode, errorDesc, null);
	}
	
	@Override
	protected final void onComplete(Context context) {

	}
}
