/*
 * Loads the available payment channels, filters them for the current user and order total, and
 * decides whether the game card channel shows on its own or at the head of the main list. The
 * results land in the public fields from an asynchronous callback, so ChannelSelectView can only
 * read them after that callback has run. On success the combined displayChannels go to PayPrefs,
 * whose completion calls onPayFinished on the page. On failure the page shows an error tip
 * instead, and the fields keep their previous values.
 */
package com.baidu.platformsdk.pay.selection;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.channel.ChannelFilter;
import com.baidu.platformsdk.pay.channel.AvailableChannels;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.notice.PayPrefs;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChannelLoader {
    public PayChannel primaryChannel;
    /**
     * Holds the filtered result.lastUsed; it is cleared once moved into channelList, so non-null
     * means it is shown as a separate entry.
     */
    public PayChannel gameCardChannel;
    public List<PayChannel> channelList;
    /**
     * The separate game card channel, if still held, followed by channelList; rebuilt on every
     * successful load.
     */
    public List<PayChannel> displayChannels;
    BalanceListener payPage;

    public ChannelLoader(BalanceListener page) {
        this.payPage = page;
    }

    public final void loadChannels() {
        /*
         * 1. 加载可用渠道
         * 2. 根据过滤规则，得到可显示的渠道
         */
        ChannelFilter.loadAvailableChannels(payPage.getContext(), new ICallback<AvailableChannels>() {
            @Override
            public final void onCallback(int resultCode, String resultDesc, AvailableChannels extraData) {
                AvailableChannels result = extraData;
                if (resultCode == 0) {
                    primaryChannel = result.bean;

                    /* 判断游戏卡渠道是否显示 */
                    PayChannel channel = result.lastUsed;
                    PayChannel payChannelArr;
                    if (channel == null) {
                        payChannelArr = null;
                    } else {
                        payChannelArr = channel;
                        // Non-activity users lose a lastUsed channel that is GameCardPay, while
                        // activity users keep it; either way the channel must then pass the
                        // unexpired-option check for the order total in cents.
                        if (!payPage.isActivityUser()) {
                            payPage.getContext();
                            if (ChannelFilter.isChannel("GameCardPay", channel)) {
                                payChannelArr = null;
                            }
                        }
                        if (payChannelArr != null) {
                            payPage.getContext();
                            if (!ChannelFilter.hasUnexpiredOption(channel, payPage.orderInfo.totalPriceCent)) {
                                payChannelArr = null;
                            }
                        }
                    }
                    gameCardChannel = payChannelArr;

                    /* 判断其他支付渠道是否显示 */
                    List<PayChannel> channels = result.channels;
                    ArrayList<PayChannel> arrayList;
                    if (channels == null) {
                        arrayList = null;
                    } else {
                        arrayList = new ArrayList<PayChannel>();
                        // Each channel gets the same two filters as lastUsed, and survivors keep
                        // their order from result.channels.
                        for (int i = 0; i < channels.size(); i++) {
                            PayChannel channel2 = channels.get(i);
                            if (!payPage.isActivityUser()) {
                                payPage.getContext();
                                if (ChannelFilter.isChannel("GameCardPay", channel2)) {
                                    continue;
                                }
                            }
                            payPage.getContext();
                            if (ChannelFilter.hasUnexpiredOption(channel2, payPage.orderInfo.totalPriceCent)) {
                                arrayList.add(channel2);
                            }
                        }
                    }
                    channelList = arrayList;

                    if (payPage.isActivityUser() && isPriorChannelOpen()) {
                        /* 活动开关打开，游戏卡渠道单独保留 */
                    } else {
                        /* 活动开关没打开 或者 当前用户角色不是活动用户，将游戏卡渠道移到其他渠道开头 */
                        if (gameCardChannel != null) {
                            // If result.channels was null while a game card channel survived,
                            // channelList starts as a new list holding only the game card.
                            if (channelList == null) {
                                channelList = new ArrayList<PayChannel>();
                            }
                            // Inserting at index 0 puts the game card first, and clearing
                            // gameCardChannel next keeps displayChannels from listing it twice.
                            channelList.add(0, gameCardChannel);
                            gameCardChannel = null;
                        }
                    }

                    // Example: with game card G and channels [A, B], an activity user with the
                    // switch on gets G kept apart and channelList [A, B]. With the switch off,
                    // channelList becomes [G, A, B] and gameCardChannel is null. Both cases end
                    // with displayChannels [G, A, B].
                    displayChannels = new ArrayList<PayChannel>();
                    if (gameCardChannel != null) {
                        displayChannels.add(gameCardChannel);
                    }
                    if (channelList != null && !channelList.isEmpty()) {
                        displayChannels.addAll(channelList);
                    }

                    // Once the prefs have raised the activity channels, the cashier shows its
                    // content.
                    new PayPrefs()
                            .load(payPage, displayChannels, new ICallback<Object>() {
                                @Override
                                public final void onCallback(int resultCode, String resultDesc, Object extraData) {
                                    // The page is told the load finished whatever result code
                                    // PayPrefs reports.
                                    payPage.onPayFinished();
                                }
                            });

                } else if (PayCodeUtils.isUnknownCode(resultCode)) {
                    // 未知异常，空提示不展示
                    payPage.showErrorTip("");
                } else {
                    // Known failure codes show a localized failure tip read from string resources,
                    // unlike the empty tip used for unknown codes.
                    payPage.showErrorTip(ResourceUtils.getString(payPage.getContext(), "bdp_paycenter_tips_paychannel_get_fail"));
                }
            }
        });
    }

    /**
     * 判断活动开关是否开启
     *
     * @return true，开启；false, 关闭
     */
    public final boolean isPriorChannelOpen() {
        // A missing key reads as false, so the switch is off by default.
        SharedPreferences sp = payPage.getContext().getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return sp.getBoolean("isOpenPriorChannel", false);
    }

}
