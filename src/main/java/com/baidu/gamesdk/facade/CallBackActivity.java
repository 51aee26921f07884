/*
 * Bridges the static login, pay, float view and account-change calls into a short-lived activity
 * that launches a fixed external TempActivity component for a result and passes that result back
 * to the caller's IResponse. Each static entry point stores its response in the static
 * pendingResponse slot, then starts this activity with an action string under intent_key_params.
 * onCreate takes ownership of that response, clears the slot, and forwards the action and its
 * extras through startActivityForResult. onActivityResult reports resultCode and resultDes through
 * the captured response and then finishes the activity. The slot is single and static, so only one
 * request can wait between a static call and the next onCreate.
 */
package com.baidu.gamesdk.facade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

public class CallBackActivity extends Activity {
	/**
	 * Holds this activity and the response taken from pendingResponse in onCreate, so
	 * onActivityResult can answer the right caller.
	 */
	private ActivityState state;
	/**
	 * Hand-off slot between a static entry point and the next onCreate. A second call made before
	 * onCreate runs overwrites the first response, and onCreate sets the slot back to null once it
	 * has taken it.
	 */
	private static IResponse<Void> pendingResponse;

	public static final String INTENT_KEY_PARAMS = "intent_key_params";
	private static final String TAG = "CallBackActivity";

	/**
	 * clientId is never put into the intent; only the action string travels to onCreate.
	 */
	public static void login(final Context context, String clientId,
			IResponse<Void> response) {

		Intent intent = new Intent(context, CallBackActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, "login");
		pendingResponse = response;
		context.startActivity(intent);

	}

	/**
	 * The order goes in as the PayOrderInfo extra; onCreate reads it back and forwards it
	 * unchanged to the external component.
	 */
	public static void pay(Activity context, PayOrderInfo orderInfo,
			IResponse<Void> response) {
		Intent intent = new Intent(context, CallBackActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, "pay");
		intent.putExtra("PayOrderInfo", orderInfo);
		pendingResponse = response;
		context.startActivity(intent);

	}

	/**
	 * downOnOff, url and buildH5 are copied into extras here, then copied a second time into the
	 * outgoing intent by the float_view branch of onCreate.
	 */
	public static void showFloatView(Activity activity, final int downOnOff,final String url,final String buildH5,IResponse<Void> response) {
		Log.i(TAG, "showFloatView ");

		Intent intent = new Intent(activity, CallBackActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, "float_view");
		intent.putExtra("downOnOff", downOnOff);
		intent.putExtra("url", url);
		intent.putExtra("buildH5", buildH5);
		pendingResponse = response;
		activity.startActivity(intent);

	}
	
	/**
	 * Read only by the float_view branch of onCreate, which sends it as the isAidlStart extra.
	 * Because it is public and static, any change applies to every later float view launch.
	 */
	public static boolean IS_AIDL_START = true;

	public static void changeAccount(final Context context, String clientId,
			IResponse<Void> response) {

		Intent intent = new Intent(context, CallBackActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, "change_account");
		pendingResponse = response;
		context.startActivity(intent);

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// When the returned intent has no resultCode extra, the code defaults to 1. When data
			// itself is null, the whole block is skipped and the caller is never called back.
			int resultCode2 = data.getIntExtra("resultCode", 1);
			String resultDes = data.getStringExtra("resultDes");

			ActivityState state = this.state;
			state.response.onResponse(resultCode2, resultDes, null);
			// state.activity is this activity, so the check only stops finish from being called on
			// an activity that is already finishing.
			if (state.activity != null && !state.activity.isFinishing()) {
				state.activity.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before any content is set on the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without a pending response there is nobody to notify, so the activity closes at once and
		// launches nothing.
		if (pendingResponse == null) {
			finish();
		} else {
			IResponse<Void> response = pendingResponse;
			ActivityState state = new ActivityState();
			state.activity = this;
			state.response = response;
			this.state = state;
			// Cleared right after capture, so a later static call cannot be paired with this
			// instance.
			pendingResponse = null;

			String params = null;
			if (getIntent() != null) {
				params = getIntent().getStringExtra("intent_key_params");
			}

			// An empty or unrecognised action leaves the activity open with no child launched and
			// no callback made.
			if (!TextUtils.isEmpty(params)) {
				if (params.equals("pay")) {
					// pay
					PayOrderInfo payOrderInfo = (PayOrderInfo) getIntent()
							.getParcelableExtra("PayOrderInfo");
					Log.i(TAG, "startPay ");
					Intent intent = new Intent();
					String packageString = "com.baidu.platformsdk.wxpay";
					String activityServiceName = "com.baidu.gamesdk.impl.TempActivity";
					intent.setComponent(new ComponentName(packageString,
							activityServiceName));
					intent.putExtra("params", params);
					intent.putExtra("PayOrderInfo", payOrderInfo);
					// Every branch uses request code 0, and onActivityResult never checks the
					// code, so any returned result goes to the captured response.
					startActivityForResult(intent, 0);
				} else if (params.equals("login")) {
					// login
					Log.i(TAG, "startLogin ");
					Intent intent = new Intent();
					String packageString = "com.baidu.platformsdk.wxpay";
					String activityServiceName = "com.baidu.gamesdk.impl.TempActivity";
					intent.setComponent(new ComponentName(packageString,
							activityServiceName));
					intent.putExtra("params", params);
					startActivityForResult(intent, 0);
				}else if(params.equals("float_view")){
					// showFloatView
					int downOnOff = getIntent().getIntExtra("downOnOff",0);
					String url = getIntent().getStringExtra("url");
					String buildH5 = getIntent().getStringExtra("buildH5");
					Log.i(TAG, "startShowFloatView ");
					Intent intent = new Intent();
					String packageString = "com.baidu.platformsdk.wxpay";
					String activityServiceName = "com.baidu.gamesdk.impl.TempActivity";
					intent.setComponent(new ComponentName(packageString,
							activityServiceName));
					// isAidlStart is sent only on float view launches; the other actions carry
					// just params and their own extras.
					intent.putExtra("isAidlStart", IS_AIDL_START);
					intent.putExtra("params", params);
					intent.putExtra("downOnOff",downOnOff);
					intent.putExtra("url",url);
					intent.putExtra("buildH5", buildH5);
					startActivityForResult(intent, 0);
				}
				else if (params.equals("change_account")) {
					// change account
					Log.i(TAG, "change_account ");
					Intent intent = new Intent();
					String packageString = "com.baidu.platformsdk.wxpay";
					String activityServiceName = "com.baidu.gamesdk.impl.TempActivity";
					intent.setComponent(new ComponentName(packageString,
							activityServiceName));
					intent.putExtra("params", params);
					startActivityForResult(intent, 0);
				}
			}
		}

	}

	static final class ActivityState {
		Activity activity;
		IResponse<Void> response;

		ActivityState() {
		}
	}
}
