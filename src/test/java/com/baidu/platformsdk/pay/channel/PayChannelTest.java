/*
 * Drives each pay channel end to end under Robolectric against the test platform's server, with a
 * new logged-in account per test. cashier() takes the game's pay call through AssistActivity and
 * PayActivity to a chosen channel's pay button, while start() builds one channel flow directly on
 * a bare activity for an order with no fixed amount. Tests then act on the shown views and dialogs
 * and assert on the orders held in the server's state and on the request bodies logged since
 * setUp. result() closes a flow: it presses the result dialog's button and hands the pay
 * activity's result back to the assist activity, so the game's callback arrives in answer.
 */
package com.baidu.platformsdk.pay.channel;

import static com.baidu.platformsdk.server.TestPlatform.id;
import static com.baidu.platformsdk.server.TestPlatform.idle;
import static com.baidu.platformsdk.server.TestPlatform.order;
import static com.baidu.platformsdk.server.TestPlatform.resultDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.PayActivity;
import com.baidu.platformsdk.pay.channel.base.BasePayFlow;
import com.baidu.platformsdk.pay.channel.base.ChannelManager;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.widget.LineFeedLayout;
import com.baidu.platformsdk.server.PayState;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;
import com.baidu.platformsdk.utils.ClickUtils;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each pay channel flow from the cashier's pay button (or, for an amount the player picks, from the flow's start as
 * the pay button starts it) to its order at the server stand-in and the answer to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    /**
     * The server's state holds the accounts, beans, pay passwords and orders; its received list
     * logs every request in arrival order, which request() and requests() read.
     */
    private PlatformServer server;
    private PlatformState.Account account;
    private Activity game;
    /**
     * assist and payIntent are kept from cashier() so that result() can return the pay activity's
     * result to the activity that started it for a result.
     */
    private Activity assist;
    private Intent payIntent;
    /**
     * Whichever activity cashier() or start() built last; view() and text() look their views up in
     * it.
     */
    private Activity pay;
    /**
     * Gets the game's pay callback; result() waits on it and reads code and desc. A test that pays
     * twice must clear done between the payments.
     */
    private final Answer<PayOrderInfo> answer = new Answer<PayOrderInfo>();
    /** The requests of this test: server.received from here on. */
    private int first;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so orders and balances left by another test are not seen
        // here.
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // nanoTime keeps the account name distinct from one test to the next.
        account = TestPlatform.login(server.state.addAccount("channel" + System.nanoTime(), "pw1", "13800000012"));
        // Taken after the login, so the login's own requests are never matched by request() or
        // counted by requests().
        first = server.received.size();
        // Also run before each test, so the first click of a test cannot be dropped against a time
        // set earlier.
        resetClicks();
    }

    /** ClickUtils drops a click within 500 ms of the last one, and the clock starts anew in each test. */
    @After
    public void resetClicks() throws Exception {
        // The field is static and outlives each test; a zero puts any current time well past the
        // 500 ms window.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
    }

    @Test
    public void mo9CreditPaysOnItsWebPage() throws Exception {
        cashier("mo9-1", "Mo9Pay");
        PayState.Order order = server.state.pay.order("mo9-1");
        assertEquals("Mo9Credit", order.payType);
        // 600 cents is the whole 6.00 that cashier() orders, because cashier() turns off the bean
        // balance before choosing the channel.
        assertEquals(600, order.bankAmountCent);
        WebView web = (WebView) view("bdp_paycenter_layout_web");
        // The serial is the one the server gave the order, so the URL ties the page to this very
        // order.
        assertEquals(server.url() + "cashier/Mo9Credit?CashOrderSerial=" + order.cashOrderSerial, shadowOf(web).getLastLoadedUrl());
        // the page ends on its result link: 1000, submitted; the SDK polls the order until it is paid
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/r?BDP_91_SDK_ACTION=BDPPayResult&Result=1000&Message=ok");
        // Marks the order paid at the server; the SDK's polling then sees it, and result() reads
        // the success dialog this brings up.
        server.state.pay.pay("mo9-1");
        assertEquals("支付成功", result());
        assertEquals(0, answer.code);
    }

    @Test
    public void closingThePayScreenWhileThePollWaitsEndsThePoll() throws Exception {
        cashier("mo9-2", "Mo9Pay");
        WebView web = (WebView) view("bdp_paycenter_layout_web");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/r?BDP_91_SDK_ACTION=BDPPayResult&Result=1000&Message=ok");
        // Waits for the first poll request, so the finish below lands while the poll is waiting
        // between requests.
        TestPlatform.runUntil(() -> requests(304) == 1);
        idle(100);
        pay.finish();
        // Five seconds would leave time for more polls; a count of one shows that finishing the
        // activity stopped the polling.
        idle(5000);
        assertEquals(1, requests(304));
    }

    @Test
    public void tencentWapLeftByBackIsSubmitted() throws Exception {
        cashier("wap-1", "TencentPay");
        assertEquals("TencentWap", server.state.pay.order("wap-1").payType);
        // Leaving the wap page by back is not taken as a failure: the game is told the order was
        // submitted, with code -32.
        pay.onBackPressed();
        assertEquals("订单已提交", result());
        assertEquals(-32, answer.code);
        assertEquals("订单已提交，支付结果请稍后查询", answer.desc);
    }

    @Test
    public void weixinWithoutTheAppPaysInItsH5Page() throws Exception {
        cashier("wx-1", "WeixinWallet");
        PayState.Order order = server.state.pay.order("wx-1");
        // The order request says which app version was found; a "1" leads the server to answer
        // with the H5 page checked below.
        assertEquals("1", request(386).getString("WeiXinVersion"));
        // no WeChat app here: the server answers its H5 page, loaded with the merchant's Referer
        FrameLayout content = (FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog's content holds the web view as its first child.
        WebView web = (WebView) content.getChildAt(0);
        assertEquals(server.url() + "cashier/WeixinWallet?CashOrderSerial=" + order.cashOrderSerial, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://games.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // Advancing the clock brings up the dialog that asks the player about the payment.
        idle(1000);
        // the player is asked how the H5 payment went
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("请确认支付完成情况", ((TextView) ask.findViewById(id("txtContent"))).getText().toString());
        // This answer ends the flow as failed (-31) while the order stays unpaid at the server,
        // status 0.
        ask.findViewById(id("btnA")).performClick();
        assertEquals("支付失败", result());
        assertEquals(-31, answer.code);
        assertEquals("支付未完成", answer.desc);
        assertEquals(0, order.status);
    }

    @Test
    public void aliPayAndQqWalletWithoutTheirAppsAreNotSupported() throws Exception {
        cashier("ali-1", "AliPay");
        // The order is still made at the server before the missing app ends the flow as failed.
        assertEquals("1201", server.state.pay.order("ali-1").payId);
        assertEquals("支付失败", result());
        assertEquals(-31, answer.code);

        // Cleared so that the second result() waits for the second callback instead of returning
        // the first one at once.
        answer.done = false;
        cashier("qq-1", "QQWalletPay");
        assertEquals("QQWallet", server.state.pay.order("qq-1").payType);
        assertEquals("支付失败", result());
        assertEquals(-31, answer.code);
    }

    @Test
    public void rechargeCardPaysWithTheCardAfterItsConfirm() throws Exception {
        cashier("card-1", "RechargeCardPay");
        // 17 digits of number and 18 of password fit the lengths the card channel asks for.
        card("12345678901234567", "123456789012345678");
        view("bdp_paycenter_btn_game_card_pay").performClick();
        idle(0);
        // the order's amount is fixed: the card's worth above it goes to Baidu beans
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您使用充值卡10.00元支付", TestPlatform.text(confirm, "bdp_paycenter_tv_dialog_all_amount"));
        assertEquals("多出部分：4.00元，存为百度豆", TestPlatform.text(confirm, "bdp_paycenter_tv_dialog_baidubean_save"));
        confirm.findViewById(id("bdp_paycenter_btn_dialog_ensure")).performClick();
        idle(0);
        JSONObject body = request(361);
        assertEquals("CMCC", body.getString("BankId"));
        assertEquals("12345678901234567", body.getString("CardNo"));
        // BankAmount is the card's worth in cents, 10.00, not the order's 600; the 4.00 above the
        // order goes to the bean balance.
        assertEquals("1000", body.getString("BankAmount"));
        server.state.pay.pay("card-1");
        assertEquals("支付成功", result());
        assertEquals(0, answer.code);
    }

    @Test
    public void gameCardOfAnActivityPlayerIsCreditedAtItsRatio() throws Exception {
        // Set only while cashier() builds the pay screen, so the channel list is made for a player
        // with an activity; finally clears it even if cashier() fails.
        server.state.pay.activityInfo = new JSONObject().put("ActivityId", "a1");
        try {
            cashier("game-card-1", "GameCardPay");
        } finally {
            server.state.pay.activityInfo = null;
        }
        view("bdp_paycenter_btn_game_card_pay").performClick();
        // With no card typed the number check fails first and no order request is sent.
        assertEquals("卡号有误", ShadowToast.getTextOfLatestToast());
        card("1234567890123456", "1234567890123456");
        view("bdp_paycenter_btn_game_card_pay").performClick();
        idle(0);
        // 5.00 is worth 4.00 at the ratio 0.8, too little for the order: 10.00 is the first card offered
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您使用游戏卡10.00元支付", TestPlatform.text(confirm, "bdp_paycenter_tv_dialog_all_amount"));
        // 10.00 at the ratio 0.8 is 8.00; less the order's 6.00 that leaves the 2.00 saved as
        // beans.
        assertEquals("多出部分：2.00元，存为百度豆", TestPlatform.text(confirm, "bdp_paycenter_tv_dialog_baidubean_save"));
        assertEquals("兑换扣除20%，实际到账80%", TestPlatform.text(confirm, "bdp_paycenter_tv_dialog_exchange_tips"));
        confirm.findViewById(id("bdp_paycenter_btn_dialog_ensure")).performClick();
        idle(0);
        assertEquals("JUNNET", request(362).getString("BankId"));
        // A card the server fails reaches the game as -31.
        server.state.pay.fail("game-card-1");
        assertEquals("支付失败", result());
        assertEquals(-31, answer.code);
    }

    @Test
    public void cardPageChoosesTheAmountAndChecksTheCard() throws Exception {
        // The second option only offers 30 and 100, so picking it has to move the selection away
        // from 50.
        start(group("RechargeCardPay", card("移动", "CMCC", "10,30,50,100"), card("联通", "UNICOM", "30,100")));
        // the player picks the amount: 50.00 by default, else the nearest to it
        assertEquals("50.00元", selectedAmount());
        ((ViewGroup) view("bdp_paycenter_layout_card_types")).getChildAt(1).performClick();
        // Of 30 and 100, 30 is the nearer to 50 (20 away against 50).
        assertEquals("30.00元", selectedAmount());
        View payButton = view("bdp_paycenter_btn_game_card_pay");
        // 16 digits is short of the 17 the option sets in CardNoLengthLimit.
        card("1234567890123456", "");
        payButton.performClick();
        assertEquals("卡号有误", ShadowToast.getTextOfLatestToast());
        // The number is now right, but 17 characters of password fall short of the 18 in
        // CardPswLengthLimit.
        card("12345678901234567", "12345678901234567");
        payButton.performClick();
        assertEquals("卡密有误", ShadowToast.getTextOfLatestToast());
        // Neither failed check sent an order request.
        assertEquals(0, requests(361));
        card("12345678901234567", "123456789012345678");
        payButton.performClick();
        idle(0);
        assertEquals("UNICOM", request(361).getString("BankId"));
        // TotalAmount is the picked 30.00 in cents.
        assertEquals("3000", request(361).getString("TotalAmount"));
    }

    @Test
    public void amountPageChecksTheTypedAmount() throws Exception {
        // AmountLimit bounds one payment between 1.00 and 100.00; AmountList is the amounts
        // offered for a tap.
        start(group("TencentPay", new JSONObject().put("ID", "TencentWap").put("Name", "财付通").put("PayID", "1303")
                .put("PayType", "TencentWap").put("AmountLimit", "1,100").put("AmountList", "10,30")));
        TextView input = (TextView) view("bdp_paycenter_et_othermoney");
        View payButton = view("bdp_paycenter_btn_pay");
        input.setText("150");
        payButton.performClick();
        // 150 is above the upper bound of 100.
        assertEquals("单笔支付不能超过100.00元", ShadowToast.getTextOfLatestToast());
        input.setText("0.5");
        payButton.performClick();
        // 0.5 is below the lower bound of 1.
        assertEquals("单笔支付不能少于1.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests(355));
        input.setText("4.20");
        payButton.performClick();
        idle(0);
        // A typed 4.20 goes out as 420 cents.
        assertEquals("420", request(355).getString("TotalAmount"));
    }

    @Test
    public void bean91PaysAfterItsPayPassword() throws Exception {
        // The balance is kept in cents: 10000 is 100.00, well above the 6.00 order.
        server.state.pay.addBeans(account.accountId, 10000);
        server.state.pay.setPayPassword(account.accountId, "123456");
        cashier("bean91-1", "Bean91Pay");
        assertEquals("需支付：6.00个91豆", text("bdp_paycenter_tv_need_pay_number"));
        view("bdp_paycenter_btn_pay").performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(id("bdp_paycenter_input"))).setText("654321");
        // Lets 500 ms pass before the dialog's pay click, since ClickUtils drops a click within
        // 500 ms of the last one.
        idle(500);
        password.findViewById(id("bdp_paycenter_btn_dialog_pay")).performClick();
        idle(0);
        // The wrong password is refused, and the dialog stays open for another try.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) password.findViewById(id("bdp_paycenter_input"))).setText("123456");
        idle(500);
        password.findViewById(id("bdp_paycenter_btn_dialog_pay")).performClick();
        idle(0);
        // The right password makes the order at the server; it is unpaid until the next line.
        assertEquals("Bean91", server.state.pay.order("bean91-1").payType);
        server.state.pay.pay("bean91-1");
        assertEquals("支付成功", result());
        assertEquals(0, answer.code);
    }

    @Test
    public void kubiPaysTheOrderLeftUnpaid() throws Exception {
        server.state.pay.addBeans(account.accountId, 10000);
        cashier("kubi-1", "KubiPay");
        // 10000 cents is 100.00; less the order's 6.00 leaves 94.00.
        assertEquals("付款后，您的酷币余额：94.00", text("bdp_paycenter_tv_pay_after_balance"));
        view("bdp_paycenter_btn_pay").performClick();
        idle(0);
        assertEquals("Kubi", server.state.pay.order("kubi-1").payType);
        assertEquals("订单已提交", result());
        // The order stays unpaid at the server, so the polling ends on submitted (-32), not on
        // success.
        assertEquals(-32, answer.code);
    }

    @Test
    public void kubiBalanceBelowTheOrderOnlyTellsTheBalance() throws Exception {
        // 100 cents is 1.00, short of the 6.00 order.
        server.state.pay.addBeans(account.accountId, 100);
        cashier("kubi-2", "KubiPay");
        assertEquals("酷币余额不足，可用余额1.00", TestPlatform.text(ShadowDialog.getLatestDialog(), "bdp_paycenter_layout_balance_tips"));
        // No order is made when the balance cannot cover it.
        assertEquals(null, server.state.pay.order("kubi-2"));
    }

    @Test
    public void kubiPageChecksTheAmountAgainstTheBalance() throws Exception {
        // A balance of 5.00.
        server.state.pay.addBeans(account.accountId, 500);
        start(group("KubiPay", new JSONObject().put("ID", "Kubi").put("Name", "酷币").put("PayID", "1702").put("PayType", "Kubi")));
        View payButton = view("bdp_paycenter_btn_pay");
        payButton.performClick();
        // An empty amount is refused before the balance is looked at.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((TextView) view("bdp_paycenter_et_money")).setText("6");
        payButton.performClick();
        // 6.00 is above the 5.00 balance, so the flow sends no order request.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests(366));
        ((TextView) view("bdp_paycenter_et_money")).setText("4.20");
        payButton.performClick();
        idle(0);
        // 4.20 fits the balance and goes out as 420 cents.
        assertEquals("420", request(366).getString("TotalAmount"));
    }

    /**
     * Scans from the newest request back to first, so it returns the body of the latest request of
     * that type; having none fails the test.
     */
    private JSONObject request(int actionType) {
        for (int i = server.received.size() - 1; i >= first; i--) {
            if (server.received.get(i).actionType == actionType) {
                return server.received.get(i).body;
            }
        }
        throw new AssertionError("no request " + actionType);
    }

    /**
     * Counts only the requests logged since setUp, the same range request() scans.
     */
    private int requests(int actionType) {
        int count = 0;
        for (PlatformServer.Request request : server.received.subList(first, server.received.size())) {
            count += request.actionType == actionType ? 1 : 0;
        }
        return count;
    }

    /**
     * Builds one channel group as PaymentChannelParser takes it: the group's ID names both the
     * group and its flow factory. Each option gets a QueryTime of 30, and the option objects
     * passed in are changed by it.
     */
    private static JSONObject group(String id, JSONObject... options) throws Exception {
        JSONArray children = new JSONArray();
        for (JSONObject option : options) {
            children.put(option.put("QueryTime", "30"));
        }
        return new JSONObject().put("ID", id).put("Name", id).put("Channel", children);
    }

    /**
     * A recharge card option whose card number must be 17 long and password 18.
     */
    private static JSONObject card(String name, String bank, String amounts) throws Exception {
        return new JSONObject().put("ID", "RechargeCard").put("Name", name).put("PayID", "1501").put("PayType", "RechargeCard")
                .put("BankID", bank).put("AmountList", amounts).put("CardNoLengthLimit", "17").put("CardPswLengthLimit", "18");
    }

    /**
     * Types a card number and password into the card page.
     */
    private void card(String number, String password) {
        ((TextView) view("bdp_paycenter_et_card_number")).setText(number);
        ((TextView) view("bdp_paycenter_et_card_password")).setText(password);
    }

    private String selectedAmount() {
        ViewGroup amounts = (ViewGroup) view("bdp_paycenter_layout_line_feed_panel");
        // Reads the text of the amount view that LineFeedLayout holds as selected.
        return ((TextView) amounts.getChildAt(((LineFeedLayout) amounts).getSelectIndex())).getText().toString();
    }

    /** A flow for an amount the player picks (the game's order has none), started as the cashier's pay button does. */
    private void start(JSONObject group) throws Exception {
        // The order carries only a serial and no amount, so the flow has the player pick one.
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("free-1");
        pay = Robolectric.buildActivity(Activity.class, new Intent().putExtra("order", order)).setup().get();
        FrameLayout container = new FrameLayout(pay);
        pay.setContentView(container);
        // The group's ID picks the flow from ChannelManager's factories; an ID with no factory
        // there ends in a NullPointerException.
        BasePayFlow flow = ChannelManager.channelFactories.get(group.getString("ID")).create();
        flow.payContext = ControllerHost.create(pay, container);
        flow.payState = new OrderInfo();
        flow.payState.orderNo = "free-1";
        flow.payState.productName = "gems";
        flow.payState.count = 10;
        // The group is wrapped in a PaymentChannel array and parsed, and its only group is handed
        // to the flow.
        flow.setChannelGroup(PaymentChannelParser.parseChannels(new JSONObject().put("PaymentChannel", new JSONArray().put(group))).get(0));
        flow.payData = new PayGoods();
        // begin() needs payContext, payState, the channel group and payData all set first; idle(0)
        // then runs what it posted.
        flow.begin();
        idle(0);
    }

    private String text(String name) {
        return TestPlatform.text(pay, name);
    }

    /** The game pays 6.00 and picks the channel from "more"; then the cashier's pay button (pay password 123456). */
    private void cashier(String serial, String code) throws Exception {
        // An order of 600 cents; the call must accept the order or the test stops here.
        assertTrue(BDGameSDK.pay(game, order(serial, 600), "extra", answer::onCallback));
        // The SDK starts AssistActivity from the game, and that in turn starts PayActivity for a
        // result.
        assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        payIntent = shadowOf(assist).getNextStartedActivityForResult().intent;
        pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        idle(0);
        // The pay password page is shown only sometimes; when it is, the password is typed and the
        // flow goes on.
        if (view("bdp_paycenter_et_pwd_input") != null) {
            ((TextView) view("bdp_paycenter_et_pwd_input")).setText("123456");
            view("bdp_paycenter_btn_next").performClick();
            idle(0);
        }
        // the Baidu beans are not used: the channel pays the whole order
        if (view("bdp_baidu_bean_layout").getVisibility() == View.VISIBLE) {
            view("bdp_baidu_bean_layout").performClick();
        }
        view("bdp_paymod_more").performClick();
        ListView list = (ListView) view("bdp_lv_paychannel");
        // Clicks the list row whose channel code matches; a code not in the list leaves the
        // default channel picked.
        for (int i = 0; i < list.getCount(); i++) {
            if (code.equals(((PayChannel) list.getAdapter().getItem(i)).code)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // idle(0) lets the order request and the page it leads to run before the test looks at
        // them.
        view("bdp_btn_pay").performClick();
        idle(0);
    }

    /** The result dialog's title once the polling (its clock advanced) showed it; its button answers the game. */
    private String result() throws Exception {
        Dialog dialog = resultDialog();
        String title = TestPlatform.text(dialog, "txt_type");
        // The button finishes the pay activity, which must leave a result code and intent for the
        // assist activity.
        TestPlatform.view(dialog, "btn_back").performClick();
        assertTrue(pay.isFinishing());
        // Hands that result to AssistActivity as if PayActivity had returned, and AssistActivity
        // passes it on to the game's callback.
        shadowOf(assist).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Waits until the callback has filled in code and desc.
        answer.await();
        return title;
    }

    private View view(String name) {
        return TestPlatform.view(pay, name);
    }
}
