/*
 * Runs a cashier payment page. When the page becomes visible it records a "cashier" statistic,
 * builds a PayOrderState from the current order and discount data, and starts loading channels and
 * notices. When it is hidden it clears the active channel flow and dispatches 9998. Its public
 * fields are shared state: PayOrderState reads the order, goods, actions, discount, channel loader
 * and channel manager straight from them. confirmPay goes through onPayFinished to create the
 * ChannelManager that later payment flows are started on. onDestroy detaches that manager and
 * empties the loaded lists.
 */
package com.baidu.platformsdk.pay.flow;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.base.ChannelManager;
import com.baidu.platformsdk.pay.channel.bean2.PayPasswordDialog;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayDiscount;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayTip;
import com.baidu.platformsdk.pay.notice.NoticeData;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;
import com.baidu.platformsdk.pay.paymode.PayOrderState;
import com.baidu.platformsdk.pay.selection.ChannelLoader;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatTracker;

import java.util.ArrayList;
import java.util.List;

public final class BalanceListener extends PayPresenter {
    NoticeData noticeData;
    public ChannelLoader channelLoader;
    /**
     * PayOrderState's constructor dereferences orderInfo and discount. Both must therefore be set
     * before the page first becomes visible.
     */
    public OrderInfo orderInfo;
    public PayGoods goods;
    public PayActions actions;
    public PayOrderState orderState;
    public PayDiscount discount;
    public ChannelManager channelManager;
    /**
     * PayOrderState treats styles 1, 3 and 4 as the standard layout. The default of 1 therefore
     * gives nonStandardLayout false.
     */
    public int layoutStyle = 1;
    private List<Callback> listeners;
    private PayPasswordDialog passwordDialog;
    PayTip tip;
    private boolean initialized = false;
    private boolean closed = false;
    private ControllerHost host;

    public BalanceListener(ControllerHost host) {
        super(host);
        this.host = host;
    }

    /**
     * The list is created on the first call. A null listener is ignored, and the same listener can
     * be added twice and is then notified twice.
     */
    public final void addListener(Callback listener) {
        if (listeners == null) {
            listeners = new ArrayList<Callback>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible, Bundle args) {
        super.onVisibilityChanged(visible, args);
        if (visible) {
            StatTracker.getInstance(getContext()).track("cashier");
            orderState = new PayOrderState(this, host);
            channelLoader = new ChannelLoader(this);
            channelLoader.loadChannels();
            noticeData = new NoticeData(this);
            noticeData.loadNotices();
        } else {
            // The manager exists only after confirmPay or onPayFinished has run, so it can still
            // be null here.
            if (channelManager != null) {
                channelManager.clearFlow();
            }
            dispatchResult(9998);
        }
    }

    @Override
    public final ChildController createPrimaryController(ControllerHost host) {
        PayPage page = new PayPage(host, this);
        page.useAltLayout = true;
        int contentLayoutId = ResIdUtils.getResId(getContext(), "bdp_paycenter_view_fix_account_new", "layout");
        int altLayoutId = ResIdUtils.getResId(getContext(), "bdp_paycenter_view_fix_account_new", "layout");
        page.contentStyle = altLayoutId;
        page.contentLayoutRes = contentLayoutId;
        page.layoutStyle = 1;
        return page;
    }

    @Override
    public final ChildController createSecondaryController(ControllerHost host) {
        PayPage page = new PayPage(host, this);
        page.useAltLayout = true;
        int contentLayoutId = ResIdUtils.getResId(getContext(), "bdp_paycenter_view_fix_account_new", "layout");
        int altLayoutId = ResIdUtils.getResId(getContext(), "bdp_paycenter_view_fix_account_new", "layout");
        page.contentStyle = altLayoutId;
        page.contentLayoutRes = contentLayoutId;
        page.layoutStyle = 1;
        return page;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (listeners != null) {
            for (Callback callback : listeners) {
                callback.onChanged();
            }
        }
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (channelManager != null) {
            getClass();
            new StringBuilder("onDestory mPayFlowCenter ").append(channelManager);
            LogUtils.debug();
            ChannelManager manager = channelManager;
            manager.clearFlow();
            if (manager.context != null) {
                manager.context = null;
            }
            channelManager = null;
        }
        orderInfo = null;
        goods = null;
        actions = null;
        tip = null;
        discount = null;
        // channelLoader and noticeData may be null here. They exist only after the
        // page has been shown once.
        if (channelLoader != null) {
            channelLoader.primaryChannel = null;
            channelLoader.gameCardChannel = null;
            if (channelLoader.channelList != null) {
                channelLoader.channelList.clear();
                channelLoader.channelList = null;
            }
            if (channelLoader.displayChannels != null) {
                channelLoader.displayChannels.clear();
                channelLoader.displayChannels = null;
            }
        }
        if (noticeData != null && noticeData.notices != null) {
            noticeData.notices.clear();
            noticeData.notices = null;
        }

    }

    /**
     * Dispatches 9999, unlike hiding the page, which dispatches 9998.
     */
    public final void cancel() {
        dispatchResult(9999);
    }

    public final void confirmPay() {
        onPayFinished();
    }

    /**
     * Called once the channels are loaded: the page builds its content, then a ChannelManager is
     * ensured for the flows.
     */
    @Override
    public final void onPayFinished() {
        startLoading();
        prepareState();
    }

    /**
     * The ChannelManager is created only once and gets this presenter as its context. Repeated
     * confirmations reuse the same manager.
     */
    private void prepareState() {
        if (channelManager == null) {
            channelManager = new ChannelManager();
            channelManager.context = this;
        }
    }


    @Override
    public final void retry() {
        channelLoader.loadChannels();
        noticeData.loadNotices();
    }



    /**
     * Notices that arrive after the page was built are shown by it (result code 2).
     */
    public final void onNoticesChanged() {
        dispatchResult(2);
    }

    /**
     * A user the server sent activity info for (ActivityInfo of the activity list).
     */
    public final boolean isActivityUser() {
        // Returns false when actions or its extraData is null.
        return actions != null && actions.extraData != null;
    }

    public final boolean isNeedConfirm() {
        // Returns false when no order is loaded yet.
        return orderInfo == null ? false : orderInfo.needConfirm;
    }



    /**
     * Notified from onPause only.
     */
    public interface Callback {
        public void onChanged();
    }
}
