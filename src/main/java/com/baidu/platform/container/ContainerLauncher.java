/*
 * Prepares the Intent that opens the SDK container activity and routes view requests to it. attach
 * must run first: it initialises the platform and event dispatcher and stores the intent and host
 * context that showView later uses. showView either starts a new container activity carrying the
 * requested view id, or, when a container is already running, asks it to switch views directly.
 */
package com.baidu.platform.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platform.EventDispatcher;
import com.baidu.platform.PlatformInit;
import com.baidu.platform.helper.ActivityCallbackHelper;
import com.baidu.platform.ui.BDContainerActivity;

/**
 * container启动器。
 * 
 */
public final class ContainerLauncher{

	private Intent launchIntent;
	private Context hostContext;
	public ActivityCallbackHelper callbackHelper = new ActivityCallbackHelper();
	public BDContainerActivity containerActivity;

	/**
	 * 初始化启动器
	 * 
	 * @param context
	 *            宿主上下文
	 * @param intent
	 *            启动Intent
	 */
	public void attach(Context context, Intent intent) {
				
		PlatformInit.init();
		
		// Every launch intent gets this same fixed callback id extra before it is stored.
		intent.putExtra("sdk_callback_id", -7396041530340802560L);
		launchIntent = intent;
		hostContext = context;
		
		EventDispatcher.init();
		
		final int functionCode = intent.getIntExtra("function_code", 0);
		// Only codes strictly between the bounds, 10001 to 10099, are forwarded; the default 0,
		// 10000 and 10100 are ignored.
		if (10000 < functionCode && functionCode < 10100) {
			ActivityCallbackHelper.handleFunction(functionCode);
		}
	}

	/**
	 * 跳转至相应的页面。
	 * 
	 * @param viewType
	 */
	public void showView(ViewType viewType) {
		// The public containerActivity field is set outside this class; while it is null a new
		// activity is started, otherwise the running one is reused.
		if (containerActivity == null) {
			launchIntent.putExtra("sdk_view_id", viewType.viewId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bdp_autologin_info", null);
			launchIntent.putExtra("bdp_autologin_info", bundle);

			hostContext.startActivity(launchIntent);
		} else {
			containerActivity.initView(viewType, null);
		}
	}
}
