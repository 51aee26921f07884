/*
 * Builds a ControllerHost over a bare FrameLayout and, from the order extra, either stacks the two
 * history controllers or wires a PayFlow with the order, the game's callback data, the pay info
 * and the password page. Back presses, activity results, configuration changes and pauses are
 * forwarded to the host, so controllers get them only through it.
 */
package com.baidu.platformsdk.pay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.beandetail.BeanDetailController;
import com.baidu.platformsdk.pay.beandetail.OrderDetailController;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.flow.PayFlow;
import com.baidu.platformsdk.pay.flow.PayFlowPassportCallback;
import com.baidu.platformsdk.pay.setpassword.SetPasswordParams;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Host of the pay center. With the game's order in extra "order" (a PayOrderInfo; the optional
 * String extra "callback_extra" is the game's callback URL) it runs PayFlow: the pay password
 * page, then the cashier. The result is what ControllerHost.setResult writes: 0 paid, -3002
 * failed, -3003 submitted, and -3001 (cancelled) when the user leaves first. Without an order it
 * shows the recharge history: the Baidu bean orders, and back from them the consume orders.
 */
public class PayActivity extends BaseActivity {

    private ControllerHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Every controller below is pushed onto this host, and the lifecycle overrides rely on it
        // being set here.
        host = ControllerHost.create(this, container);

        Intent intent = getIntent();
        PayOrderInfo order = intent.getParcelableExtra("order");
        if (order == null) {
            // Pushed before BeanDetailController so the bean orders show on top and going back
            // from them reaches the consume orders.
            host.replaceController(new OrderDetailController(host), null);
            host.replaceController(new BeanDetailController(host), null);
            return;
        }
        // Set before anything runs, so leaving at any later point, including the refused-order
        // tip, still reports the cancel code with the order.
        host.setResult(-3001, ResourceUtils.getString(this, "bdp_passport_pay_cancel"), order);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.orderNo = order.getCooperatorOrderSerial();
        orderInfo.productName = order.getProductName();
        orderInfo.totalPriceCent = order.getTotalPriceCent();
        orderInfo.cpRate = order.getRatio();
        orderInfo.count = order.getRatio();
        // A confirm step is marked only for a positive price.
        orderInfo.needConfirm = order.getTotalPriceCent() > 0;
        orderInfo.cpUid = order.getCpUid();
        orderInfo.payChannelName = order.isPurchaseBaiduGoods;
        PayGoods goods = new PayGoods();
        goods.callbackUrl = intent.getStringExtra("callback_extra");
        goods.extInfo = order.getExtInfo();

        PayFlow flow = new PayFlow(host);
        flow.payConfig = orderInfo;
        flow.accountInfo = goods;
        flow.amountProvider = PayRequests.getPayInfo();
        flow.payView = new SetPasswordParams(host);
        // The password listener is bound to this flow, so the page can hand control back to it.
        flow.payView.pwdListener = new PayFlowPassportCallback(flow);
        // The page is pushed before the price check so the refusal tip has a page to appear on.
        host.replaceController(flow.payView, null);
        // the cashier pays a fixed amount: without one the order is refused on the page
        if (order.getTotalPriceCent() <= 0) {
            flow.payView.showBackTip(ResourceUtils.getString(this, "bdp_paycenter_tips_un_order"));
            return;
        }
        flow.startPay();
    }

    @Override
    public void onBackPressed() {
        // The host takes the back press while it has something to return to; otherwise the
        // activity closes as usual.
        if (!host.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        host.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The top controller is deactivated after the framework has applied the new configuration.
        host.deactivateTop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        host.onPause();
    }
}
