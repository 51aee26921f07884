/*
 * Builds and drives the coin payment screen body. fillContent binds the pay button, then views for
 * one of two modes chosen by payPage.payOrder.needConfirm. A fixed-amount order gets the amount
 * due and the balance left after payment. A free-amount order gets an exchange-ratio line and an
 * amount input. onContentAttached binds the header's name and balance views, and onContentReady
 * fills every view and wires the pay button, so both binding methods must run before it. A
 * confirmed tap goes to payPage.payWithAmount, which hands the amount to the channel's callback.
 */
package com.baidu.platformsdk.pay.channel.bean2;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.notice.NoticeView;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class KubiPayBodyView extends ContentPage {

	/**
	 * Field initializers run after super(host, payPage) returns, so this captures the inherited
	 * activity as the superclass constructor left it.
	 */
	private final Context context = activity;

	// 用户
	private TextView titleView;

	// 娱币余额
	private TextView balanceView;

	// 需要支付
	private TextView needPayView;

	// 付款后您娱币余额
	private TextView payAfterBalanceView;

	// 兑换比率
	private TextView exchangeRatioView;

	// 用户输入金额
	EditText moneyInput;

	// 支付方式
	private KubiPayPage payPage;

	// 通知视图
	private NoticeView noticeView;

	// 支付按钮
	private Button payButton;

	public KubiPayBodyView(ControllerHost host, KubiPayPage payPage) {
		super(host, payPage);
		this.payPage = payPage;
	}

	@Override
	public final void onResult(final int operation) {
		super.onResult(operation);
		// Codes 9998 and 9999 both refresh the notice banner when one is set; any other code only
		// reaches the superclass.
		if (noticeView != null) {
			if (operation == 9998) {
				noticeView.refresh();
			} else if (operation == 9999) {
				noticeView.refresh();
			}
		}
	}

	@Override
	public final void fillContent(final ViewGroup container) {
		// The fields bound for the other mode stay null, and onContentReady only touches the
		// fields of the current mode.
		payButton = (Button) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_pay", "id"));
		if (payPage.payOrder.needConfirm) {
			needPayView = (TextView) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_need_pay_number", "id"));
			// bindViews writes the after-payment balance in either orientation.
			payAfterBalanceView = (TextView) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_pay_after_balance", "id"));
		} else {
			exchangeRatioView = (TextView) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_tip_select_content", "id"));
			moneyInput = (EditText) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_et_money", "id"));
		}
	}

	@Override
	public final void onInactiveResult(final int portrait) {
		super.onInactiveResult(portrait);
		// Inactive results also go through onResult, so they refresh the notice the same way.
		onResult(portrait);
	}

	@Override
	public final void onContentAttached(final ViewGroup container) {
		// The user and the balance are shown in the account info header (contentStyle).
		titleView = (TextView) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_account_name", "id"));
		balanceView = (TextView) container.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_account_balance", "id"));
	}

	@Override
	public final void prepareContent() {
	}

	@Override
	public final void onContentReady() {
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				disableClickBriefly(view);
				if (payPage.payOrder.needConfirm) {
					// For a fixed-amount order the amount passed here is ignored: the channel's
					// requestPayByAmount pays payOrder.totalPriceCent whenever needConfirm is set.
					payPage.payWithAmount(0);
				} else {
					final String amount = moneyInput.getText().toString().trim();
					if (TextUtils.isEmpty(amount)) {
						PayViewHelper.showResourceToast(context, "bdp_paycenter_tip_input_error_amount");
					} else {
						try {
							// Non-numeric text throws NumberFormatException here; the catch below
							// clears the input and shows a numbers-only toast.
							final float payAmount = Float.parseFloat(amount);
							// Rounded to the nearest cent, as KubiPayPage confirms it.
							final long payAmountCent = MoneyUtils.toCents(payAmount);
							// The balance is computed in the same cent unit as the entered amount,
							// the unit the header shows through formatCent.
							final long balance = MoneyUtils.computeDiscount(payPage.balance);
							// Example: an input of 12.5 gives 1250 cents. A balance that computes
							// to 1000 shows the not-enough toast and sends nothing, while 1250 or
							// more proceeds.
							final boolean lowBalance = payAmountCent > balance;
							if (lowBalance) {
								PayViewHelper.showResourceToast(context, "bdp_paycenter_tip_balance_unenough");
							} else {
								// The float goes on unconverted; payWithAmount turns it into cents
								// again with Math.round before calling the channel.
								payPage.payWithAmount(payAmount);
							}
						} catch (final Exception e) {
							moneyInput.setText("");
							PayViewHelper.showResourceToast(context, "bdp_paycenter_pay_money_only_number");
						}
					}
				}
			}
		});

		// 用户
		titleView.setText(payPage.userName);

		// 娱币余额
		final KubiPayPage payPage = this.payPage;
        final TextView balanceView = this.balanceView;
        final String balance = MoneyUtils.formatCent(MoneyUtils.computeDiscount(payPage.balance)) + ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_coin_unit");
        if (balance != null) {
            balanceView.setText(balance);
        }

        if (!payPage.payOrder.needConfirm) {
			// 兑换比率
            final TextView exchangeRatioView = this.exchangeRatioView;
            // The ratio template is filled with the pay type name, the order count and the product
            // name, in that order.
            exchangeRatioView.setText(
                    String.format(
                            ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_exchange_ratio_unit"),
                            payPage.getPayTypeName(), payPage.payOrder.count, payPage.payOrder.productName));

			// 金额输入框
			final EditText moneyInput = this.moneyInput;
			moneyInput.addTextChangedListener(new TextWatcher() {

                @Override
                public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public final void afterTextChanged(final Editable editable) {
                    final String text = editable.toString().trim();
                    // The check runs on trimmed text, so leading spaces do not hide a leading
                    // zero.
                    final boolean wrongPrefix = !TextUtils.isEmpty(text) && text.startsWith("0");
                    if (wrongPrefix) {
                        // setText fires this watcher again, so each pass removes one leading zero
                        // until none is left. For example, 007 becomes 07 and then 7.
                        moneyInput.setText(text.subSequence(1, text.length()));
                    }
                }
            });
		} else {
			// 需要支付
			final String needPayText = String.format(ResourceUtils.getString(context, "bdp_paycenter_pay_need_pay_number"), 
                    MoneyUtils.formatCent(payPage.payOrder.totalPriceCent), payPage.getPayTypeName());
			needPayView.setText(needPayText);

			// Example: if the balance computes to 5000 cents and the order costs 1200, the line
			// shows a remaining 3800 formatted by formatCent.
			if (MoneyUtils.hasEnoughBalance(payPage.balance, payPage.payOrder.totalPriceCent)) {
				// 付款后您娱币余额
				final String payAfterBalance = ResourceUtils.getString(context, "bdp_paycenter_pay_pay_after_balance");
				
                final String balanceText = String.format(payAfterBalance, payPage.getPayTypeName(),
                        MoneyUtils.formatCent(MoneyUtils.computeDiscount(payPage.balance) - payPage.payOrder.totalPriceCent));

				// The bold span starts 6 characters plus the pay type name's length into the text
				// and runs to its end. The offset is fixed in code, so it lines up only while the
				// resource text keeps that prefix length.
				PayViewHelper.setBoldHighlight(payAfterBalanceView, balanceText, 6 + payPage.getPayTypeName().length(), balanceText.length());
			} else {
				// 余额不足充值
				final String unenoughPayText = ResourceUtils.getString(context, "bdp_paycenter_unenough_pay");
				PayViewHelper.setBoldHighlight(payAfterBalanceView, unenoughPayText, 0, unenoughPayText.length());
				// Removing the listener and disabling the button means a fixed order that the
				// balance cannot cover cannot reach payWithAmount from this page.
				payButton.setOnClickListener(null);
				payButton.setEnabled(false);
			}
		}

		// The listener is never removed, so the scroll view is invalidated on every layout pass
		// after this call.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public final void onGlobalLayout() {
						final ScrollView scrollView = (ScrollView)rootView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_sv_content", "id"));
						scrollView.invalidate();
					}
				});
	}

	@Override
	public final int getContentLayoutId() {
		// The primary layout is the landscape coin body; getAltLayoutId picks a fix or nofix body
		// by needConfirm.
		final int contentResId = ResIdUtils.getResId(context, "bdp_paycenter_pay_body_landscape_kucoin", "layout");
		return contentResId;
	}

	@Override
	public final int getAltLayoutId() {
		String resPrefix = payPage.payOrder.needConfirm ? "bdp_paycenter_pay_body_bean_fix" : "bdp_paycenter_pay_body_bean_nofix";
		return ResIdUtils.getResId(context, resPrefix, "layout");
	}

}
