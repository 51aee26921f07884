/*
 * Base for tasks whose lifecycle hooks run on the main thread: one Handler bound to the main
 * Looper queues onBegin followed by onStart, and later onCleanup, while execute hands background
 * work to the shared cached pool. Each queued hook catches and prints its own exception. Hooks
 * receive the application context rather than the caller's, and cancel clears whatever this
 * handler still has queued.
 */
package com.baidu.platformsdk.account3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.protocol.ExecutorPool;

public abstract class MainThreadTask implements Cancellable {

	Handler handler = new Handler(Looper.getMainLooper());
	Context context;

	public MainThreadTask(Context context) {
		
		// Only the application context is kept, so a passed Activity is not retained by the task;
		// a null argument throws NullPointerException here.
		this.context = context.getApplicationContext();
	}
	
	protected abstract void onStart(Context context);
	protected abstract void onError(Context context, int errorCode, String errorDesc);
	protected abstract void onComplete(Context context);
	protected void onCleanup(Context context) { }

	/**
	 * Runs on the main thread just before onStart.
	 */
	public void onBegin() { }

	/**
	 * Drops the hooks still queued on the main thread.
	 */
	@Override
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs background work of the task off the main thread.
	 */
	protected final void execute(Runnable work) {
		ExecutorPool.getCachedPool().submit(work);
	}
	
	/**
	 * onBegin and onStart run inside the same posted message, so onBegin always comes first; if
	 * onBegin throws, onStart is skipped for that post.
	 */
	final void postStart() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				try {
					
					onBegin();
					onStart(context);
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			}
		});	
	}
	
	final void postCleanup() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				
				try {
					
					onCleanup(context);
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			}
		});
	}
}
