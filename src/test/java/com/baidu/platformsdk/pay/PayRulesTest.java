/*
 * Checks three pay rules: converting the account balance to cents, splitting an order between
 * voucher and beans, and the tip shown for a voucher worth more than the order. It also checks the
 * timing of the pay result polling against the test platform's server, counting that server's
 * received requests. balanceCent feeds a hand-built server answer into a BalanceRequest and reads
 * the cents back. voucherTip selects a voucher on a PayOrderState and reads the text of the latest
 * TipsDialog. The polling test runs the main looper in 100 ms steps and records the uptime at
 * which each new status request for the order's serial reaches the server.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.dialog.TipsDialog;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayDiscount;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.BalanceRequest;
import com.baidu.platformsdk.pay.order.PayPasswordState;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.pay.paymode.PayAmountState;
import com.baidu.platformsdk.pay.paymode.PayOrderState;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState;
import com.baidu.platformsdk.server.TestPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void balanceAndVoucherSums() throws Exception {
        // the balance in yuan comes back as cents whatever its trailing zeros
        assertEquals(1230, balanceCent("12.30"));
        assertEquals(500, balanceCent("5.00"));
        assertEquals(7, balanceCent("0.07"));
        assertEquals(0, balanceCent("0"));

        // Voucher amounts are in yuan and totals are in cents, so the 5.0 voucher covers 500 of
        // the 2000: 1500 is left for beans and cash.
        PayAmountState amounts = new PayAmountState();
        amounts.totalCent = 2000;
        amounts.balance = 1230;
        Voucher voucher = new Voucher();
        voucher.amount = 5.0;
        amounts.setVoucher(voucher);
        // beans pay what the voucher leaves, at most the balance
        amounts.setBalanceEnabled(true);
        // The beans deduction is min(1500, 1230) = 1230, which leaves 2000 - 500 - 1230 = 270 to
        // pay.
        assertEquals(1230, amounts.deductCent);
        assertEquals(270, amounts.remainingCent());
        amounts.balance = 5000;
        // Changing the balance field alone is not enough; refresh recomputes deductCent, which is
        // now min(1500, 5000) = 1500.
        amounts.refresh();
        assertEquals(1500, amounts.deductCent);
        assertEquals(0, amounts.remainingCent());
        amounts.setBalanceEnabled(false);
        assertEquals(1500, amounts.remainingCent());
        // a voucher above the total leaves nothing, and no beans are used
        voucher.amount = 30.0;
        amounts.setVoucher(voucher);
        amounts.setBalanceEnabled(true);
        assertEquals(0, amounts.deductCent);
        assertEquals(0, amounts.remainingCent());
    }

    @Test
    public void aVoucherAboveTheOrderAsksBeforePaying() {
        // a balance voucher without the float switch: the excess in whole yuan, the order rounded up
        assertEquals("使用13.00元代金券支付，剩余2.00元不予退还，确定使用吗？", voucherTip(1250, 15.0, Voucher.VoucherType.BALANCE, false));
        // An order of 1050 cents rounds up to 11.00, which is the amount this tip shows for a 10.8
        // yuan voucher.
        assertEquals("代金券将支付11.00元，确定使用吗？", voucherTip(1050, 10.8, Voucher.VoucherType.BALANCE, false));
        // other vouchers: the voucher's value
        assertEquals("代金券面值15.0元超出订单金额，超出部分不予退还，确定使用吗？", voucherTip(1250, 15.0, Voucher.VoucherType.PAYMENT, true));
    }

    @Test
    public void pollingBacksOffUntilTheQueryTimeIsUsedUp() throws Exception {
        // TestPlatform.setUp starts the server whose received list statusQueries counts; the
        // nanoTime suffix keeps the account name unique for each run.
        PlatformServer server = TestPlatform.setUp();
        PlatformState.Account account = TestPlatform.login(server.state.addAccount("poller" + System.nanoTime(), "pw", "13800000021"));
        String serial = server.state.pay.createOrder(account, new JSONObject().put("CooperatorOrderSerial", "poll-1")
                .put("TotalAmount", "600"), "支付宝").cashOrderSerial;

        Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        OrderInfo order = new OrderInfo();
        order.productName = "gems";
        long start = SystemClock.uptimeMillis();
        // Timeout 20 and status submit start the polling, and the serial ties each status request
        // to this order.
        new PayResultController(null, ControllerHost.create(activity, new FrameLayout(activity)), PayResultStatus.submit,
                order, null, 20, null, serial).begin();
        // the status is asked at once, then after 2, 4 and 8 s, and last when the 20 s are up
        long[] expected = {0, 2000, 6000, 14000, 20000};
        List<Long> asked = new ArrayList<Long>();
        // The loop runs 5 s past the 20 s window, so a poll after the last expected one would be
        // counted and fail the size check.
        while (SystemClock.uptimeMillis() - start <= 25000) {
            for (int i = 0; i < 3; i++) {
                // The short real sleeps give the request threads time to reach the server before
                // the main looper runs their callbacks.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One timestamp is added for each new request the server holds, so two requests seen
            // in the same step both get the same time.
            while (asked.size() < statusQueries(server, serial)) {
                asked.add(SystemClock.uptimeMillis() - start);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(asked.toString(), expected.length, asked.size());
        for (int i = 0; i < expected.length; i++) {
            // Each poll must land within 300 ms of its planned time, which allows for the 100 ms
            // clock steps and the thread hops.
            assertTrue(asked.toString(), Math.abs(asked.get(i) - expected[i]) <= 300);
        }
        // Once the query time is used up without a paid order, the activity's result carries
        // -3003.
        assertEquals(-3003, shadowOf(activity).getResultIntent().getIntExtra("intent_key_callback_result_code", 0));

        // a payment that failed at the start is checked for 3 s only, and answers failed
        String failedSerial = server.state.pay.createOrder(account, new JSONObject().put("CooperatorOrderSerial", "poll-2")
                .put("TotalAmount", "600"), "支付宝").cashOrderSerial;
        Activity failed = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        new PayResultController(null, ControllerHost.create(failed, new FrameLayout(failed)), PayResultStatus.fail,
                order, null, 20, "被拒绝", failedSerial).begin();
        // 40 steps of 100 ms advance the clock 4 s, past the 3 s check window, so any extra poll
        // would show in the count.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(3, statusQueries(server, failedSerial));
        Intent result = shadowOf(failed).getResultIntent();
        // The failed start answers -3002 and passes its own message on as the description.
        assertEquals(-3002, result.getIntExtra("intent_key_callback_result_code", 0));
        assertEquals("被拒绝", result.getStringExtra("intent_key_callback_result_desc"));
    }

    private static long balanceCent(String accountMoney) throws Exception {
        // The token and the 600 are only what the request needs to be built; the result comes from
        // the JSON passed to handleResult.
        BalanceRequest request = BalanceRequest.newAccountRequest(RuntimeEnvironment.getApplication(), "token", 600);
        Pair2<String, Object> result = new Pair2<String, Object>(null, null);
        // handleResult must accept the answer (return true) and leave a PayPasswordState in
        // result.second, whose discount holds the balance.
        assertTrue(request.handleResult(null, 0, result, new JSONObject().put("AccountMoney", accountMoney)
                .put("PayPasswordSet", "0").put("VouchersList", new JSONArray())));
        return MoneyUtils.computeDiscount(((PayPasswordState) result.second).discount);
    }

    private static String voucherTip(long orderCent, double voucherYuan, int voucherType, boolean floatAllowed) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerHost host = ControllerHost.create(activity, new FrameLayout(activity));
        BalanceListener cashier = new BalanceListener(host);
        cashier.orderInfo = new OrderInfo();
        cashier.orderInfo.totalPriceCent = orderCent;
        cashier.discount = new PayDiscount();
        cashier.discount.enabled = floatAllowed;
        Voucher voucher = new Voucher();
        voucher.amount = voucherYuan;
        voucher.type = voucherType;
        new PayOrderState(cashier, host).getCallback().onVoucherSelected(voucher);
        return ((TipsDialog) ShadowDialog.getLatestDialog()).contentText.getText().toString();
    }

    /**
     * Counts requests of action type 304 whose body names the serial, across everything the server
     * received; each order's serial is unique, so other orders' polls are not counted.
     */
    private static int statusQueries(PlatformServer server, String serial) {
        int count = 0;
        for (PlatformServer.Request request : server.received) {
            count += request.actionType == 304 && serial.equals(request.body.optString("CashOrderSerial")) ? 1 : 0;
        }
        return count;
    }
}
