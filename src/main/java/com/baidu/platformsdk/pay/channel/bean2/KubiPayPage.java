/*
 * Presents the coin payment page for the channel, which fills in its user name, order, balance,
 * pay type and amount callback before showing it. On becoming visible it checks that state and
 * either loads content or goes back with an error. Its primary and secondary controllers are
 * KubiPayBodyView instances whose header and body layouts depend on whether the order has a fixed
 * amount. An amount confirmed in the body is turned into cents and passed to payCallback. It also
 * owns a lazily created tip dialog and password dialog.
 */
package com.baidu.platformsdk.pay.channel.bean2;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayDiscount;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class KubiPayPage extends PayPresenter {
	/**
	 * 支付类型
	 */
	int payType = 0;

	// 支付账号
	String userName;

	// 支付订单
	OrderInfo payOrder;

	// 支付回调
	AmountPayCallback payCallback;

	// 提示对话框
	private BalanceCanPayDialog tipDialog;

	// 支付密码对话框
	PayPasswordDialog passwordDialog;

	// 支付密码对话框监听
	PasswordListener passwordListener;

	PayDiscount balance;

	/**
	 * Registered by the channel with its balance listener so a balance change closes the tip
	 * dialog.
	 */
	BalanceListener.Callback dismissCallback = new DismissCallback();

	public KubiPayPage(final ControllerHost host) {
		super(host);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 *            标题
	 * @param tip
	 *            提示内容
	 */
	public final void showTipDialog(final String title, final String tip) {
		// Created once and reused; later calls only replace the title and text.
		if (tipDialog == null) {
			tipDialog = new BalanceCanPayDialog(host.activity);
		}
		tipDialog.setTips(title, tip);
		tipDialog.show();
	}

	@Override
	public final void onVisibilityChanged(final boolean visible, final Bundle arg) {
		super.onVisibilityChanged(visible, arg);
		if (visible) {
			// payType defaults to 0, so a page shown before the channel sets it to 1 or 2 always
			// shows the error toast and goes back.
			if ((payType == IS_NORMAL_TYPE || payType == IS_BD_TYPE) && payOrder != null) {
				startLoading();
			} else {
				PayViewHelper.showResourceToast(host.activity, "bdp_paycenter_tips_paychannel_error");
				host.goBack();
			}
		}
	}

	@Override
	public final ChildController createPrimaryController(final ControllerHost parent) {
		final KubiPayBodyView body = new KubiPayBodyView(parent, this);
		body.useAltLayout = false;

		// payOrder is dereferenced here, so the channel must set it before this controller is
		// created.
		final int headerStyle = ResIdUtils.getResId(context, payOrder.needConfirm ? "bdp_paycenter_layout_accountinfo_fix" : "bdp_paycenter_layout_accountinfo_nofix", "layout");
		body.contentStyle = headerStyle;

		final String payBodyStyle = payOrder.needConfirm ? "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix";
		final int rc = ResIdUtils.getResId(context, payBodyStyle, "layout");
		body.contentLayoutRes = rc;

		return body;
	}

	@Override
	public final ChildController createSecondaryController(final ControllerHost parent) {
		final KubiPayBodyView body = new KubiPayBodyView(parent, this);
		// The secondary body uses the alternate layout and landscape header names. In nofix mode
		// both controllers use the same content layout.
		body.useAltLayout = true;

		final int headerStyle = ResIdUtils.getResId(context, payOrder.needConfirm ? "bdp_paycenter_layout_accountinfo_kucoin_fix_landscape" : "bdp_paycenter_layout_accountinfo_nofix_landscape", "layout");
		body.contentStyle = headerStyle;

		final String payBodyStyle = payOrder.needConfirm ? "bdp_paycenter_paycontent_kucoin_fix_lands" : "bdp_paycenter_paycontent_kucoin_nofix";
		final int rc = ResIdUtils.getResId(context, payBodyStyle, "layout");
		body.contentLayoutRes = rc;

		return body;
	}

	public final String getPayTypeName() {
		// 1 maps to the bean name and 2 to the coin name; any other value gives an empty string,
		// which then appears in formatted texts.
		switch (payType) {
        case 1:
            return ResourceUtils.getString(getContext(), "bdp_paycenter_91_bean");
        case 2:
            return ResourceUtils.getString(getContext(), "bdp_paycenter_ku_coin");
        default:
            break;
        }
		return "";
	}

	// 支付类型
	private final static int IS_NORMAL_TYPE = 1;

	private final static int IS_BD_TYPE = 2;

	// 屏幕方向改变事件
	@Override
	public final void onOrientationChanged() {
		super.onOrientationChanged();

		// Only a dialog that exists and is showing is resized.
		if (passwordDialog != null && passwordDialog.isShowing()) {
			passwordDialog.resizeWindow();
		}
	}

	final class DismissCallback implements BalanceListener.Callback {
		@Override
		public final void onChanged() {
			if (tipDialog != null && tipDialog.isShowing()) {
				tipDialog.dismiss();
			}
		}
	}

	// 支付完毕后回调
	@Override
	public final void onPayFinished() {
		// Reloads the page the same way becoming visible does.
		startLoading();
	}

	public final void payWithAmount(final float payAmount) {
		if (payCallback != null) {
			// The amount is converted to cents by rounding to the nearest cent.
			// For example, 12.5 becomes 1250.
			final long payAmountCent = Math.round((double) payAmount * 100);
			payCallback.onAmountConfirmed(payAmountCent);
		}
	}

	public final void showPasswordDialog() {
		if (passwordDialog == null) {
			passwordDialog = new PayPasswordDialog(host.activity);
			// The listener and hint are copied only when the dialog is first created, so a
			// passwordListener set later does not reach an existing dialog.
			passwordDialog.listener = passwordListener;
			passwordDialog.setAmountHint(ResourceUtils.getString(getContext(), "bdp_paycenter_91_bean"));
		}
		passwordDialog.show();
	}

}
