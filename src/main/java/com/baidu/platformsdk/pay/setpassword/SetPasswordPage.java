/*
 * Shows the pay-password setup screen: a password field with a show-password toggle, a confirm
 * button and a skip button. The constructor picks layout resources, and fillContent finds the
 * views and caps input at 16 characters. onContentReady then sets the texts and wires the
 * listeners, so fillContent must run first. Confirm trims the password, checks that it is 6 to 16
 * characters, and hands it to the PwdInputListener in the shared SetPasswordParams; skip calls
 * that listener's onSkip. The body layout depends on the useAltLayout flag that SetPasswordParams
 * sets.
 */
package com.baidu.platformsdk.pay.setpassword;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * 说明：设置支付密码页面
 */
public final class SetPasswordPage extends ContentPage {
	
	/**
	 * Shared with the presenter that created this page; its pwdListener receives confirm and skip.
	 */
	private SetPasswordParams params;

	private TextView accountTipsView;
	private EditText pwdInput;
	private CheckBox showPwdCheckBox;
	private Button nextButton;
	private Button skipButton;
	private TextView skipTipsView;
	
	private View rootView2;

	public SetPasswordPage(ControllerHost host, SetPasswordParams params) {
		super(host, params);
		
		this.params = params;

		contentStyle = ResIdUtils.getResId(activity, "bdp_paycenter_layout_paymode_paypwd_tips", "layout");
		
		contentLayoutRes = ResIdUtils.getResId(activity,"bdp_paycenter_paycontent_set_verify_baidubean_pwd", "layout");
	}

	@Override
	public void prepareContent() {
	}
	
	/**
	 * Shows a toast and returns false for an empty password or one outside 6 to 16 characters; 5
	 * and 17 characters both fail.
	 */
	private boolean validatePassword(String password) {
		if (TextUtils.isEmpty(password)) {
			PayViewHelper.showResourceToast(activity, "bdp_paycenter_tips_input_pwd_null_error");
			return false;
		}
		
		boolean lenOk = password.length() >= 6 && password.length() <= 16;
		if (!lenOk) {
			PayViewHelper.showResourceToast(activity, "bdp_paycenter_tips_input_pwd_len_error");
			return false;
		}

		return true;
	}

	@Override
	public void fillContent(ViewGroup root) {
		
		accountTipsView = (TextView) root.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_tv_account_tips", "id"));
		pwdInput = (EditText) root.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_et_pwd_input", "id"));
		showPwdCheckBox = (CheckBox) root.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_cb_show_pwd", "id"));
		nextButton = (Button) root.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_btn_next", "id"));
		skipButton = (Button) root.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_btn_skp", "id"));
		skipTipsView = (TextView) root.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_tv_po_skip_verify_pwd_tips", "id"));
		
		// 提示文字的前5个字显示为红色
		PayViewHelper.setColorSpanRange(skipTipsView, ResourceUtils.getString(activity, "bdp_paycenter_tips_skip_verify_pwd"), ResourceUtils.getColor(activity, "bdp_color_ff3300"), 0, 5);
		
		// Added once when the views are found; only afterTextChanged does any work.
		pwdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Longer text, such as a paste, is cut back to its first 16 characters and the
				// cursor is moved to the end. The setText call fires this watcher again, but the
				// length is then 16, so it does not repeat.
				if (s.toString().length() > 16) {
					pwdInput.setText(s.toString().subSequence(0, 16));
					pwdInput.setSelection(16);
				}
			}
		});
		
	}

	@Override
	public void onContentReady() {
		
		setTitle(ResourceUtils.getString(activity, "bdp_paycenter_tips_title_set_pwd"));
		accountTipsView.setText(ResourceUtils.getString(activity, "bdp_paycenter_tips_set_pwd_account_info"));
		pwdInput.setHint(ResourceUtils.getString(activity, "bdp_paycenter_tips_set_pwd"));
		pwdInput.setHintTextColor(ResourceUtils.getColor(activity, "bdp_color_text_hint"));
		
		//监听选择显示密码checkbox的点击事件点击密码
		showPwdCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checked shows the password as plain text; unchecked restores the masked
					// password type.
					pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		//确认和忽略点击效果和逻辑处理
		ButtonClickListener btnClickListener = new ButtonClickListener();
		nextButton.setOnClickListener(btnClickListener);
		skipButton.setOnClickListener(btnClickListener);
		
		// Set after the listener is attached, so if the box starts unchecked, the listener runs
		// and the password begins visible.
		showPwdCheckBox.setChecked(true);
	}
	
	final class ButtonClickListener implements OnClickListener {
		
		ButtonClickListener(){}
		
		@Override
		public void onClick(View v) {
			disableClickBriefly(v);
			//点击确认按钮
			if (v == nextButton) {
				// The same trimmed text is validated and passed on, so leading and trailing spaces
				// never reach the listener.
				String password = pwdInput.getText().toString().trim();
				if (validatePassword(password)) {
					// With no listener set, a valid password is dropped.
					if (params.pwdListener != null) {
						params.pwdListener.onConfirm(password); 
					}
				}
				
			//忽略按钮
			} else if(v == skipButton) {
				if (params.pwdListener != null) {
					params.pwdListener.onSkip(); 
				}
			}
			
		}
		
	}

	@Override
	public boolean isBackToHome() {
		return true;
	}
	
	@Override
	public void onContentAttached(ViewGroup contentView) {

		// rootView2 is never assigned in this class, so it is only hidden when it has been set
		// before the content is built without the alternate layout.
		if (!useAltLayout && rootView2 != null) {
			rootView2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getContentLayoutId() {
		return ResIdUtils.getResId(activity,"bdp_paycenter_pay_body_landscape", "layout");
	}

	@Override
	public int getAltLayoutId() {
		return ResIdUtils.getResId(activity,"bdp_paycenter_pay_body", "layout");
	}
}
