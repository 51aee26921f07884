/*
 * Repeating timer on a Handler. Each message with what 0 carries the tick count in arg1 and is
 * re-sent every intervalMillis while running is true. The target is weakly held, so ticking stops
 * quietly once the target is collected.
 */
package com.baidu.platformsdk.ui.alert;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakTimerHandler<T> extends Handler {

	private long intervalMillis = 1000;
	private int count = 0;
	public boolean running;

	protected WeakReference<T> target;

	public WeakTimerHandler(T thiz) {
		target = new WeakReference<T>(thiz);
	}

	public final void start() {
		T t = target.get();
		if (t == null) {
			return;
		}

		running = true;

		Message tmsg = obtainMessage();
		tmsg.what = 0;
		// count is never changed, so ticks always start from 0.
		tmsg.arg1 = count;

		sendMessageDelayed(tmsg, intervalMillis);
	}

	protected abstract void onTick(T t, int count);

	protected abstract void onStopped(T t);

	public final void stop() {
		running = false;
		removeMessages(0);

		T t = target.get();
		if (t == null) {
			return;
		}

		onStopped(t);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = target.get();
		if (t == null) {
			return;
		}

		if (!running) {
			return;
		}

		onTick(t, msg.arg1);
		++msg.arg1;

		// The incoming message is recycled after dispatch, so its fields, including the
		// incremented arg1, are copied into a new message before it is re-sent.
		Message tmsg = obtainMessage();
		tmsg.copyFrom(msg);

		sendMessageDelayed(tmsg, intervalMillis);
	}
}
