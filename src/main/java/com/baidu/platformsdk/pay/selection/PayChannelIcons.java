/*
 * Maps payment channel codes to icon drawable names and channel priorities to marker drawables,
 * resolving names to resource ids through ResIdUtils. The code map is filled once in a static
 * block and only read afterwards.
 */
package com.baidu.platformsdk.pay.selection;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.res.ResIdUtils;

import java.util.HashMap;
import java.util.Map;

public final class PayChannelIcons {

    /**
     * Fixed at twelve entries by the static block below; nothing in this class adds or removes
     * entries later.
     */
    private static Map<String, String> channelIconNames = new HashMap<String, String>();

    static {
        channelIconNames.put("AliPay", "bdp_paycenter_img_zhifubao");
        channelIconNames.put("RechargeCardPay", "bdp_paycenter_img_chongzhika");
        channelIconNames.put("QuickPay", "bdp_paycenter_img_credit");
        channelIconNames.put("Mo9Pay", "bdp_paycenter_img_mo9");
        channelIconNames.put("TencentPay", "bdp_paycenter_img_caifutong");
        channelIconNames.put("GameCardPay", "bdp_paycenter_img_youxika");
        channelIconNames.put("KubiPay", "bdp_paycenter_img_kubi");
        channelIconNames.put("Bean91Pay", "bdp_paycenter_img_91bi");
        channelIconNames.put("FreeBaiduBean", "bdp_paycenter_img_freebaidubean");
        channelIconNames.put("QQWalletPay", "bdp_paycenter_img_qwallet");
        channelIconNames.put("WeixinWallet", "bdp_paycenter_img_weixin");
        channelIconNames.put("YiBaoCashCardPay", "bdp_paycenter_img_cashcard");
    }

    /**
     * 获取支付渠道的标记图标资源id
     *
     * @param payChannel 支付渠道
     * @return 标记图标资源id，无标记时为0
     */
    public static int getIconMarkResId(Context context, PayChannel payChannel) {
        int priority = payChannel.priority;
        String iconMarkName = null;
        // Priorities 1, 2 and 3 each get their own mark, and 4 and 99 share the minus mark. Any
        // other value, such as 0 or 5, returns 0 without a resource lookup.
        switch (priority) {
            case 1:
                iconMarkName = "bdp_bg_pay_icon_mark_discount";
                break;
            case 2:
                iconMarkName = "bdp_bg_pay_icon_mark_rebate";
                break;
            case 3:
                iconMarkName = "bdp_bg_pay_icon_mark_recommend";
                break;
            case 4:
            case 99:
                iconMarkName = "bdp_bg_pay_icon_mark_minus";
                break;
        }
        if (iconMarkName == null) {
            return 0;
        }
        int resId = ResIdUtils.getResId(context, iconMarkName, "drawable");
        return resId;
    }

    public static String getChannelIconName(String channelCode) {
        // The lookup is exact and case-sensitive, so "alipay" or any unmapped code returns null.
        return channelIconNames.get(channelCode);
    }

}
