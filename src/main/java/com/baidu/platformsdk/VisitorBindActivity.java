/*
 * Hosts the flow for upgrading a guest account. onCreate sets a default cancel result (-2001),
 * sizes the window for the current orientation and builds the controller host and the upgrade
 * controller from the "UPGRADE_TYPE" extra. It then calls updateHintText, which shows a guide
 * dialog. The guide dialog either ends with result -5002, starts the upgrade controller after
 * account SDK initialisation, or asks for confirmation before giving up the guest account. A
 * non-empty static isGuestForbid message blocks the exits that return to play: it is shown as a
 * toast instead, and upgrade is disabled for type 1.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.platformsdk.account.AccountUpgradeController;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.account3.AccountSdkInitializer;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeGuideDialog;

@SuppressLint("NewApi")
public class VisitorBindActivity extends BaseActivity {
	ControllerHost bindFlow; // 主要流程逻辑

	/**
	 * Built in onCreate after bindFlow exists. It reports results with finishWithResult and is the
	 * controller that becomes active when initialisation starts.
	 */
	AccountUpgradeController bindRequest;

	/**
	 * Read from the intent in onCreate. Values 1 to 3 choose the hint text; any other value keeps
	 * the previous hint and upgrade flag.
	 */
	private int upgradeType = 1;

	private String hintText;

	/**
	 * Passed to the guide dialog's upgrade button. Only type 1 without a forbid message sets it to
	 * true.
	 */
	private boolean upgradeAllowed = false;
	
	
	/**
	 * Acts both as a flag and as the toast text: null or empty means guest play is permitted.
	 */
	public static String isGuestForbid = null;

	/**
	 * Besides choosing the hint, this builds and shows a new guide dialog. Calling it again, as
	 * the give-up cancel button does, shows a fresh one.
	 */
	final void updateHintText() {
		switch (upgradeType) {
		case 1:
			hintText = getString(ResIdUtils.getResId(VisitorBindActivity.this,
					"bdp_account_upgrade_login_hint", "string"));
			upgradeAllowed = true;
			if(!TextUtils.isEmpty(isGuestForbid)){
				upgradeAllowed = false;
			}
			
			break;
		case 2:
			hintText = getString(ResIdUtils.getResId(VisitorBindActivity.this,
					"bdp_account_upgrade_float_hint", "string"));
			upgradeAllowed = false;
			break;
		case 3:
			hintText = getString(ResIdUtils.getResId(VisitorBindActivity.this,
					"bdp_account_upgrade_pay_hint", "string"));
			upgradeAllowed = false;
			break;
		}

		// Skips the dialog while the activity is finishing, for example after the onCreate catch
		// block has called finish.
		if (!VisitorBindActivity.this.isFinishing()) {
			// The account name shown in the dialog comes from the current user.
			BDPlatformUser user = ChannelUtils
					.getCurrentUser(VisitorBindActivity.this);
			final GuestUpgradeGuideDialog guideDialog = new GuestUpgradeGuideDialog(
					VisitorBindActivity.this);
			guideDialog.setCanceledOnTouchOutside(false);
			guideDialog.setContent(user.getBaiduAccountName(), hintText);
			guideDialog.setEnterGameListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a forbid message is shown, the guide dialog stays open. Otherwise the
					// activity finishes with -5002 and the passport login text.
					if(!showIsGuestforbidNote(VisitorBindActivity.this)){
						guideDialog.dismiss();
						bindRequest.finishWithResult(-5002, getString(ResIdUtils.getResId(
								VisitorBindActivity.this, "bdp_passport_login", "string")));	
					}
				}
			});
			guideDialog.setUpgradeListener(upgradeAllowed, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network, this shows a toast, cancels and finishes.
					if (!NetworkUtils.isNetworkAvailable(VisitorBindActivity.this)) {
						// 提示错误并finish activity
						ToastUtil.show(VisitorBindActivity.this, "网络异常请重试");
						bindRequest.cancel();
						VisitorBindActivity.this.finish();
						return;
					}

					// onStart puts bindRequest in place in the host; onError shows the message,
					// cancels the request and closes the activity.
					AccountSdkInitializer initializer = new AccountSdkInitializer(
							bindRequest.getContext()) {
						@Override
						public void onStart(Context context) {
							bindFlow.replaceController(bindRequest, null);
						}

						@Override
						public void onError(Context context, int code, String msg) {
							ToastUtil.show(context, msg);
							bindRequest.cancel();
							VisitorBindActivity.this.finish();
						}
					};

					AccountFacade.runInitializer(bindRequest.getContext(), initializer);
					// Dismissed right after runInitializer returns, without waiting for onStart or
					// onError.
					guideDialog.dismiss();
				}
			});
			// Needs the network for the same reasons as the upgrade button, then swaps the guide
			// dialog for a confirmation dialog.
			guideDialog.setGiveUpListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(VisitorBindActivity.this)) {
						// 提示错误并finish activity
						ToastUtil.show(VisitorBindActivity.this, "网络异常请重试");
						bindRequest.cancel();
						VisitorBindActivity.this.finish();
						return;
					}

					// 放弃游戏账号，进入游戏
					final ConfirmDialog dialog = new ConfirmDialog(
							VisitorBindActivity.this);
					dialog.setContent(getString(ResIdUtils.getResId(
							VisitorBindActivity.this, "bdp_account_giveup_ensure",
							"string")));
					dialog.setButtonA(getString(ResIdUtils.getResId(
							VisitorBindActivity.this,
							"bdp_account_giveup_ensure_comfirm", "string")),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Sends the login broadcast first. A logout is started only
									// when a logout callback is registered, and its result is
									// passed on to that callback.
									SessionManager.sendLoginBroadcast(VisitorBindActivity.this);
									if (SessionManager.InstanceHolder.instance.logoutCallback!=null) {
										ChannelUtils.getInstance();
										ChannelUtils.logout(
												VisitorBindActivity.this,
												new ICallback<Void>() {
													
													@Override
													public void onCallback(int code,
															String desc, Void t) {
														
														SessionManager.InstanceHolder.instance.logoutCallback
																.onCallback(code, desc, t);	
													}
												});
									}
									
									// When guest play is forbidden no dismiss listener is
									// attached, so the result must be reported here.
									if(!TextUtils.isEmpty(isGuestForbid)){
										pageEnd(VisitorBindActivity.this);										
									}
								}
							});
					dialog.setButtonB(getString(ResIdUtils.getResId(
							VisitorBindActivity.this,
							"bdp_account_giveup_ensure_cancle", "string")),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Under a forbid message, declining brings the guide dialog
									// back; otherwise the dismiss listener ends the page.
									if(!TextUtils.isEmpty(isGuestForbid)){
										updateHintText();
									}
								}
							});
					// With a forbid message the dialog cannot be cancelled and the first back
					// press is swallowed, so only the two buttons can close it.
					if(!TextUtils.isEmpty(isGuestForbid)){
						dialog.setCancelable(false);
						dialog.setOnKeyListener(new OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
									return true;
								}
								return false;
							}
						});						
					}else{
						// Without a forbid message, both cancel and dismiss report -5002. Either
						// button's dismiss() therefore also ends the page.
						dialog.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								pageEnd(VisitorBindActivity.this);
							}
						});
						
						dialog.setOnDismissListener(new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								pageEnd(VisitorBindActivity.this);

								
							}
						});
					}
					// The confirmation dialog is shown before the guide dialog is dismissed.
					dialog.show();
					guideDialog.dismiss();
				}

			});

			// Uses the same rule as the enter-game button.
			guideDialog.setColseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!showIsGuestforbidNote(VisitorBindActivity.this)){
						guideDialog.dismiss();
						bindRequest.finishWithResult(-5002, getString(ResIdUtils.getResId(
								VisitorBindActivity.this, "bdp_passport_login", "string")));
					}
				}
			});
			guideDialog.show();
		}

	}

	/**
	 * Passes activity results to the controller host so the active controller can handle them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		bindFlow.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Only when the host cannot go back a step does the activity close, keeping whatever
		// result was last set.
		if (!bindFlow.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustWindowWidth(newConfig);
		// Resizes the window for the new orientation before telling the host to deactivate its top
		// controller.
		bindFlow.deactivateTop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The default result: finishing without a later finishWithResult reports -2001 with
			// the cancel text.
			Intent i = new Intent();
			i.putExtra("intent_key_callback_result_code", -2001);
			i.putExtra(
					"intent_key_callback_result_desc",
					getString(ResIdUtils.getResId(VisitorBindActivity.this,
							"bdp_passport_visitor_bind_cancel", "string")));
			this.setResult(RESULT_OK, i);
			// setFinishOnTouchOutside exists from API level 11, so older devices skip it.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				setFinishOnTouchOutside(false);
			}

			View v = LayoutInflater.from(this).inflate(
					ResIdUtils.getResId(this, "bdp_blank", "layout"), null);

			this.setContentView(v);
			adjustWindowWidth(getResources().getConfiguration());
			bindFlow = ControllerHost.create(this, (ViewGroup) v);
			// A missing or non-Integer extra throws here; the catch then finishes the activity
			// before any dialog is shown.
			upgradeType = (Integer) this.getIntent().getExtras()
					.get("UPGRADE_TYPE");
			bindRequest = new AccountUpgradeController(bindFlow, upgradeType);

			// Must run after bindRequest is set, because the guide dialog's buttons call it.
			updateHintText();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

	/**
	 * Ends the flow with -5002 and the passport login text, loading the text through the given
	 * context.
	 */
	public void pageEnd(Context context){			
		bindRequest.finishWithResult(-5002, context.getString(ResIdUtils.getResId(
				context, "bdp_passport_login", "string")));
	}

	private void adjustWindowWidth(Configuration newConfig) {
		// In landscape the width is the screen width minus the padding dimension on both sides;
		// for example, 1920 minus 2 × 60 gives 1800. Portrait uses MATCH_PARENT, and any other
		// orientation leaves the window unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams p = this.getWindow().getAttributes();

			int w = ContextUtils.getScreenWidth(this);
			w -= this.getResources().getDimensionPixelSize(
					ResIdUtils.getResId(this, "bdp_account_activity_land_padding",
							"dimen")) * 2;

			if (null == p) {
				p = new WindowManager.LayoutParams(w,
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				p.width = w;
			}
			this.getWindow().setAttributes(p);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams p = this.getWindow().getAttributes();
			if (null == p) {
				p = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			this.getWindow().setAttributes(p);
		}
	}

	
	/**
	 * Shows the forbid message as a long toast and returns true, which tells callers to keep their
	 * dialog open; it returns false when the message is null or empty.
	 */
	public static boolean showIsGuestforbidNote(Context context){
		if(!TextUtils.isEmpty(isGuestForbid)){
			Toast.makeText(context, isGuestForbid, Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}
	
}
