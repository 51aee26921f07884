/*
 * Builds and drives the login screen. It inflates the layout, routes the account, WeChat and QQ
 * buttons through an SDK initializer, offers guest login and an embedded SMS login view, and sends
 * passport results into onLoginResult. createView must run before onViewCreated, because the
 * latter uses the view fields and self that createView assigns. The closable flag is shared by the
 * close button, canGoBack and onLoginResult, and decides whether the user may leave without
 * logging in. A successful passport result is exchanged through AccountFacade.loginWithBduss
 * before the host finishes with code 0; a failed one finishes the host with -1002.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.ui.alert.AccountForbiddenHelper;
import com.baidu.platformsdk.ui.alert.DismissCallback;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.account3.AccountSdkInitializer;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class AccountLoginController2 extends BaseController implements
		ViewLifecycle {

	private ImageView baiduButton;
	private ImageView wechatButton;
	private ImageView qqButton;
	private ImageView closeButton;
	private ImageView guestButton;
	View thirdLoginView;

    private SmsLoginView smsLoginView;
	
	/**
	 * When false, the close button is hidden and ignores clicks, and canGoBack returns true
	 * without closing the SMS view; onLoginResult sets it back to true before finishing on
	 * failure.
	 */
	public boolean closable = true;
	
	/**
	 * Set in createView so the anonymous callbacks, and helpers that take this controller as both
	 * host and callback, can reach it.
	 */
	AccountLoginController2 self;
	boolean showGuestLogin;

	public AccountLoginController2(ControllerHost controllerHost,String guestLogin) {
		super(controllerHost);
		// Any value other than "0" shows the guest button; a null argument throws here.
		showGuestLogin = !guestLogin.equals("0");
	}

	@Override
	public View createView(Activity activity) {
		self = this;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResIdUtils.getResId(activity,
				"bdp_view_select_account_login_new", "layout"), null);
		
		baiduButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity,
				"sapi_login_normal", "id"));
		wechatButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity,
				"sapi_third_wechat", "id"));
		qqButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity,
				"sapi_third_qq", "id"));
		guestButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity,
				"sapi_third_guest", "id"));
		closeButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity,
				"close", "id"));
		thirdLoginView = view.findViewById(ResIdUtils.getResId(activity,
				"third_login_view", "id"));
        smsLoginView = (SmsLoginView)view.findViewById(ResIdUtils.getResId(activity,
                "sms_login_view", "id"));
		
		// Hidden by default; onViewCreated shows it only when guest login is off.
		closeButton.setVisibility(View.GONE);
		
		StatTracker.getInstance(host.activity).track("start_login");
		
		return view;
	}

	@Override
	public void onViewCreated(final Activity activity, View view) {
		// Shared by the three login buttons; the clicked view is compared by identity only once
		// the initializer reports it is ready.
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				AccountSdkInitializer sdkInitializer = new AccountSdkInitializer(
						getContext()) {

					@Override
					public void onStart(Context context) {
						if (v == baiduButton) {
							StatTracker.getInstance(context).track("login_baidu_click");
							SapiWebActivityNew.startHorizontalScreenLogin(activity, 4, self);
						} else if (v == wechatButton) {
							ThirdPartyLoginHelper t = new ThirdPartyLoginHelper(self, self);
							t.loginWeChat(1);
						} else if (v == qqButton) {
							ThirdPartyLoginHelper t = new ThirdPartyLoginHelper(self, self);
							t.loginQq(1);
						}
						// Runs after whichever branch was taken, even for a view matching none of
						// them; together with onError it closes the loading shown before
						// runInitializer.
						self.hideLoading();
					}

					@Override
					public void onError(Context context, int resultCode,
							String resultMsg) {
						ToastUtil.show(context, resultMsg);
						self.hideLoading();
					}

				};

				// Loading is shown first so it covers the initializer run; onStart or onError
				// hides it.
				self.showLoading(null);
				AccountFacade.runInitializer(getContext(), sdkInitializer);
			}
		};
		
		baiduButton.setOnClickListener(l);
		wechatButton.setOnClickListener(l);
		qqButton.setOnClickListener(l);

		guestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In WEAK_LINE mode the guest session is built locally with no query, and the host
				// finishes with code 0 after a 600 ms delay on the main thread.
				if (BDGameSDK.getSetting()!= null && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE){
					GuestLogin.loginAsGuest(getContext());
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							finishWithResult(
									0,
									getContext().getString(
											ResIdUtils.getResId(getContext(),
													"bdp_passport_login",
													"string")));
						}
						
					},600);
					return;
				}
				
				//show loading dialog here
				showLoadingById(ResIdUtils.getResId(getContext(), "bdp_dialog_loading_login", "string"));
				// Outside WEAK_LINE mode the guest path depends on this query: code 0 finishes the
				// host as a login, any other code only shows its message and leaves the screen
				// open.
				AccountFacade.queryGameInfo(getContext(), new ICallback<Object>() {

					@Override
					public void onCallback(int resultCode, String resultMsg,
							Object data) {
						hideLoading();
						Context context = getContext();
						if (resultCode == 0) {
							StatTracker.getInstance(host.activity)
								.track("guest_set");
							finishWithResult(0,
									context.getString(ResIdUtils.getResId(
											context, "bdp_passport_login",
											"string")));
						} else {
							ToastUtil.show(getContext(), resultMsg);
						}
					}

				});
			}
		});

		// With guest login off, the close button takes the guest button's place as the way out,
		// finishing with -1002 and the cancel text.
		if (showGuestLogin == false){
			guestButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (closable){
						self.finishWithResult(
								-1002,
								self.host.activity
										.getString(ResIdUtils.getResId(
												self.host.activity,
												"bdp_passport_login_cancel",
												"string")));
					}
				}
				
			});
			// Checked once at setup, so setting closable to true later does not show the button;
			// the click handler checks the flag again at click time.
			if (!closable) closeButton.setVisibility(View.GONE);
		}

		// The SMS view is optional in the layout; without it no SMS login is started.
		if (smsLoginView != null) {
			final EditText phoneText = (EditText) smsLoginView
					.findViewById(ResIdUtils.getResId(getContext(),
							"phone", "id"));
			if (phoneText != null) {
				// Disables the full-screen extract editor in landscape and clears any prefilled
				// text.
				phoneText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				phoneText.setText("");
				phoneText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Hides the keyboard once 11 or more characters are present, for example
						// right after the 11th character is typed.
						if (phoneText.getText().length() >= 11){
							hideKeyBoard(phoneText);
						}
					}
					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				EditText checkText = (EditText) smsLoginView
						.findViewById(ResIdUtils.getResId(getContext(),
								"check_code", "id"));
				checkText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				// The cast requires the check code field's parent to be a FrameLayout. The margin
				// unit is 14 dp, so the field gets 56 dp on the left and 112 dp on the right,
				// converted to pixels.
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) checkText.getLayoutParams();
				p.width = FrameLayout.LayoutParams.MATCH_PARENT;
				int margin = ContextUtils.dipToPx(getContext(), 14.0F);
				p.setMargins(margin * 4, 0, margin * 8, 0);
				checkText.setLayoutParams(p);

				if (checkText != null){
					checkText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				}
			}

			// Options for the SMS login: {"sms_login":"native"} URL-encoded as
			// %7B%22sms_login%22%3A%22native%22%7D; if encoding throws, null is passed instead.
			String dv = null;
			try {
				JSONObject obj=new JSONObject();
				obj.put("sms_login", "native");
				dv = URLEncoder.encode(obj.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			PassportSDK.getInstance().startSmsViewLogin(new SmsViewLoginCallback(){

				@Override
				public void onSuccess(SapiResult sapiResult) {
					WebAuthResult result = (WebAuthResult) sapiResult;
					StringBuilder sb = new StringBuilder();
					sb.append("login onSuccess()").append(
							String.format("登录成功（%d:%s）", result.getResultCode(),
									result.getResultMsg()));

					sb.append("account type").append(result.accountType);

					sb.append("登录方式").append(result.getLoginType());

					LogUtils.debug();
					StatTracker.getInstance(getContext()).track("login_baidu_native_success");
					// Success passes an empty message; onLoginResult reads the account from the
					// passport session, not from this result.
					onLoginResult(0,"");
				}

				@Override
				public void onFailure(SapiResult sapiResult) {
					WebAuthResult result = (WebAuthResult) sapiResult;
					StringBuilder sb = new StringBuilder();
					sb.append("login onFailed()").append(
							String.format("登录失败（%d:%s）", result.getResultCode(),
									result.getResultMsg()));
					LogUtils.debug();
					StatTracker.getInstance(getContext()).track("login_baidu_native_fail");
					// A failure ends the screen: onLoginResult shows the message and then finishes
					// with -1002.
					onLoginResult(-1001, result.getResultMsg());
				}

				// A confirm dialog offers the web login or cancel; cancelling only dismisses it
				// and leaves the SMS view as it is.
				@Override
				public void onNeedBack(WebAuthResult result) {
					StatTracker.getInstance(getContext())
							.track("login_baidu_native_jump");
					final ConfirmDialog dialog=new ConfirmDialog(host.activity);
					dialog.setContent("为了您的帐号安全，请走验证流程登录");
					dialog.setButtonB("去登陆", new OnClickListener() {
						@Override
						public void onClick(View v) {
							SapiWebActivityNew.startHorizontalScreenLogin(
									host.activity, 4, self);
							// Clears the entered text so coming back to this screen starts empty.
							if (phoneText != null) {
								phoneText.setText("");
							}
							// Dismiss and show are skipped while the activity is finishing, and
							// their exceptions are swallowed so a dialog on a closing window does
							// not end the flow.
							if (!host.activity.isFinishing()) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}
					});
					dialog.setButtonA("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!host.activity.isFinishing()) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						}
					},ConfirmDialog.ButtonType.notSuggestion);
					if (!host.activity.isFinishing()) {
						try {
							dialog.show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onCheckCodeViewShow() {
					// The third-party row is hidden while the check code input is shown and
					// restored when it hides.
					thirdLoginView.setVisibility(View.GONE);
				}

				@Override
				public void onCheckCodeViewHide() {
					thirdLoginView.setVisibility(View.VISIBLE);
				}

			}, dv);
		}

	}
	
	/**
	 * Shared end point for passport results; the SMS view calls it directly, and self is handed to
	 * the web and third-party helpers as their callback. Code 0 starts the SDK login with the
	 * session's bduss, username and uid; any other code shows msg or a default failure text and
	 * finishes the host with -1002.
	 */
	@Override
	public void onLoginResult(int code, String msg){
		StringBuilder sb = new StringBuilder();
		sb.append("login onCallback").append(code).append("  ").append(msg)
				.append("  ").append((Object) null);
		LogUtils.debug();

		if (code == 0) {
			StatTracker.getInstance(self.host.activity).track("login_success");
			self.showLoadingById(ResIdUtils.getResId(self.getContext(), "bdp_dialog_loading_login", "string"));
			// A passport session must exist here; its fields are what the server exchange sends.
			SapiAccount account = SapiAccountManager.getInstance().getSession();
			String bduss = account.bduss;
			String displayname = account.username;
			String uid = account.uid;

			AccountFacade.loginWithBduss(self.getContext(), displayname, bduss, uid,
					new ICallback<Object>() {

						@Override
						public void onCallback(int resultCode, String resultMsg,
								Object data) {
							// Records tag 204 with whether the exchange returned 0, before the
							// result is handled.
							PerformanceReporter.reportTag(self.getContext(),
									DeviceStateTag.create2(204).withState(resultCode == 0));
							self.hideLoading();
                            if (resultCode == 0) {
								Context context = self.getContext();
								self.finishWithResult(
										resultCode,
										context.getString(ResIdUtils.getResId(context,
												"bdp_passport_login", "string")));
							}
                            else if (resultCode == 95){
                                // Code 95 shows the forbidden-account notice instead of a toast;
                                // its dismiss callback does nothing, so the screen stays open.
                                AccountForbiddenHelper.showAccountForbidden(self.host.activity, resultMsg,
                                        new DismissCallback() {
                                            @Override
                                            public void onCallback() {
                                            }
                                        });
                            }
							else {
								ToastUtil.show(self.getContext(), resultMsg);
							}
						}
					});

			// Runs right after the asynchronous request starts, so the statistics user id is set
			// whether or not the exchange succeeds.
			StatService.setUserId(self.getContext(), uid);
		} else {
			LogUtils.log("BaiduPlatformSDK", "pass login fail");
			// Only a null message falls back to the generic failure text; an empty string is shown
			// as is.
			if (msg == null) {
				msg = self.host.activity
						.getString(ResIdUtils.getResId(self.host.activity,
								"bdp_error_fail_login", "string"));
			}
			ToastUtil.show(self.getContext(), msg);
		}

		// closable is set back to true and the host finishes with -1002, so for example an SMS
		// failure reported as -1001 reaches the caller as -1002.
		if (code != 0){
			closable = true;
			self.finishWithResult(
					-1002,
					self.host.activity.getString(ResIdUtils.getResId(self.host.activity,
							"bdp_passport_login_cancel", "string")));
		}
	}


	
	@Override
	public void onVisibilityChanged(boolean visible, Bundle state) {
		if (visible){
			// Re-applies the orientation layout each time the screen becomes visible.
			onOrientationChanged();
		}
	}

	@Override
	public boolean canGoBack() {
		// When closable, the SMS view is closed before the base class decides; otherwise true is
		// returned without closing it.
		if (closable) {
			smsLoginView.close();
			return super.canGoBack();
		}
		else return true;
	}

	private void hideKeyBoard(EditText e) {
		InputMethodManager imm = (InputMethodManager)host.activity.getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// Asks to hide the keyboard only while an input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
		}
	}
}
