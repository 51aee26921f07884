// Stand-in for the game platform's pay server, channel side: the orders of each pay channel (Mo9 credit 354,
// Tencent WAP 355, recharge card 361, game card 362, 91 beans 365, Ku-coins 366, WeChat 386, Alipay 387, QQ wallet
// 389) and the 91-bean pay password check (368). Each order is created unpaid in PayState; the links answered
// name the order on this stand-in (a device's pay app or web cashier would take them over).
package com.baidu.platformsdk.server;

import com.baidu.platformsdk.server.PayState.Order;

import org.json.JSONObject;

final class ChannelHandlers {

    static void register(final PlatformServer server) {
        final PayState pay = server.state.pay;
        // web cashier orders: the page to open
        server.register(354, jump(server, "先玩后付"));
        server.register(355, jump(server, "财付通"));
        // card orders {BankId, CardNo, CardPwd}
        PlatformServer.Handler card = server.signedIn((request, account) -> {
            if (request.body.optString("CardNo").isEmpty() || request.body.optString("CardPwd").isEmpty()) {
                return PlatformServer.result(PlatformState.FAILED, "卡号或卡密为空");
            }
            Order order = pay.createOrder(account, request.body, request.actionType == 361 ? "充值卡" : "游戏卡");
            return PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial);
        });
        server.register(361, card);
        server.register(362, card);
        // 91-bean pay password check {PayPassword, AccessToken}
        server.register(368, server.signedIn((request, account) -> {
            if (!request.body.optString("PayPassword").equals(pay.payPasswords.get(account.accountId))) {
                return PlatformServer.result(PlatformState.FAILED, "支付密码错误");
            }
            return PlatformServer.result(0, "ok");
        }));
        // 91-bean and Ku-coin orders: the serial and the balance
        PlatformServer.Handler coin = server.signedIn((request, account) -> {
            Order order = pay.createOrder(account, request.body, request.actionType == 365 ? "91豆" : "酷币");
            return PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial)
                    .put("AccountMoney", PayState.yuan(pay.beans(account.accountId)));
        });
        server.register(365, coin);
        server.register(366, coin);
        // WeChat {WeiXinVersion: the device's WeChat support, 2 ready}: the app's pay link, else an H5 page
        server.register(386, server.signedIn((request, account) -> {
            Order order = pay.createOrder(account, request.body, "微信支付");
            JSONObject answer = PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial);
            if ("2".equals(request.body.optString("WeiXinVersion"))) {
                return answer.put("isH5", false).put("Parameter", "weixin://app/pay?CashOrderSerial=" + order.cashOrderSerial);
            }
            return answer.put("isH5", true).put("Parameter",
                    new JSONObject().put("url", link(server, order)).toString());
        }));
        // Alipay: the link the Alipay app pays (Status 0: to be paid)
        server.register(387, server.signedIn((request, account) -> {
            Order order = pay.createOrder(account, request.body, "支付宝");
            return PlatformServer.result(0, "ok").put("Status", 0).put("CashOrderSerial", order.cashOrderSerial)
                    .put("JumpInfo", "alipays://platformapi/startapp?CashOrderSerial=" + order.cashOrderSerial);
        }));
        // QQ wallet: the link the QQ app pays
        server.register(389, server.signedIn((request, account) -> {
            Order order = pay.createOrder(account, request.body, "QQ钱包");
            return PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial)
                    .put("JumpURL", "mqqapi://wallet/pay?CashOrderSerial=" + order.cashOrderSerial);
        }));
    }

    private static PlatformServer.Handler jump(PlatformServer server, String payName) {
        return server.signedIn((request, account) -> {
            Order order = server.state.pay.createOrder(account, request.body, payName);
            return PlatformServer.result(0, "ok").put("CashOrderSerial", order.cashOrderSerial).put("JumpURL", link(server, order));
        });
    }

    /** The web cashier page of an order on this stand-in. */
    private static String link(PlatformServer server, Order order) {
        return server.url() + "cashier/" + order.payType + "?CashOrderSerial=" + order.cashOrderSerial;
    }
}
