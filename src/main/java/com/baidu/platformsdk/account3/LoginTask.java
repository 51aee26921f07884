/*
 * Makes sure a protocol session exists before an owner MainThreadTask starts. If ProtocolContext
 * is not logged out, the owner gets cleanup and start posted at once. Otherwise a pool thread
 * tries a silent login when an appKey is set, then a guest login, and posts either an error or
 * completion to the owner's handler before start. Cancellation is a synchronized flag and is
 * checked after each blocking send.
 */
package com.baidu.platformsdk.account3;

import android.content.Context;

import com.baidu.platformsdk.account2.GuestLoginRequest2;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.NetworkResult;
import com.baidu.platformsdk.protocol.ProtocolContext;
import android.text.TextUtils;

public final class LoginTask implements Cancellable {

	Context context;
	private boolean cancelled = false;

	MainThreadTask owner;
	private ExecutorPool pool;

	public LoginTask(Context context, MainThreadTask owner) {
		this.context = context;
		this.owner = owner;
	}

	/**
	 * Sets the flag, stops the in-flight pool if there is one, and forwards to the owner. Being
	 * synchronized, it sees the pool that acquirePool last stored.
	 */
	@Override
	public synchronized void cancel() {
		cancelled = true;

		if (pool != null) {
			pool.cancelled = true;
		}

		if (owner != null) {
			owner.cancel();
		}
	}

	final void notifyResult(int error, String errorDesc) {
		owner.handler.post(new ErrorRunnable(owner, error, errorDesc));
	}

	final synchronized boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Fast path with no network. Cleanup is posted before start, and both go to the owner's
	 * handler.
	 */
	public final void start() {
		if (!ProtocolContext.getInstance().isLoggedOut()) { // no need for (re)login
			owner.postCleanup();
			owner.postStart();
			return;
		}

		ExecutorPool.getPool().submit(new Runnable() {

			@Override
			public void run() {
				if (isCancelled()) {
					return;
				}

				// Checked again on the pool thread. If another login finished in the meantime,
				// only postStart runs, without cleanup.
				if (ProtocolContext.getInstance().isLoggedOut()) {
					// 优先尝试静默登陆
					if (!TextUtils.isEmpty(ProtocolContext.getInstance().appKey)) {
						// A false result means the task was cancelled or an error was already
						// posted. When it returns true, execution continues into the guest login
						// below.
						if (!startRetry()) {
							return;
						}
					}

					// 访客登录
					ExecutorPool pool = acquirePool();
					BaseRequest request = GuestLoginRequest2.create(context);
					pool.sendBlocking(request, null);
					pool.sendBlocking(request, null);

					if (isCancelled()) {
						return;
					}
					// A non-zero code is posted through ErrorRunnable, and the owner is then never
					// started.
					if (request.resultCode != 0) {
						notifyResult(request.resultCode, request.resultDesc);
						return;
					}

					owner.handler.post(new CompleteRunnable(owner));
				}
				owner.postStart();
			}
		});
	}

	/**
	 * Silent-login loop. The sysUrlRedirected flag from each reply becomes the force flag of the
	 * next request. It returns true on code 0.
	 */
	private boolean startRetry() {
		boolean forceFlag = false;
		int retryCount = 0;
		boolean retryAble = true;

		while (retryAble) {
			ExecutorPool pool = acquirePool();
			NetworkResult request = NetworkResult.create(context, forceFlag);
			pool.sendBlocking(request, null);

			if (isCancelled()) { return false; }
			forceFlag = request.sysUrlRedirected;
			if (request.resultCode == 0) {
                // login success
				return true;
			}

			retryAble = request.needRestart;
			if (retryAble) {
				retryCount++;
				// A failure with needRestart is retried. After the 1st through 3rd such failures
				// retryCount is 1, 2 or 3, and the 4th makes it 4 > 3, so at most four attempts
				// are made before the error is posted.
				if(retryCount > 3){
					notifyResult(request.resultCode, request.resultDesc);
					return false;
				}
			} else {
				notifyResult(request.resultCode, request.resultDesc);
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the stored pool with a new instance, under the same lock as cancel().
	 */
	final synchronized ExecutorPool acquirePool() {
		pool = ExecutorPool.createInstance();
		return pool;
	}
}
