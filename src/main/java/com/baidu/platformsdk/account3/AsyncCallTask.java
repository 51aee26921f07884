/*
 * Runs a Callable on the cached ExecutorPool and maps the result to callback codes. A non-null
 * result gives code 0 with "ok". A null result gives Integer.MIN_VALUE with a null description,
 * and an exception gives Integer.MIN_VALUE with its message.
 */
package com.baidu.platformsdk.account3;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.ExecutorPool;

import java.util.concurrent.Callable;

public final class AsyncCallTask<T> {
	
	 Callable<T> task;
	 ICallback<T> callback;

	 public AsyncCallTask(Callable<T> task, ICallback<T> callback) {
	     this.task = task;
	     this.callback = callback;
	 }

	 public void execute() {
	     final Runnable r = new Runnable() {
	         public void run() {
	             try {
	            	 // The callback runs on the pool thread; any switch to another thread depends
	            	 // on the callback passed in.
	            	 T t = task.call();
	            	 if(callback!=null){
	            		 if(t==null){
	            			 callback.onCallback(Integer.MIN_VALUE, null, null);
	            		 }else{
	            			 callback.onCallback(0, "ok", t);
	            		 }
	            	 }
	             } catch (Exception e) {
	                 // An exception is printed, and the callback is then called with code
	                 // Integer.MIN_VALUE and the exception message.
	                 e.printStackTrace();
	                 if(callback!=null){
	                	 callback.onCallback(Integer.MIN_VALUE, e.getMessage(), null);
	                 }
	             }
	         }
	     };
	     ExecutorPool.getCachedPool().submit(r);
	 }
}
