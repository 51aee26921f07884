/*
 * When run, delivers a saved error code and message to the task's onError hook with the task's
 * application context, printing any exception the hook throws so it does not escape the thread
 * running it.
 */
package com.baidu.platformsdk.account3;

final class ErrorRunnable implements Runnable {

	final MainThreadTask task;
	final int errorCode;
	final String errorMessage;
	
	ErrorRunnable(MainThreadTask task, int errorCode, String errorMessage) {
		
		this.task = task;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	@Override
	public void run() {
		
		try {

			task.onError(task.context, errorCode, errorMessage);
		} catch (Exception e) {

			e.printStackTrace();
		}			
	}	
}
