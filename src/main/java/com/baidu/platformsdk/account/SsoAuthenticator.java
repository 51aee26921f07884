/*
 * Receives sign-on information from a bound service and settles the request once. The connection
 * registers a result listener and asks for the information, and the listener parses the reply; a
 * timeout task covers a service that stays silent. A reply, an error or a timeout sets the
 * finished flag and then releases the timeout, the listener registration and the binding. These
 * steps run inline on the main thread and are posted through handler from other threads. The flag
 * is set only while a listener is present, whereas release runs regardless.
 */
package com.baidu.platformsdk.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.sso.aidl.SsoInfoListener;
import com.baidu.sso.aidl.SsoInfoService;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SsoAuthenticator {
	/**
	 * Sent to the service as the request argument in onServiceConnected.
	 */
	public static String sdkVersion = "0";

	boolean connected;
	private String label;
	private SsoListener listener;
	/**
	 * Set at most once by markDone or markResolved; later calls leave it unchanged.
	 */
	private boolean finished;
	private Handler handler;
	private SsoTimeoutTask timeoutTask;
	private SsoServiceConnection connection;
	private Context context;

	final void markDone() {
		if (!this.finished) {
			this.finished = true;
		}
	}

	final void markResolved() {
		if (!this.finished) {
			this.finished= true;
		}
	}

	/**
	 * Cancels the pending timeout and drops the binding; handler must be set whenever timeoutTask
	 * is. Both fields are nulled, so a second call does nothing and the several paths that release
	 * can overlap.
	 */
	final void release() {
		if (this.timeoutTask != null) {
			this.handler.removeCallbacks(this.timeoutTask);
			this.timeoutTask = null;
		}
		if (this.connection != null) {
			try {
				this.connection.unregisterCallback();
				// Unregistering comes before unbinding, while the binder is still usable; an
				// exception from either is printed and the connection is still cleared.
				SsoAuthenticator.this.context.unbindService(this.connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.connection = null;
		}
	}

	/**
	 * Posted to handler as the timeout; owner must be set before it runs.
	 */
	final class SsoTimeoutTask implements Runnable {
		SsoAuthenticator owner;

		@Override
		public final void run() {
			SsoAuthenticator.class.getSimpleName();
			StringBuilder sb = new StringBuilder();
			sb.append("SSO: ")
				.append(owner.label)
				.append(", ").append("Result: ")
				.append("service time out.");
			LogUtils.debug();
			// Cleared first so release does not try to remove the task that is already running.
			owner.timeoutTask = null;
			if (owner.listener != null) {
				// On the main looper the step runs inline; otherwise it is posted to handler so
				// the state change happens there.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					owner.markDone();
				} else {
					owner.handler.post(new Runnable() {
						@Override
						public void run() {
							owner.markDone();
						}
					});
				}
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				owner.release();
			} else {
				owner.handler.post(new Runnable() {
					@Override
					public void run() {
						owner.release();
					}
				});
			}
		}
	}

	final class SsoResultCallback extends SsoInfoListener.SsoInfoListenerStub {
		/**
		 * A reply counts as resolved only if it is non-empty after trimming and parses to a JSON
		 * object without an error_code key. For example {"a":1} resolves, while {"error_code":1}
		 * or a bare array does not, and malformed text throws into the catch below.
		 */
		@Override
		public final void onInfo(String result) {
			SsoAuthenticator.class.getSimpleName();
			StringBuilder sb = new StringBuilder();
			sb.append("SSO: ")
				.append(SsoAuthenticator.this.label)
				.append(", ")
				.append("Result:")
				.append(result);
		    LogUtils.debug();
		 
			if (result != null) {
				result = result.trim();
			}

			try {
				boolean bResolved = false;

				if (!TextUtils.isEmpty(result)) {
					JSONTokener jsonParser = new JSONTokener(result);
					Object jsonVal = jsonParser.nextValue();
					if (jsonVal instanceof JSONObject) {
						JSONObject jsonObj = (JSONObject) jsonVal;
						if (!jsonObj.has("error_code")) {
							bResolved = true;
						}
					}
				}

				if (bResolved) {
					if (SsoAuthenticator.this.listener != null) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							SsoAuthenticator.this.markResolved();
						} else {
							SsoAuthenticator.this.handler
									.post(new Runnable() {
										@Override
										public void run() {
								             SsoAuthenticator.this.markResolved();
										}

									});
						}
					}
				} else {
					if (SsoAuthenticator.this.listener != null) {
						if (Looper.myLooper() == Looper.getMainLooper()) {
							SsoAuthenticator.this.markDone();
						} else {
							SsoAuthenticator.this.handler.post(new Runnable() {
								@Override
								public void run() {
									SsoAuthenticator.this.markDone();
								}
							});
						}
					}
				}

				// Release follows the marking step, whichever outcome was chosen.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					SsoAuthenticator.this.release();
				} else {
					SsoAuthenticator.this.handler.post(new Runnable() {
						@Override
						public void run() {
							SsoAuthenticator.this.release();
						}
					});
				}
			} catch (Exception e) {
				// A parse or posting failure is logged and handled like an unresolved reply: mark
				// done, then release.
				e.printStackTrace();
				SsoAuthenticator.class.getSimpleName();
				StringBuilder sb1 = new StringBuilder();
				sb1.append("SSO: ")
					.append(SsoAuthenticator.this.label)
					.append(", ")
					.append("service connect exception: ")
					.append(e.getMessage());
				LogUtils.error();
				if (SsoAuthenticator.this.listener != null) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						SsoAuthenticator.this.markDone();
					} else {
						SsoAuthenticator.this.handler.post(new Runnable() {
							@Override
							public void run() {
								SsoAuthenticator.this.markDone();
							}
						});
					}
				}
				if (Looper.myLooper() == Looper.getMainLooper()) {
					SsoAuthenticator.this.release();
				} else {
					SsoAuthenticator.this.handler.post(new Runnable() {
						@Override
						public void run() {
							SsoAuthenticator.this.release();
						}
					});
				}
			}
		}
	}

	final class SsoServiceConnection implements ServiceConnection {
		SsoAuthenticator owner;
		/**
		 * Created on the first connection and reused after a reconnect, so registration and
		 * unregistration use the same object.
		 */
		private SsoInfoListener.SsoInfoListenerStub callback;
		private SsoInfoService service;

		public final void unregisterCallback() {
			if (this.service != null) {
				try {
					this.service.unregisterListener(this.callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			SsoAuthenticator.class.getSimpleName();
			StringBuilder s = new StringBuilder();
			s.append("SSO: ")
				.append(this.owner.label)
				.append(", ")
				.append("service connected.");
			LogUtils.debug();
			// The listener is registered before the request is sent, so it is in place when the
			// request goes out.
			this.service = SsoInfoService.SsoInfoStub.asInterface(binder);
			
			try {
				if (this.callback == null) {
					this.callback = this.owner.new SsoResultCallback();
				}
				this.service.registerListener(this.callback);
				this.service.requestInfo(SsoAuthenticator.sdkVersion);
			} catch (Exception e) {
				// A failure to register or request ends the attempt the same way as a failed
				// reply.
				e.printStackTrace();
				SsoAuthenticator.class.getSimpleName();
				StringBuilder sb = new StringBuilder();
				sb.append("SSO: ")
					.append(this.owner.label)
					.append(", ")
					.append("service connect exception: ")
					.append(e.getMessage());
				LogUtils.error();
				if (this.owner.listener != null) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						this.owner.markDone();
					} else {
						this.owner.handler.post(new Runnable() {
							@Override
							public void run() {
								owner.markDone();
							}
						});
					}
				}
				if (Looper.myLooper() == Looper.getMainLooper()) {
					this.owner.release();
				} else {
					this.owner.handler.post(new Runnable() {
						@Override
						public void run() {
							owner.release();
						}
					});
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			SsoAuthenticator.class.getSimpleName();
			StringBuilder s = new StringBuilder();
			s.append("SSO: ")
				.append(this.owner.label)
				.append(", ")
				.append("service disconnected.");
			LogUtils.debug();
			// Only the service reference is dropped; unregisterCallback then skips the service
			// call while the connection itself stays held until release.
			this.service = null;
		}
	}
}
