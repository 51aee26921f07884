// Stand-in for the game platform's pay server: the channel list (300), balance and vouchers (301), the bean ledger
// and consume orders (302 / 303), order status (304 / 305), pay password check (306), Baidu bean and voucher orders
// (350 / 369), announcements (371) and pay activities (374), answered from PayState. Orders stay unpaid.
package com.baidu.platformsdk.server;

import com.baidu.platformsdk.server.PayState.Order;
import com.baidu.platformsdk.server.PayState.Voucher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PayHandlers {
    private static final String[] STATUS_MSG = {"订单未支付", "支付成功", "支付失败"};

    static void register(final PlatformServer server) {
        final PayState pay = server.state.pay;
        server.register(300, request -> PlatformServer.result(0, "ok").put("PaymentChannel", pay.channels));
        // {AccessToken, BalanceType 0 | 1 | 2, Money (cents)}
        server.register(301, server.signedIn((request, account) -> {
            long money = Long.parseLong(request.body.optString("Money", "0"));
            JSONArray list = new JSONArray();
            for (Voucher voucher : pay.vouchersOf(account.accountId)) {
                boolean usable = money >= voucher.minOrderCent;
                list.put(new JSONObject().put("VouchersMoney", voucher.cent).put("ExpireTime", voucher.expireTime)
                        .put("ActionInfo", voucher.actionInfo).put("VoucherType", voucher.type)
                        .put("VoucherName", voucher.name).put("UseType", usable ? "0" : "1").put("AboutToExpire", "0")
                        .put("conditionAvalibleDesc", voucher.minOrderCent == 0 ? "" : "满" + PayState.yuan(voucher.minOrderCent) + "元可用")
                        .put("DiffConditionMoney", usable ? "0" : PayState.yuan(voucher.minOrderCent - money))
                        .put("platform", false));
            }
            String password = pay.payPasswords.get(account.accountId);
            String token = request.body.optString("AccessToken");
            // 0 none set; 1 set, to be verified (type 0 only); 2 set and verified
            int passwordSet = password == null ? 0 : pay.verified.contains(token) || "2".equals(request.body.optString("BalanceType")) ? 2 : 1;
            return PlatformServer.result(0, "ok").put("AccountMoney", PayState.yuan(pay.beans(account.accountId)))
                    .put("VouchersList", list).put("VoucherIsSupFloat", 0).put("PayPasswordSet", String.valueOf(passwordSet));
        }));
        // bean ledger {AccessToken, OrderType "15", OrderTime yyyyMM, PageSize, PageIndex (from 1)}
        server.register(302, server.signedIn((request, account) -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            List<JSONObject> ledger = pay.ledger.get(account.accountId);
            for (int i = ledger == null ? -1 : ledger.size() - 1; i >= 0; i--) {
                if (ledger.get(i).getString("StartDateTime").startsWith(request.body.optString("OrderTime"))) {
                    rows.add(ledger.get(i));
                }
            }
            return page(rows, request.body);
        }));
        // consume orders {AccessToken, OrderType "7", OrderTime yyyyMM, PageSize, PageIndex (from 1)}
        server.register(303, server.signedIn((request, account) -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = pay.orders.size() - 1; i >= 0; i--) {
                Order order = pay.orders.get(i);
                String time = PayState.format(order.time, "yyyyMMdd HH:mm:ss");
                if (order.accountId.equals(account.accountId) && time.startsWith(request.body.optString("OrderTime"))) {
                    rows.add(new JSONObject().put("AppName", "游戏" + request.appId).put("OrderType", "7")
                            .put("CashOrderSerial", order.cashOrderSerial).put("ItemName", order.itemName)
                            .put("Amount", PayState.yuan(order.amountCent)).put("StartDateTime", time)
                            .put("OrderStatus", String.valueOf(order.status)).put("StateMsg", STATUS_MSG[order.status])
                            .put("PayName", order.payName));
                }
            }
            return page(rows, request.body);
        }));
        // order status {CashOrderSerial | CooperatorOrderSerial, AccessToken}
        PlatformServer.Handler status = server.signedIn((request, account) -> {
            Order order = pay.order(request.body.optString(request.actionType == 304 ? "CashOrderSerial" : "CooperatorOrderSerial"));
            if (order == null || !order.accountId.equals(account.accountId)) {
                return PlatformServer.result(PlatformState.FAILED, "订单不存在");
            }
            return PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial)
                    .put("CooperatorOrderSerial", order.cooperatorOrderSerial).put("OrderMoney", PayState.yuan(order.amountCent))
                    .put("OrderStatus", String.valueOf(order.status)).put("StatusMsg", STATUS_MSG[order.status]);
        });
        server.register(304, status);
        server.register(305, status);
        // pay password check {PayPassword, AccessToken}
        server.register(306, server.signedIn((request, account) -> {
            if (!request.body.optString("PayPassword").equals(pay.payPasswords.get(account.accountId))) {
                return PlatformServer.result(PlatformState.FAILED, "支付密码错误");
            }
            pay.verified.add(request.body.optString("AccessToken"));
            return PlatformServer.result(0, "ok");
        }));
        // Baidu bean order (350) and voucher order (369): the pay request's common body
        server.register(350, server.signedIn((request, account) -> {
            Order order = pay.createOrder(account, request.body, "百度币");
            return PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial)
                    .put("AccountMoney", PayState.yuan(pay.beans(account.accountId)));
        }));
        server.register(369, server.signedIn((request, account) ->
                PlatformServer.result(0, "ok").put("CashOrderSerial", pay.createOrder(account, request.body, "代金券").cashOrderSerial)));
        // announcements (no body; encryptType 0)
        server.register(371, request -> PlatformServer.result(0, "ok").put("AnnounceList", pay.announcements));
        // pay activities {AccessToken}
        server.register(374, server.signedIn((request, account) ->
                PlatformServer.result(0, "ok").put("ActivityList", pay.activities).put("ActivityInfo", pay.activityInfo)));
    }

    /** Page PageIndex (from 1) of PageSize rows, with TotalPage. */
    private static JSONObject page(List<JSONObject> rows, JSONObject body) throws Exception {
        int size = Integer.parseInt(body.optString("PageSize", "20"));
        int index = Integer.parseInt(body.optString("PageIndex", "1"));
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i >= 0 && i < rows.size() && i < index * size; i++) {
            list.put(rows.get(i));
        }
        return PlatformServer.result(0, "ok").put("TotalPage", (rows.size() + size - 1) / size).put("OrderList", list);
    }
}
