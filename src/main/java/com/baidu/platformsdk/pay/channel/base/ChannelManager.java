/*
 * Maps channel type names to factories that each build a matching BasePayFlow subclass, checks
 * that an order can start, and holds one current flow. The static block fills channelFactories
 * once, when the class loads; looking up a name that was never put returns null. startFlow() drops
 * any earlier flow through clearFlow() before storing the new one, so at most one flow is held at
 * a time.
 */
package com.baidu.platformsdk.pay.channel.base;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.ali.AliPayChannel;
import com.baidu.platformsdk.pay.channel.bean2.Bean91Channel;
import com.baidu.platformsdk.pay.channel.bean2.KubiPayChannel;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardPayChannel;
import com.baidu.platformsdk.pay.channel.mo9credit.Mo9CreditChannel;
import com.baidu.platformsdk.pay.channel.qqwallet.QQWalletChannel;
import com.baidu.platformsdk.pay.channel.card.GameCardChannel;
import com.baidu.platformsdk.pay.channel.wap.TencentWapChannel;
import com.baidu.platformsdk.pay.channel.wallet.WeixinWalletChannel;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.HashMap;

/**
 * pay CONTEXT 支付场景，上下文场景
 */
public final class ChannelManager {

    /**
     * 上下文接口
     */
    public BalanceListener context;

    /**
     * The only flow this manager holds; startFlow replaces it and clearFlow sets it to null.
     */
    private BasePayFlow currentFlow;

    /**
     * Public, static and mutable. Each key is a channel type name mapped to one factory, and get()
     * on a name not put below returns null.
     */
    public static HashMap<String, ChannelFactory> channelFactories;

    static {
        // Nine entries; putting an existing key again would replace its earlier factory.
        channelFactories = new HashMap<String, ChannelFactory>();
        channelFactories.put("AliPay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new AliPayChannel();
                    }
                });
        channelFactories.put("Mo9Pay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new Mo9CreditChannel();
                    }
                });
        channelFactories.put("TencentPay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new TencentWapChannel();
                    }
                });
        // GameCardChannel here is the class from the card package, not the gamecard package's
        // class of the same name. The "GameCardPay" entry below builds GameCardPayChannel instead.
        channelFactories.put("RechargeCardPay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new GameCardChannel();
                    }
                });
        channelFactories.put("Bean91Pay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new Bean91Channel();
                    }
                });
        channelFactories.put("KubiPay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new KubiPayChannel();
                    }
                });
        channelFactories.put("GameCardPay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new GameCardPayChannel();
                    }
                });
        channelFactories.put("QQWalletPay",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new QQWalletChannel();
                    }
                });
        channelFactories.put("WeixinWallet",
                new ChannelFactory() {

                    @Override
                    public final BasePayFlow create() {
                        return new WeixinWalletChannel();
                    }
                });
    }

    /**
     * The base create() returns null. Every entry here overrides it to return a new flow, so each
     * call gives a fresh instance. The package-private constructor limits subclasses to this
     * package.
     */
    public static class ChannelFactory {

        ChannelFactory() {
        }

        public BasePayFlow create() {
            return null;
        }
    }

    /**
     * 检查订单的合理性
     */
    public static boolean checkOrder(OrderInfo order, PayChannel group, ControllerHost host) {
        // Fails when any of the three arguments is null. The toast needs the host's activity, so
        // it is shown only when host itself is present.
        if (order == null || group == null || host == null) {
            if (host != null) {
                PayViewHelper.showResourceToast(host.activity, "bdp_paycenter_tips_un_order");
            }
            return false;
        }
        return true;
    }

    /**
     * 销毁
     */
    public final void clearFlow() {
        // Does nothing when no flow is held; otherwise it logs and then forgets the flow without
        // calling anything on it.
        if (currentFlow != null) {
            getClass();
            new StringBuilder("destory mPayFlow ").append(currentFlow);
            LogUtils.debug();
            currentFlow = null;
        }
    }

    public final void startFlow(BasePayFlow flow) {
        // Clearing first drops the previous flow before the new one is stored.
        clearFlow();
        currentFlow = flow;
    }
}
