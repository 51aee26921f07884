/*
 * Runs the login advertisement dialog and the click and dismiss handlers used by related popups. A
 * web page in the dialog calls JsBridge to record a click event and then open a link in one of
 * three places: a floating view, the container activity or an external browser. JsBridge then
 * dismisses the shared dialog. The singleton returned by getInstance2 owns the public activity and
 * dialog fields that closePlatform and JsBridge read. The static listener classes dismiss a given
 * dialog and may also clear six stored "bdp_actionanno_" preference entries, notify a callback,
 * start a view intent or open the hot-game page.
 */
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
import android.view.View;
import android.content.DialogInterface;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.common.CommonInfo;
import com.baidu.platform.statistics.StatisticsAgent;
import com.baidu.platform.util.FloatViewConfig;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platform.ActionListener;
import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.storage.PreferenceStore;

public class LoginAdDialog extends LoginAdManager {

	private static volatile LoginAdDialog instance = null;
	private Handler handler = new Handler();
	public Activity activity;
	public Dialog dialog;

	boolean loginAdDismissed=false;


	/**
	 * Uses double-checked locking on the volatile field, so racing callers get one shared
	 * LoginAdDialog. This is a separate object from the one that LoginAdManager.getInstance keeps.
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

	private LoginAdDialog(){

	}

	/**
	 * Finishes the stored activity if one is set, then broadcasts the close action through the
	 * application context from PlatformCore, so the broadcast goes out even when activity is null.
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

	/**
	 * Inner, non-static class, so every method works on the enclosing singleton's dialog field,
	 * not a copy of it.
	 */
	public final class JsBridge {

        /**
         * Used for the statistics events and, in jumpToH5, cast to Activity. The constructor
         * argument should therefore be an Activity when the floating-view path can run.
         */
        private Context context;

		public JsBridge(Context context){
            this.context=context;
		}

