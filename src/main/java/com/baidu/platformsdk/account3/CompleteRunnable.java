/*
 * When run, passes the task's stored application context to its onComplete hook; an exception from
 * the hook is printed, not rethrown.
 */
package com.baidu.platformsdk.account3;

final class CompleteRunnable implements Runnable {

	final MainThreadTask task;
	
	CompleteRunnable(MainThreadTask task) {
		
		this.task = task;
	}
	
	@Override
	public void run() {
		
		try {
			
			task.onComplete(task.context);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
