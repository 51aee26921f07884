// Stand-in for the game platform's pay server: its in-memory data (the channel list, Baidu bean balances, vouchers,
// pay passwords, orders, the bean ledger, announcements and activities). Billing answers unpaid: an order stays
// unpaid (status 0) until a test's own call marks it paid (pay) or failed (fail). Handlers and a test's calls run
// under the PlatformState lock.
package com.baidu.platformsdk.server;

import com.baidu.platformsdk.server.PlatformState.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayState {

    public static final class Order {
        public String cashOrderSerial;
        public String cooperatorOrderSerial;
        public String accountId;
        public String itemName;
        /** The channel's PayType / PayID ("" for a voucher order) and the name shown in the order list. */
        public String payType;
        public String payId;
        public String payName;
        /** TotalAmount and BankAmount (cents). */
        public long amountCent;
        public long bankAmountCent;
        /** The ActionInfo sent (the vouchers applied). */
        public String actionInfo;
        /** 0 unpaid, 1 paid, 2 failed. */
        public int status;
        public Date time = new Date();
    }

    public static final class Voucher {
        public String actionInfo;
        public long cent;
        /** The least order amount (cents) it applies to; 0: any. */
        public long minOrderCent;
        public String name;
        public int type = 1;
        public String expireTime = "2099-12-31";
    }

    private final Object lock;
    private int nextSerial = 1;
    /** The act 300 answer's "PaymentChannel" groups (a test may change them). */
    public final JSONArray channels = new JSONArray();
    /** "AnnounceList" of act 371 and "ActivityList" of act 374 (empty unless a test adds some). */
    public final JSONArray announcements = new JSONArray();
    public final JSONArray activities = new JSONArray();
    /** Act 374's "ActivityInfo": the player takes part in a pay activity (null: none). */
    public JSONObject activityInfo;
    final List<Order> orders = new ArrayList<Order>();
    /** accountId -> Baidu bean balance (cents) */
    final Map<String, Long> beans = new HashMap<String, Long>();
    final Map<String, List<Voucher>> vouchers = new HashMap<String, List<Voucher>>();
    final Map<String, String> payPasswords = new HashMap<String, String>();
    /** Access tokens whose pay password was verified. */
    final Set<String> verified = new HashSet<String>();
    /** accountId -> bean ledger rows of act 302 */
    final Map<String, List<JSONObject>> ledger = new HashMap<String, List<JSONObject>>();

    PayState(Object lock) {
        this.lock = lock;
        try {
            channels.put(group("BaiduBeanPay", "百度币", option("BaiduBean", "百度币", "1101", "BaiduBean")))
                    .put(group("AliPay", "支付宝", option("AliFast", "支付宝极速", "1201", "AliPay"),
                            option("AliKuai", "支付宝快捷", "1202", "AliPay")))
                    .put(group("WeixinWallet", "微信支付", option("WeixinWallet", "微信支付", "1301", "WeixinWallet")))
                    .put(group("QQWalletPay", "QQ钱包", option("QQWallet", "QQ钱包", "1302", "QQWallet")))
                    .put(group("TencentPay", "财付通", option("TencentWap", "财付通", "1303", "TencentWap")))
                    .put(group("Mo9Pay", "先玩后付", option("Mo9Credit", "先玩后付", "1401", "Mo9Credit")
                            .put("AmountLimit", "1,100").put("AmountList", "10,30,50")))
                    .put(group("RechargeCardPay", "充值卡", option("RechargeCard", "移动充值卡", "1501", "RechargeCard")
                            .put("BankID", "CMCC").put("AmountList", "10,30,50,100")
                            .put("CardNoLengthLimit", "17").put("CardPswLengthLimit", "18")))
                    .put(group("GameCardPay", "游戏卡", option("GameCard", "骏网一卡通", "1601", "GameCard")
                            .put("BankID", "JUNNET").put("AmountList", "5,10,30").put("Ratio", "0.8")
                            .put("CardNoLengthLimit", "16").put("CardPswLengthLimit", "16")))
                    .put(group("Bean91Pay", "91豆", option("Bean91", "91豆", "1701", "Bean91")))
                    .put(group("KubiPay", "酷币", option("Kubi", "酷币", "1702", "Kubi")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds cents to the account's Baidu bean balance, with a recharge row in its bean ledger. */
    public void addBeans(String accountId, long cent) {
        synchronized (lock) {
            beans.put(accountId, beans(accountId) + cent);
            ledger(accountId, 1, "R" + nextSerial++, cent, "充值", null);
        }
    }

    public long beans(String accountId) {
        synchronized (lock) {
            Long cent = beans.get(accountId);
            return cent == null ? 0 : cent;
        }
    }

    /** A voucher of cent for orders from minOrderCent on; it is used up when an order applying it is paid. */
    public Voucher addVoucher(String accountId, long cent, long minOrderCent, String name) {
        synchronized (lock) {
            Voucher voucher = new Voucher();
            voucher.actionInfo = "V" + nextSerial++;
            voucher.cent = cent;
            voucher.minOrderCent = minOrderCent;
            voucher.name = name;
            vouchersOf(accountId).add(voucher);
            return voucher;
        }
    }

    public void setPayPassword(String accountId, String password) {
        synchronized (lock) {
            payPasswords.put(accountId, password);
        }
    }

    /** The last order with this cooperator (game) serial or cash order serial; null if none. */
    public Order order(String serial) {
        synchronized (lock) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order order = orders.get(i);
                if (serial.equals(order.cooperatorOrderSerial) || serial.equals(order.cashOrderSerial)) {
                    return order;
                }
            }
            return null;
        }
    }

    /**
     * A test's call: the order is paid. A Baidu bean order takes its amount from the balance (a consume row in the
     * ledger); the vouchers it applied are used up.
     */
    public Order pay(String serial) {
        synchronized (lock) {
            Order order = order(serial);
            order.status = 1;
            if ("BaiduBean".equals(order.payType)) {
                long cent = order.bankAmountCent > 0 ? order.bankAmountCent : order.amountCent;
                beans.put(order.accountId, beans(order.accountId) - cent);
                ledger(order.accountId, 2, order.cashOrderSerial, cent, order.payName, order.itemName);
            }
            for (int i = vouchersOf(order.accountId).size() - 1; i >= 0; i--) {
                if (order.actionInfo != null && order.actionInfo.contains(vouchersOf(order.accountId).get(i).actionInfo)) {
                    vouchersOf(order.accountId).remove(i);
                }
            }
            return order;
        }
    }

    /** A test's call: the order failed. */
    public Order fail(String serial) {
        synchronized (lock) {
            Order order = order(serial);
            order.status = 2;
            return order;
        }
    }

    /** A new unpaid order of the account from a pay request's common body (PayType, PayID, amounts ...). */
    public Order createOrder(Account account, JSONObject body, String payName) {
        synchronized (lock) {
            Order order = new Order();
            order.cashOrderSerial = String.format("%016d", nextSerial++);
            order.cooperatorOrderSerial = body.optString("CooperatorOrderSerial");
            order.accountId = account.accountId;
            order.itemName = body.optString("MerchandiseName");
            order.payType = body.optString("PayType");
            order.payId = body.optString("PayID");
            order.payName = payName;
            order.amountCent = Long.parseLong(body.optString("TotalAmount", "0"));
            order.bankAmountCent = Long.parseLong(body.optString("BankAmount", "0"));
            order.actionInfo = body.optString("ActionInfo");
            orders.add(order);
            return order;
        }
    }

    List<Voucher> vouchersOf(String accountId) {
        List<Voucher> list = vouchers.get(accountId);
        if (list == null) {
            list = new ArrayList<Voucher>();
            vouchers.put(accountId, list);
        }
        return list;
    }

    private void ledger(String accountId, int type, String serial, long cent, String channel, String itemName) {
        List<JSONObject> rows = ledger.get(accountId);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            ledger.put(accountId, rows);
        }
        try {
            rows.add(new JSONObject().put("OrderType", type).put("OrderSerial", serial)
                    .put("Amount", yuan(cent)).put("StartDateTime", format(new Date(), "yyyyMMdd HH:mm:ss"))
                    .put("Channel", channel).put("OrderMoney", yuan(cent)).put("ItemName", itemName));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String yuan(long cent) {
        return String.format("%d.%02d", cent / 100, cent % 100);
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static JSONObject group(String id, String name, JSONObject... options) throws Exception {
        JSONArray children = new JSONArray();
        for (JSONObject option : options) {
            children.put(option);
        }
        return new JSONObject().put("ID", id).put("Name", name).put("ActionType", "0").put("Channel", children);
    }

    private static JSONObject option(String id, String name, String payId, String payType) throws Exception {
        return new JSONObject().put("ID", id).put("Name", name).put("PayID", payId).put("PayType", payType)
                .put("QueryTime", "30");
    }
}
