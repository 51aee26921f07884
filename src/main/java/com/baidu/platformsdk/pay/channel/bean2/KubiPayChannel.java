/*
 * Runs the coin payment channel: it queries the account balance, then either opens the payment
 * page or explains that the balance is too low. startPay creates a fresh KubiPayPage, shows a
 * loading state and sends a balance request for the order total. A successful reply with enough
 * balance installs an amount callback on the page, fills the page's user, order, balance and pay
 * type, and shows it. A confirmed amount comes back through that callback into requestPayByAmount.
 * That method updates the shared payState amounts, sends the payment request and reports success
 * or failure through startPayment.
 */
package com.baidu.platformsdk.pay.channel.bean2;

import android.content.Context;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayDiscount;
import com.baidu.platformsdk.pay.common.PayTip;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.BalanceInfo;
import com.baidu.platformsdk.pay.order.BalanceRequest;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class KubiPayChannel extends NamedChannelFlow {

	public KubiPayChannel() {
		// The same literal is compared with selectedChannel.key before any payment request is
		// sent.
		super("Kubi");
	}

	@Override
	public final void startPay() {
		// A new page on each call, so no callback or dialog state carries over from an earlier
		// payment.
		payPage = new KubiPayPage(payContext);
		PerformanceReporter.reportTag(payPage.getContext(), PerformanceTag.create(36));

		// 账号余额
		ICallback callback = new ICallback() {

            @Override
            public final void onCallback(final int resultCode, final String resultMsg, final Object data) {

                final PayDiscount discount = (PayDiscount) data;
                // Called before the result is examined, so it runs for success, server errors and
                // network failures alike.
                payPage.refreshContent();

                // Success needs both code 0 and a PayDiscount payload; code 0 with null data falls
                // through to the code check below.
                if (resultCode == 0 && discount != null) {
                    balance = discount;

                    if (hasEnoughBalance()) {
                        // The callback is set only on this path, and payWithAmount ignores calls
                        // while it is null.
                        payPage.payCallback = new AmountPayCallback() {
                            @Override
                            public final void onAmountConfirmed(final long totalCent) {
								requestPayByAmount(totalCent);
                            }
                        };
                        payPage.getContext();
                        final PayTip user = PayRequests.getPayInfo();
                        // Without pay info the page is never shown and the unlogin toast is the
                        // only feedback.
                        if (user == null) {
                            Toast.makeText(payPage.getContext(),
                                    ResIdUtils.getResId(payPage.getContext(), "bdp_paycenter_tips_unlogin", "string"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            payPage.userName = user.getDisplayText();
                            // These fields must be set before replaceController: on becoming
                            // visible the page goes back with an error unless payType is 1 or 2
                            // and payOrder is set. Pay type 2 also makes getPayTypeName return the
                            // coin name.
                            payPage.payOrder = payState;
                            payPage.balance = balance;
                            payPage.payType = 2;
                            payContext.replaceController(payPage, null);
                        }

                    } else {
                        final String bean = ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_ku_coin");
                        // The tip dialog appears only when a balance listener is available. Its
                        // dismissCallback closes the dialog once that listener reports a change.
                        final BalanceListener feeCouponListener = channelManager == null ? null : channelManager.context;
                        if (feeCouponListener != null) {
                            feeCouponListener.addListener(payPage.dismissCallback);
                            final String title = String.format(ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_tip_bean_pay_title"), bean);
                            final String tip = String.format(ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), bean,
                                    MoneyUtils.formatCent(MoneyUtils.computeDiscount(balance)));
                            payPage.showTipDialog(title, tip);
                        }
                    }

                } else if (PayCodeUtils.isValidCode(resultCode)) {
                    PayViewHelper.showToast(payPage.getContext(), resultMsg);
                } else {
                    PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tip_payment_network_error");
                }
            }
        };

		payPage.showLoading(ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_tips_query_balance"));
		final Context context = payPage.getContext();
		final long totalPriceCent = payState.totalPriceCent;
		final UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
		// The balance query is sent only with a logged-in, non-guest session. Otherwise the progress is
		// cleared and a request-failed toast is shown.
		if (session != null && !session.isGuest) {
			// The request carries the account name and the order total in cents.
			final BalanceRequest request = BalanceRequest.newBalanceInfoRequest(context, SessionManager.InstanceHolder.instance.getAccountName(), totalPriceCent);
			ExecutorPool.createInstance().send(request, new CallbackWrapper(callback));
		} else {
			payPage.refreshContent();
			PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tips_request_fali");
		}
	}

	private boolean hasEnoughBalance() {
		// Both checks must pass. The second rejects a balance that computes to 0 cents whatever
		// hasEnoughBalance says about the order total.
		return MoneyUtils.hasEnoughBalance(balance, payState.totalPriceCent) && MoneyUtils.computeDiscount(balance) > 0L;
	}

	private void requestPayByAmount(final long totalCent) {
		LogUtils.trace();
		// Fixed orders pay their own total and ignore totalCent, which the body view sends as 0.
		// Free orders overwrite both the order total and the channel amount with the user's
		// amount.
		if (payState.needConfirm) {
			payState.channelPayCent = payState.totalPriceCent;
		} else {
			PerformanceReporter.reportTag(payPage.getContext(), PerformanceTag.create(37));
			payState.totalPriceCent = totalCent;
			payState.channelPayCent = totalCent;
		}

		// For any other selected channel key the method does nothing after updating payState: no
		// loading, no request.
		if ("Kubi".equals(selectedChannel.key)) {
			payPage.showLoadingTip();
			PayViewHelper.logPayAmounts(getClass(), payState);
			final ICallback payCallback = new ICallback() {
	            @Override
	            public final void onCallback(final int resultCode, final String resultMsg, final Object data) {
	                final BalanceInfo result = (BalanceInfo) data;
	                payPage.refreshContent();

	                if (resultCode == 0) {
	                    // 主动支付成功
	                    payResult = result;
	                    // On failure payResult is not updated, so the serial comes from an earlier
	                    // success in this channel instance or is empty.
	                    startPayment(PayResultStatus.success, resultMsg, payResult == null ? "" : payResult.cashOrderSerial);
	                } else if (PayCodeUtils.isValidCode(resultCode)) {
	                    // 主动支付失败
	                    startPayment(PayResultStatus.fail, resultMsg, payResult == null ? "" : payResult.cashOrderSerial);
	                } else {
	                    // 网络异常
	                    PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tip_payment_network_error");
						PerformanceReporter.reportTag(payPage.getContext(), DeviceStateTag.create2(224).withState(false));
	                }
	            }
	        };

			final UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
			if (session != null && !session.isGuest) {
				// channelPayCent is reset to the current total just before building the request, so
				// the request always pays totalPriceCent.
				payState.channelPayCent = payState.totalPriceCent;
				// The request is built from the activity, the selected channel and payState; extra
				// and callback data are attached before sending.
				final PayBaseRequest request = PayRequest.createRequestType1(payContext.activity, selectedChannel, payState);
				request.actionInfo = payExtra;
				request.callbackInfo = payData;
				ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(payCallback));
				PerformanceReporter.reportTag(payPage.getContext(), DeviceStateTag.create2(223).withState(true));
			} else {
				payPage.refreshContent();
				PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tips_request_fali");
			}
		}
    }

	// 调用支付页
	KubiPayPage payPage;
    /**
     * Holds the last successful payment response; it is read for the order serial on later
     * outcomes.
     */
    BalanceInfo payResult;
    
    /**
     * Balance from the last successful query; the page gets the same reference in startPay.
     */
    PayDiscount balance;

}
