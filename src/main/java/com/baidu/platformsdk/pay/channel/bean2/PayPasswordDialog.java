/*
 * Shows a payment password dialog and passes its result to a PasswordListener. createView inflates
 * the layout, binds the close, cancel, confirm and forgot-password views, and sets the input hint
 * from amountHint. It also shows or hides the forgot link from showFindPwd, so both must be set
 * before the view is created. Confirm forwards a trimmed, non-empty password, while close and
 * cancel dismiss the dialog. Every dismiss saves the raw input in inputPassword and then clears
 * the field.
 */
package com.baidu.platformsdk.pay.channel.bean2;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.BaseDialog2;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class PayPasswordDialog extends BaseDialog2 {
	
	// 关闭按钮
	private ImageView closeIcon;
	
	// 取消按钮
	private Button cancelButton;
	
	// 确定按钮
	private Button confirmButton;
	
	// 输入
	EditText pwdInput;
	
	// 忘记密码
	TextView findPwdView;
	
	// 金额提示
	private String amountHint;
	
	// 密码监听
	PasswordListener listener;
	
	/**
	 * 是否显示忘记密码
	 */
	boolean showFindPwd = false;
	
	/**
	 * 对话框关闭时的输入密码
	 */
	String inputPassword;

	/**
	 * Tip line of the dialog and its default text, restored after a network error.
	 */
	TextView tipView;

	String defaultTip;

	public PayPasswordDialog(Context context) {
		super(context);
	}

	/**
	 * dialog 支付密码输入弹框
	 */
	@Override
	public final View createView(final LayoutInflater inflater) {
		final View verifyPayPasswordRoot = inflater.inflate(
				ResIdUtils.getResId(context, "bdp_paycenter_layout_dialog_verify_paypwd", "layout"), 
				null);

		// 关闭按钮
		closeIcon = (ImageView) verifyPayPasswordRoot.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_dialog_iv_close", "id"));

		// 取消按钮
		cancelButton = (Button) verifyPayPasswordRoot.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_cancel", "id"));
		
		// 确定按钮
		confirmButton = (Button) verifyPayPasswordRoot.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_pay", "id"));

		// 忘记密码
		findPwdView = (TextView) verifyPayPasswordRoot.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_find_pwd", "id"));
		// Paint.setFlags replaces the paint's whole flag set, leaving only the underline flag.
		findPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// INVISIBLE keeps the link's space in the layout when it is hidden.
		findPwdView.setVisibility(showFindPwd ? View.VISIBLE : View.INVISIBLE);
		
		// 密码输入
		pwdInput = (EditText) verifyPayPasswordRoot.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_input", "id"));
		// amountHint fills the template as given; setAmountHint called later updates the hint in
		// place.
		final String passwordHint = String.format(ResourceUtils.getString(context, "bdp_paycenter_hint_input_pay_pwd"), amountHint);

		pwdInput.setHint(passwordHint);
		final int hintColor = ResourceUtils.getColor(getContext(), "bdp_color_text_hint");
		pwdInput.setHintTextColor(hintColor);

		// 事件监听
		closeIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		findPwdView.setOnClickListener(this);
		
		closeIcon.setVisibility(View.VISIBLE);

		return verifyPayPasswordRoot;
	}

	/**
	 * 设置金额提示
	 * 
	 * @param amountHint
	 *            金额提示
	 */
	public final void setAmountHint(final String amountHint) {
		this.amountHint = amountHint;
		// Before createView runs, the value is only stored and applied when the view is built.
		if (pwdInput != null) {
			pwdInput.setHint(String.format(ResourceUtils.getString(context, "bdp_paycenter_hint_input_pay_pwd"), amountHint));
			final int hintColor = ResourceUtils.getColor(context, "bdp_color_text_hint");
			pwdInput.setHintTextColor(hintColor);
		}
	}

	@Override
	public final boolean isFixedWidth() {
		return false;
	}

	@Override
	public final void onClick(final View view) {
		// Clicks that ClickUtils does not allow are ignored entirely.
		if (ClickUtils.isClickAllowed()) {
			if (view == closeIcon || view == cancelButton) {
				dismiss();
				if (pwdInput != null) {
					pwdInput.setText("");
				}
			} else if (view == confirmButton) {
				final String verifyPwd = pwdInput.getText().toString().trim();
				boolean available = true;
				// A blank or whitespace-only password shows a toast and never reaches the
				// listener. Confirm does not dismiss the dialog in either case.
				if ("".equals(verifyPwd)) {
					available = false;
					PayViewHelper.showResourceToast(context, "bdp_paycenter_tips_input_verify_pwd_null");
				}
				if (available && listener != null) {
					listener.onPasswordEntered(verifyPwd);
				}
			} else if (view == findPwdView) {
				if (listener != null) {
					listener.onForgotPassword();
				}
			}
		}
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		// pwdInput is used without a null check, so dismiss relies on createView having run; the
		// saved text is untrimmed.
		inputPassword = pwdInput.getText().toString();
		pwdInput.setText("");
	}

}
