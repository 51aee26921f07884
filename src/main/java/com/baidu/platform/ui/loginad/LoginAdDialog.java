package com.baidu.platform.ui.loginad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.common.CommonInfo;
import com.baidu.platform.statistics.StatisticsAgent;
import com.baidu.platform.util.FloatViewConfig;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.protocol.Config;

/**
 * Login ad dialog state as a singleton, plus the JavaScript bridge that the ad page calls.
 */
public class LoginAdDialog extends LoginAdManager {

	private static volatile LoginAdDialog instance = null;
	private Handler handler = new Handler();
	public Activity activity;
	public Dialog dialog;

	boolean loginAdDismissed=false;


	/**
	 * Named getInstance2 because the static getInstance inherited from LoginAdManager returns the
	 * base type. This one keeps its own lazily created instance.
	 */
	public static LoginAdDialog getInstance2() {
		if (instance == null) {
			synchronized (LoginAdDialog.class) {
				if (instance == null) {
					instance = new LoginAdDialog();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so getInstance2 is the only way to get an instance.
	 */
	private LoginAdDialog(){

	}

	/**
	 * Finishes the stored activity if there is one, then broadcasts the close action through the
	 * application context. The broadcast is sent even when activity is null.
	 */
	public final void closePlatform(){
		if(activity!=null){
			activity.finish();
		}
		Intent i=new Intent();
		i.setAction("com.baidu.platform.close");
		Context context= PlatformCore.getInstance().appContext;
		context.sendBroadcast(i);
	}

	public final class JsBridge {

        private Context context;

		public JsBridge(Context context){
            this.context=context;
		}

		/**
		 * Clearing dialog to null makes a second call do nothing, so every bridge action can end
		 * by calling this.
		 */
		@JavascriptInterface
		public final void closeLoginAdDialog() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
                dialog=null;
			}
		}

		/**
		 * Accepts only the http and https schemes, ignoring case. Empty input, and input with no
		 * scheme, give false.
		 */
		private boolean isWebUrl(String url) {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			String scheme = Uri.parse(url).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}

		/**
		 * An empty url is let through and still logs the click and closes the dialog. Any other
		 * url with a non-web scheme returns early without doing either.
		 */
		@JavascriptInterface
		public final void jumpToH5(final String url) {
			if (!TextUtils.isEmpty(url) && !isWebUrl(url)) {
				return;
			}
			StatisticsAgent.getInstance();
			StatisticsAgent.getInstance();
			StatisticsAgent.onEvent(context, "cp_login_ad_click");
            // When the game service is bound, the page opens as a float view. Otherwise it opens
            // in the container activity.
            if(BDGameSDK.mIService!=null){
                Log.i("GameService", "start showFloatView:" + url);
                try {
                    if (!TextUtils.isEmpty(url)) {
                        // debugMode true gives 1 and false gives 2. The first assignment is always
                        // overwritten.
                        int fo=1;
                        if(FloatViewConfig.debugMode){
                            fo=1;
                        }else{
                            fo=2;
                        }
                        // The cast needs the bridge to have been built with an Activity context.
                        // Any exception is caught and only printed.
                        BDGameSDK.showFloatView((Activity) context, fo, url, CommonInfo.getInstance().getGameInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Intent intent = new Intent(context, BDContainerActivity.class);
                // A function code of 10001 opens the operate-url page. The url extra is only added
                // when it is non-empty.
                intent.putExtra("function_code", 10001);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("bdp_operate_url", url);
                }
                PlatformCore.getInstance().containerLauncher.attach(context, intent);
            }
			// Runs on every path that gets past the scheme check, so the dialog closes after the
			// click.
			closeLoginAdDialog();
		}

		@JavascriptInterface
		public final synchronized void downloadGame(String gameName,
                                               String gameUrl, String gameVersion, String gameMd5,
                                               String gameSize, String gamePath, String gameExtra) {
		}

		@JavascriptInterface
		public final boolean isGrayMode() {
			return ((Config.GameConfigHolder) null).instance.grayMode;
		}

		/**
		 * Any url logs the click and closes the dialog, but only an http or https url starts a
		 * browsable VIEW intent.
		 */
		@JavascriptInterface
		public final  void openBrowser(final String url){
			StatisticsAgent.getInstance();
			StatisticsAgent.getInstance();
			StatisticsAgent.onEvent(context, "cp_login_ad_click");

			if (isWebUrl(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				context.startActivity(intent);
			}
			closeLoginAdDialog();
		}

		@JavascriptInterface
		public final boolean isHorizontalScreen(){
			return PlatformCore.getInstance().isLandscape();
		}
	}

}
