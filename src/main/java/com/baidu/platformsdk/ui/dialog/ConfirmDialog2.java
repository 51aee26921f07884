/*
 * A one-button confirm dialog on BaseDialog. Title, message and button are stored first and
 * applied when onInflateView builds the "bdp_dialog_sure" layout. Phone numbers in the message
 * become links, and the dialog cannot be cancelled, so its button is the only way to close it. On
 * an orientation change the window width is recalculated.
 */
package com.baidu.platformsdk.ui.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.widget.BaseDialog;

public final class ConfirmDialog2 extends BaseDialog {

	private float textSize;
	private TextView titleView;
	private TextView contentView;

	private TextView buttonView;

	private String title;
	public String message;
	private String buttonText;
	private View.OnClickListener buttonListener;

	public ConfirmDialog2(Context context) {
		super(context);
	}

	/**
	 * Returns this so calls can be chained. Both values must be set for the button to appear.
	 */
	public ConfirmDialog2 setButton(String text, View.OnClickListener listener) {
		buttonText = text;
		buttonListener = listener;
		return this;
	}

	public void setTitle(String title) {
		this.title = title;
		this.textSize = 20.0f;
	}

	@Override
	public View onInflateView(LayoutInflater inflater) {
		View dialogView = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_sure", "layout"),
				null);

		titleView = (TextView) dialogView
				.findViewById(ResIdUtils.getResId(context, "txtTitle", "id"));
		contentView = (TextView) dialogView
				.findViewById(ResIdUtils.getResId(context, "txtContent", "id"));
		buttonView = (TextView) dialogView
				.findViewById(ResIdUtils.getResId(context, "btnA", "id"));

		// Empty fields leave the layout's own text as it is. The button is shown only when its
		// text and its listener are both present.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (!TextUtils.isEmpty(message)) {
			contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			contentView.setText(message);
		}
		if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
			buttonView.setText(buttonText);
			buttonView.setOnClickListener(buttonListener);
			buttonView.setVisibility(View.VISIBLE);
		}

		setCancelable(false);

		return dialogView;
	}

	/**
	 * Portrait uses the screen width minus 25 dp on each side. For example, if dipToPx gives 50
	 * px, a 1080 px width becomes 980. Landscape subtracts the same margins from getScreenHeight.
	 * Any other orientation value leaves the width at 0.
	 */
	@Override
	public void onScreenOrientationChanged() {
		int direction = ContextUtils.getOrientation(context);

		int screenWidth = 0;

		int margin = ContextUtils.dipToPx(context, 25.0f);

		if (direction == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			screenWidth = ContextUtils.getScreenWidth(context) - margin * 2;
		} else if (direction == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			screenWidth = ContextUtils.getScreenHeight(context) - margin * 2;
		}

		getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
