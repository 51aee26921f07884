/*
 * Shows a result page with title, account, tip and remark texts. createView inflates the layout
 * and finds the views; onViewCreated makes both the close icon and the OK button finish the host;
 * onVisibilityChanged refills the texts from the passed bundle whenever the page becomes visible.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;

public final class AccountSuccessController extends BaseController {
	private TextView titleView;
	private ImageView closeIcon;

	private TextView accountView;

	private TextView tipView;

	private TextView remarkView;

	private Button okButton;

	public AccountSuccessController(ControllerHost controllerHost) {
		super(controllerHost);
	}

	/**
	 * closeIcon and okButton must be found in the layout, since onViewCreated sets listeners on
	 * them without checks.
	 */
	@Override
	public View createView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		int resId = ResIdUtils.getResId(getContext(),
				"bdp_view_controller_account_success_tip", "layout");
		View view = inflater.inflate(resId, null);

		titleView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(),
				"txtTitle", "id"));
		closeIcon = (ImageView) view.findViewById(ResIdUtils.getResId(getContext(),
				"imgClose", "id"));
		accountView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(),
				"txtAccount", "id"));
		tipView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(),
				"txtTip", "id"));
		remarkView = (TextView) view.findViewById(ResIdUtils.getResId(getContext(),
				"txtRemark", "id"));
		okButton = (Button) view.findViewById(ResIdUtils.getResId(getContext(),
				"btnOk", "id"));

		return view;
	}

	@Override
	public void onViewCreated(Activity activity, View view) {
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				host.finish();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				host.finish();
			}
		});

		super.onViewCreated(activity, view);
	}

	@Override
	public void onVisibilityChanged(boolean visible, Bundle state) {
		// Texts change only when the page becomes visible with a non-null bundle. A missing key
		// gives null, which the TextView shows as empty. A null bundle keeps the earlier texts.
		if (visible && state != null) {
			titleView.setText(state.getString("bundle_key_title"));
			accountView.setText(state.getString("bundle_key_account"));
			tipView.setText(state.getString("bundle_key_tip"));
			remarkView.setText(state.getString("bundle_key_remark"));
		}

		super.onVisibilityChanged(visible, state);
	}
}