		/**
		 * Dismisses the dialog only when it is showing, then sets the shared field to null. After
		 * that, later calls from the page do nothing until a new dialog is assigned.
		 */
		@JavascriptInterface
		public final void closeLoginAdDialog() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
                dialog=null;
			}
		}

		/**
		 * Accepts only the http and https schemes, in any case. Empty input or a URL without a
		 * scheme returns false.
		 */
		private boolean isWebUrl(String url) {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			String scheme = Uri.parse(url).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}

		@JavascriptInterface
		public final void jumpToH5(final String url) {
			if (!TextUtils.isEmpty(url) && !isWebUrl(url)) {
				return;
			}
			StatisticsAgent.getInstance();
			StatisticsAgent.getInstance();
			StatisticsAgent.onEvent(context, "cp_login_ad_click");
            // When the game service handle is set, the URL opens in a floating view. Otherwise the
            // container activity handles it.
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
                        // If context is not an Activity, the cast throws ClassCastException, which
                        // the catch below logs. The dialog is still closed afterwards.
                        BDGameSDK.showFloatView((Activity) context, fo, url, CommonInfo.getInstance().getGameInfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Function code 10001 and the optional "bdp_operate_url" extra tell the container
                // what to open; containerLauncher starts it.
                Intent intent = new Intent(context, BDContainerActivity.class);
                intent.putExtra("function_code", 10001);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("bdp_operate_url", url);
                }
                PlatformCore.getInstance().containerLauncher.attach(context, intent);
            }
			// Runs on every path except the early scheme rejection, including when the floating
			// view call failed.
			closeLoginAdDialog();
		}

		@JavascriptInterface
		public final synchronized void downloadGame(String gameName,
                                               String gameUrl, String gameVersion, String gameMd5,
                                               String gameSize, String gamePath, String gameExtra) {
		}

		/**
		 * Returns the grayMode flag held by Config.GameConfigHolder.instance at call time.
		 */
		@JavascriptInterface
		public final boolean isGrayMode() {
			return Config.GameConfigHolder.instance.grayMode;
		}

		/**
		 * Records the click before checking the URL, so rejected URLs are still counted. Only http
		 * and https URLs start a browsable ACTION_VIEW intent, and the dialog is closed in every
		 * case.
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

		/**
		 * Lets the page choose its layout from PlatformCore's current orientation.
		 */
		@JavascriptInterface
		public final boolean isHorizontalScreen(){
			return PlatformCore.getInstance().isLandscape();
		}
	}

    /**
     * Only dismisses the given dialog; the LoginAdDialog reference is stored but not read.
     */
    public static final class DismissClick implements View.OnClickListener {
        final LoginAdDialog loginAdDialog;
        final Dialog dialog;

        public DismissClick(LoginAdDialog loginAdDialog,Dialog dialog) {
            this.loginAdDialog = loginAdDialog;
            this.dialog = dialog;
        }
        @Override
        public final void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses first, then runs the action. The action listener must be non-null or onClick
     * throws after the dialog is gone.
     */
    public static final class DismissThenActClick implements View.OnClickListener {
        final LoginAdDialog loginAdDialog;
        final Dialog dialog;
        final ActionListener actionListener;

        public DismissThenActClick(LoginAdDialog loginAdDialog, Dialog dialog, ActionListener actionListener) {
            this.loginAdDialog = loginAdDialog;
            this.dialog = dialog;
            this.actionListener = actionListener;
        }
        @Override
        public final void onClick(View v) {
            dialog.dismiss();
            actionListener.onAction();
        }
    }

    /**
     * Clears the stored notice data when the dialog closes in any way, so the same notice is not
     * found again, then signals the optional callback.
     */
    public static final class ClearNoticeOnDismiss implements DialogInterface.OnDismissListener {
        final LoginAdDialog loginAdDialog;
        final Context context;
        final FloatView.ActionCallback callback;

        public ClearNoticeOnDismiss(LoginAdDialog loginAdDialog, Context context,FloatView.ActionCallback callback) {
            this.loginAdDialog = loginAdDialog;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // These six keys are the same set that ClearNoticeClick removes.
            PreferenceStore.getInstance(context).remove("bdp_actionanno_time");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_title");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_content");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_link");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_actionnoticeurl");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_actiontype");
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Signals completion on dismissal without touching the stored notice data; a null callback is
     * skipped.
     */
    public static final class NoticeDoneOnDismiss implements DialogInterface.OnDismissListener {
        final LoginAdDialog loginAdDialog;
        final FloatView.ActionCallback callback;

        public NoticeDoneOnDismiss(LoginAdDialog loginAdDialog, FloatView.ActionCallback callback) {
            this.loginAdDialog = loginAdDialog;
            this.callback = callback;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Records the click and opens the URL with ACTION_VIEW. It does not check the scheme and does
     * not dismiss any dialog.
     */
    public static final class OpenLinkClick implements android.view.View.OnClickListener {
        final LoginAdDialog loginAdDialog;
        final Context context;
        final String url;

        public OpenLinkClick(final LoginAdDialog loginAdDialog, final Context context, final String url) {
            this.loginAdDialog = loginAdDialog;
            this.context = context;
            this.url=url;
        }

        @Override
        public final void onClick(View v) {
            StatisticsAgent.getInstance();
            StatisticsAgent.getInstance();
            StatisticsAgent.onEvent(context, "cp_login_ad_click");

            // If no installed activity handles the URL, startActivity throws, because nothing
            // catches it here.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Removes the six stored notice entries before dismissing, so any dismiss listener on the
     * dialog runs after the data is gone.
     */
    public static final class ClearNoticeClick implements android.view.View.OnClickListener {
        final LoginAdDialog loginAdDialog;
        final Context context;
        final Dialog dialog;

        public ClearNoticeClick(LoginAdDialog loginAdDialog,Context context,Dialog dialog) {
            this.loginAdDialog = loginAdDialog;
            this.context=context;
            this.dialog=dialog;
        }

        @Override
        public final void onClick(View v) {
            PreferenceStore.getInstance(context).remove("bdp_actionanno_time");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_title");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_content");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_link");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_actionnoticeurl");
            PreferenceStore.getInstance(context).remove("bdp_actionanno_actiontype");

            dialog.dismiss();
        }
    }

    /**
     * Behaves the same as DismissClick.
     */
    public static final class DismissOnlyClick implements View.OnClickListener {
        final LoginAdDialog loginAdDialog;
        final Dialog dialog;

        public DismissOnlyClick(LoginAdDialog loginAdDialog, Dialog dialog) {
            this.loginAdDialog = loginAdDialog;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog on every click, then opens the hot-game page only when
     * FloatViewConfig.hotGameUrl is non-null.
     */
    public static final class HotGameClick implements android.view.View.OnClickListener {
        final LoginAdDialog loginAdDialog;
        final Dialog dialog;
        final Activity activity;

        public HotGameClick(final LoginAdDialog loginAdDialog,final Dialog dialog,final Activity activity) {
            this.loginAdDialog = loginAdDialog;
            this.dialog=dialog;
            this.activity=activity;
        }

        @Override
        public final void onClick(View v) {
            dialog.dismiss();
            // An empty but non-null URL still logs "bd_exit_hot". It shows no floating view, and
            // in the container path it launches without a URL extra.
            if (FloatViewConfig.hotGameUrl != null) {

                StatisticsAgent.getInstance();
                StatisticsAgent.getInstance();
                StatisticsAgent.onEvent(activity, "bd_exit_hot");

                // The same two-way choice as JsBridge.jumpToH5, but the activity is used directly,
                // so no cast is needed.
                if (BDGameSDK.mIService != null) {
                    Log.i("GameService", "start showFloatView:" + FloatViewConfig.hotGameUrl);
                    try {
                        if (!TextUtils.isEmpty(FloatViewConfig.hotGameUrl)) {
                            // debugMode true gives 1 and false gives 2. The first assignment is always
                            // overwritten.
                            int fo=1;
                            if(FloatViewConfig.debugMode){
                                fo=1;
                            }else{
                                fo=2;
                            }
                            BDGameSDK.showFloatView(activity, fo, FloatViewConfig.hotGameUrl,CommonInfo.getInstance().getGameInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent= new Intent(activity, BDContainerActivity.class);
                    intent.putExtra("function_code", 10001);
                    if (!TextUtils.isEmpty(FloatViewConfig.hotGameUrl)) {
                        intent.putExtra("bdp_operate_url", FloatViewConfig.hotGameUrl);
                    }
                    PlatformCore.getInstance().containerLauncher.attach(activity, intent);


                    // The jump broadcast is sent only on the container path, after the launch
                    // request.
                    Intent i=new Intent();
                    i.setAction("com.baidu.platform.ACTION_JUMP_HOTGAME");
                    activity.sendBroadcast(i);
                }
            }
        }
    }
}
