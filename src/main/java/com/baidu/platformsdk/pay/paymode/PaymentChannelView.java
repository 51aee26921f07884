/*
 * Builds the payment panel of the pay page. It inflates a fixed layout, fills in the goods name
 * and price, and shows up to two channels from the channel loader plus a "more" entry, with a bean
 * toggle and a voucher row. A change of channel, voucher or bean toggle ends in refreshPayState,
 * which recomputes the shared amountState and greys the channel slots when no bank amount is left.
 * The pay button reads the amounts from that last refresh and chooses among three paths: a
 * voucher-only payment, a bean-only confirm, or a channel flow built from the shared
 * PayOrderState. Cancel, voucher and "more" events are passed on to the outer PayPageListener.
 */
package com.baidu.platformsdk.pay.paymode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.ChannelFilter;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.base.BasePayFlow;
import com.baidu.platformsdk.pay.channel.base.ChannelManager;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.flow.PayPage;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.pay.selection.ChannelLoader;
import com.baidu.platformsdk.pay.selection.PayChannelIcons;
import com.baidu.platformsdk.utils.ClickUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

/**
 * Acts as the click listener for the bean row and the bean checkbox. The PayPageListener methods
 * only forward to viewListener.
 */
public final class PaymentChannelView extends LinearLayout implements View.OnClickListener, PayPage.PayPageListener {
    private Context context;
    /**
     * Holds the inflated layout that getView() returns. The constructor does not add it as a child
     * of this LinearLayout.
     */
    View rootView;

    private View firstPayModeView;
    private TextView firstPayModeText;
    private ImageView firstPayModeIcon;
    private ImageView firstPayModeSelectIcon;
    private View firstPayModeBg;
    private ImageView firstPayModeMarkIcon;
    /**
     * Holds the channel shown in the first slot. It stays null when the loader has no channels,
     * and setmCurrentGroup can replace it with a channel that is not shown in either slot.
     */
    private PayChannel firstGroup;

    private View secondPayModeView;
    private TextView secondPayModeText;
    private ImageView secondPayModeIcon;
    private ImageView secondPayModeSelectIcon;
    private View secondPayModeBg;
    private ImageView secondPayModeMarkIcon;
    /**
     * Stays null when the loader offers fewer than two channels.
     */
    private PayChannel secondGroup;

    private View morePayModeView;
    private TextView morePayModeText;

    private TextView goodsNameText;
    private TextView payMoneyText;

    private TextView bankMoneyText;
    private View baiduBeanLayout;
    private CheckBox baiduBeanCheck;
    private TextView baiduBeanContentText;
    private View baiduBeanDottedLine;

    private LinearLayout payChannelLayout;
    private View voucherLayout;
    private TextView voucherReduceText;
    private Button payButton;

    private Voucher currentVoucher;
    /**
     * Holds the channel the pay button charges through. It is null whenever firstGroup is null at
     * selection time.
     */
    private PayChannel currentGroup;

    private BalanceListener balanceListener;
    private PayOrderState orderState;
    private BaseController controller;
    private PayPage.PayPageListener viewListener;
    /**
     * Is the same object as orderState.amountState, so refresh() here updates the amounts that the
     * order state and the pay button read.
     */
    private PayAmountState amountState;

    /**
     * Stores the last value passed to setPayChannelEnable, so that method can detect a change from
     * disabled to enabled. It starts false, so the first enabling refresh selects the first slot.
     */
    private boolean payChannelEnabled = false;
    private ChannelLoader channelLoader;
    private List<PayChannel> channelGroups;

    /**
     * The order state and the amount state both come from the listener, so this view changes state
     * that it shares with the listener.
     */
    public PaymentChannelView(Context context, BaseController controller, BalanceListener listener,
            PayPage.PayPageListener viewListener) {
        super(context);

        this.controller = controller;
        this.balanceListener = listener;
        this.orderState = listener.orderState;
        this.viewListener = viewListener;
        this.amountState = orderState.amountState;

        ContextUtils.init(getContext());
        // The layout is inflated without a parent.
        this.rootView = LayoutInflater.from(context).inflate(
                ResIdUtils.getResId(context, "bdp_paycenter_view_fix_account_new", "layout"), null);

        // Must run before the code below, because it sets context and resolves every view field
        // the code below uses.
        initViews();

        // 充值时显示商品名和金额
        if (listener.orderInfo != null) {
            goodsNameText.setText(listener.orderInfo.productName);
            String payMoney = String.format(
                    ResourceUtils.getString(this.context, "bdp_paycenter_order_list_recharge_money"),
                    MoneyUtils.formatCent(listener.orderInfo.totalPriceCent));
            payMoneyText.setText(payMoney);
        }

        // load channels
        channelLoader = listener.channelLoader;
        channelGroups = channelLoader.displayChannels;
        // Sets how many slots are visible. With one channel, the second slot and "more" are
        // hidden. With two, only "more" is hidden. With three or more, all three are shown, and
        // the extra channels are reached through "more".
        if (!channelGroups.isEmpty()) {
            firstGroup = channelGroups.get(0);
            if (null != firstGroup) {
                // The mark icon is shown only for a non-zero priority. Otherwise it keeps its
                // visibility from the layout.
                if (firstGroup.priority != 0) {
                    firstPayModeMarkIcon.setImageResource(PayChannelIcons.getIconMarkResId(getContext(), firstGroup));
                    firstPayModeMarkIcon.setVisibility(View.VISIBLE);
                }
                firstPayModeIcon.setImageResource(ResIdUtils.getResId(
                        this.context, PayChannelIcons.getChannelIconName(firstGroup.code), "drawable"));
                firstPayModeText.setText(firstGroup.name);
            }

            if (channelGroups.size() > 1) {
                secondGroup = channelGroups.get(1);
                if (null != secondGroup) {
                    if (secondGroup.priority != 0) {
                        secondPayModeMarkIcon.setImageResource(PayChannelIcons.getIconMarkResId(getContext(), secondGroup));
                        secondPayModeMarkIcon.setVisibility(View.VISIBLE);
                    }
                    secondPayModeIcon.setImageResource(ResIdUtils.getResId(this.context,
                            PayChannelIcons.getChannelIconName(secondGroup.code), "drawable"));
                    secondPayModeText.setText(secondGroup.name);
                }
            } else {
                secondPayModeView.setVisibility(View.GONE);
            }

            // With exactly two channels, for example, size() is 2, which is less than 3, so the
            // "more" entry is hidden.
            if (channelGroups.size() < 3) {
                morePayModeView.setVisibility(View.GONE);
            }
        } else {
            // With no channels, all three slots are hidden and firstGroup stays null.
            // selectDefaultGroup then sets currentGroup to null.
            firstPayModeView.setVisibility(View.GONE);
            secondPayModeView.setVisibility(View.GONE);
            morePayModeView.setVisibility(View.GONE);
        }

        // Selecting comes before refreshing, so that refreshPayState, through setPayChannelEnable,
        // sees a current selection when it decides whether to grey the slots.
        selectDefaultGroup();
        refreshPayState();
    }

    /**
     * Resolves every view by resource name through ResIdUtils and wires the click handlers. All
     * lookups depend on context, which is set first.
     */
    private final void initViews() {
        // Every getResId call below that uses this.context depends on this assignment.
        context = controller.getContext();

        goodsNameText = (TextView) rootView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_paycenter_tv_goods_namenumber", "id"));
        payMoneyText = (TextView) rootView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_paycenter_tv_pay_money", "id"));
        payButton = (Button) rootView.findViewById(ResIdUtils.getResId(this.context, "bdp_btn_pay", "id"));
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The pay decision uses the amounts from the last refresh() call. Example: a
                // total of 1000 with a voucher of 300 and beans of 700 gives amt = 0, so the order
                // is paid with beans. With beans of 500, amt = 200 and the order goes through the
                // selected channel.
                long fee = amountState.totalCent;
                long fact = amountState.voucherCent;
                long diff = amountState.deductCent;

                // 全额现金券支付
                if (fact >= fee) {
                    // When the voucher covers the whole total, only the selected voucher is handed
                    // to the order callback. No channel or beans are involved.
                    Voucher voucher = amountState.selectedVoucher;
                    orderState.getCallback().onVoucherSelected(voucher);
                } else {
                    // amt is what is left for the bank after the voucher and the bean deduction. A
                    // value of zero or below means beans cover the rest.
                    long amt = fee - fact - diff;
                    // 百度豆足额支付
                    if (amt <= 0) {
                        orderState.getCallback().onConfirm();
                    } else {
                        BalanceListener payListener = balanceListener;
                        // The selected channel is captured before confirmPay(). That channel is
                        // used for the filter check, the order check, the factory lookup and the
                        // stored preference.
                        PayChannel mCurrentGroup = getmCurrentGroup();
                        // confirmPay() runs on every bank path, including FreeBaiduBean, before
                        // any flow is built.
                        payListener.confirmPay();
                        // The FreeBaiduBean pseudo-channel never starts a channel flow from here.
                        // Only confirmPay() runs for it.
                        if (!ChannelFilter.isChannel("FreeBaiduBean", mCurrentGroup)) {
                            PayOrderState state = payListener.orderState;
                            // The bank amount is read before mergeSelectedActions(), so the flow is
                            // charged the amount the user saw on screen.
                            long payAmount = state.amountState.remainingCent();
                            // The pay parameters are also built before mergeSelectedActions(), for
                            // the same reason as the bank amount.
                            PayChannelInfo payParams = state.buildPayParams();
                            state.mergeSelectedActions();
                            // These values are read from the state's own balanceListener after the
                            // merge.
                            ChannelManager channelManager = state.balanceListener.channelManager;
                            OrderInfo orderInfo = state.balanceListener.orderInfo;
                            PayGoods goods = state.balanceListener.goods;
                            // The bean flag and the bean part both come from isBalanceUsed(), so
                            // the flow gets a beanPayInfo exactly when useBaiduBean is true.
                            boolean useBaiduBean = state.isBalanceUsed();
                            // The bean part is sent only when beans are in use. The "1" is passed
                            // through to PayChannelInfo as it stands.
                            PayChannelInfo beanPayInfo = state.isBalanceUsed()
                                    ? new PayChannelInfo("1", state.amountState.deductCent) : null;
                            ControllerHost host = state.host;
                            // When checkOrder returns false, this handler starts nothing and shows
                            // nothing.
                            if (ChannelManager.checkOrder(orderInfo, mCurrentGroup, host)) {
                                String channelId = mCurrentGroup.code;
                                // Flows are created per channel code from a static factory map. A
                                // code with no registered factory leads to the toast below.
                                ChannelManager.ChannelFactory factory = ChannelManager.channelFactories.get(channelId);
                                if (factory != null) {
                                    BasePayFlow flow = factory.create();
                                    flow.payContext = host;
                                    flow.payState = orderInfo;
                                    flow.setChannelGroup(mCurrentGroup);
                                    flow.payData = goods;
                                    flow.payExtra = state.balanceListener.actions;
                                    flow.payParams = payParams;
                                    flow.channelManager = channelManager;
                                    flow.useBaiduBean = useBaiduBean;
                                    flow.beanPayInfo = beanPayInfo;
                                    // Every field is set before begin(), and begin() runs
                                    // before startFlow(), so the flow starts fully configured.
                                    flow.setMoneyCent(payAmount);
                                    flow.begin();
                                    channelManager.startFlow(flow);
                                    Context hostContext = host.activity;
                                    if (!ChannelFilter.isChannel("FreeBaiduBean", mCurrentGroup)) {
                                        // 记录上次使用的支付方式
                                        String lastChannelId = mCurrentGroup.code;
                                        // The last channel code is stored under "lpcg" in the
                                        // private "bdp_pref" preferences. commit() writes it at
                                        // once, on this thread.
                                        SharedPreferences.Editor editor = hostContext
                                                .getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
                                        editor.putString("lpcg", lastChannelId);
                                        editor.commit();
                                    }
                                } else {
                                    // This toast is shown only when checkOrder passed but no
                                    // factory is registered for the channel's code.
                                    PayViewHelper.showResourceToast(host.activity, "bdp_paycenter_tips_un_opay_channel_version");
                                }
                            }
                        }
                    }
                }
            }
        });

        bankMoneyText = (TextView) rootView.findViewById(ResIdUtils.getResId(
                this.context, "bd_payment_bankmoney", "id"));
        voucherLayout = rootView.findViewById(ResIdUtils.getResId(this.context, "bdp_voucher_layout", "id"));
        // A tap on the voucher row is sent on as onCancel() to the outer listener.
        voucherLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                PaymentChannelView.this.onCancel();
            }
        });

        firstPayModeView = rootView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_paymod_first", "id"));
        // A tap on the first slot re-selects firstGroup and recomputes the amounts.
        firstPayModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                selectDefaultGroup();
                refreshPayState();
            }
        });

        secondPayModeView = rootView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_paymod_second", "id"));
        // setmCurrentGroup(secondGroup) already updates both select icons when the code matches,
        // and the two calls after it set the same icons.
        secondPayModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                setmCurrentGroup(secondGroup);
                firstPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                        PaymentChannelView.this.context, "bd_pay_mode_unselect", "drawable"));
                secondPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                        PaymentChannelView.this.context, "bd_pay_mode_selected", "drawable"));
                refreshPayState();
            }
        });

        morePayModeView = rootView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_paymod_more", "id"));
        // Hands the current selection to the outer listener, so the outer page knows which channel
        // is active when it offers the other channels.
        morePayModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onChannelSelected(currentGroup);
            }
        });

        // Both slots use the same child ids, so each lookup is done inside its own slot view.
        firstPayModeText = (TextView) firstPayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_tv_payment_text", "id"));
        firstPayModeIcon = (ImageView) firstPayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_iv_payment_icon", "id"));
        firstPayModeSelectIcon = (ImageView) firstPayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_iv_paymod_icon_select", "id"));
        firstPayModeBg = firstPayModeView.findViewById(ResIdUtils.getResId(this.context, "bdp_rl_paymod_bg", "id"));
        firstPayModeMarkIcon =
                (ImageView) firstPayModeView.findViewById(ResIdUtils
                        .getResId(this.context, "bdp_paycenter_iv_payment_ic_mark", "id"));

        secondPayModeText = (TextView) secondPayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_tv_payment_text", "id"));
        secondPayModeIcon = (ImageView) secondPayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_iv_payment_icon", "id"));
        secondPayModeSelectIcon = (ImageView) secondPayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_iv_paymod_icon_select", "id"));
        secondPayModeBg = secondPayModeView.findViewById(
                ResIdUtils.getResId(this.context, "bdp_rl_paymod_bg", "id"));
        secondPayModeMarkIcon =
                (ImageView) secondPayModeView.findViewById(ResIdUtils
                        .getResId(this.context, "bdp_paycenter_iv_payment_ic_mark", "id"));

        // The "more" entry reuses the slot layout, so its select icon is hidden and its background
        // made transparent to set it apart from a selectable channel.
        morePayModeView.findViewById(ResIdUtils.getResId(this.context, "bdp_iv_paymod_icon_select", "id")).setVisibility(
                View.INVISIBLE);
        morePayModeView.findViewById(ResIdUtils.getResId(this.context, "bdp_rl_paymod_bg", "id"))
                .setBackgroundResource(ResIdUtils.getResId(this.context, "bdp_transparent", "color"));
        morePayModeText = (TextView) morePayModeView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_tv_payment_text", "id"));
        // Passes a string resource id, so TextView resolves the text itself.
        morePayModeText.setText(ResIdUtils.getResId(this.context, "bdp_paycenter_recommend_pay_other_mode_select", "string"));

        payChannelLayout = (LinearLayout)rootView.findViewById(
                 ResIdUtils.getResId(this.context, "bdp_pay_channel_layout", "id"));
        voucherReduceText = (TextView) rootView.findViewById(ResIdUtils.getResId(
                this.context, "bdp_voucher_reduce", "id"));

        baiduBeanLayout = rootView.findViewById(ResIdUtils.getResId(getContext(), "bdp_baidu_bean_layout", "id"));
        baiduBeanLayout.setOnClickListener(this);
        baiduBeanCheck = (CheckBox) rootView.findViewById(ResIdUtils.getResId(getContext(), "bdp_baidu_bean_check", "id"));
        baiduBeanCheck.setOnClickListener(this);
        // Beans start checked, and amountState is switched on to match. The first refresh then
        // already subtracts the bean deduction.
        baiduBeanCheck.setChecked(true);
        // This comes after setOnClickListener, because setting a click listener makes a view
        // clickable. In this order the checkbox itself ignores taps, and the bean row's click
        // toggles it.
        baiduBeanCheck.setClickable(false); // 不可点击状态
        amountState.setBalanceEnabled(true);
        baiduBeanContentText = (TextView) rootView.findViewById(
                ResIdUtils.getResId(getContext(), "bdp_baidu_bean_content", "id"));
        baiduBeanDottedLine = rootView.findViewById(ResIdUtils.getResId(getContext(), "bdp_baidu_bean_dotted_line", "id"));
    }

    /**
     * Makes the first slot current and marks it selected. When there are no channels, this sets
     * currentGroup to null.
     */
    private void selectDefaultGroup() {
        setmCurrentGroup(firstGroup);
        firstPayModeSelectIcon.setImageResource(ResIdUtils.getResId(this.context, "bd_pay_mode_selected", "drawable"));
        secondPayModeSelectIcon.setImageResource(ResIdUtils.getResId(this.context, "bd_pay_mode_unselect", "drawable"));
    }

    /**
     * Disabling shows the "_gray" variant of each channel icon, turns the text #CCCCCC, clears
     * both select marks and makes both backgrounds transparent. Enabling restores the normal icon
     * and #333333 text but leaves the backgrounds as they are.
     */
    private void setPayChannelEnable(boolean isEnable) {
        if (isEnable) {
            if (null != firstGroup) {
                firstPayModeIcon.setImageResource(ResIdUtils.getResId(
                        this.context, PayChannelIcons.getChannelIconName(firstGroup.code), "drawable"));
                firstPayModeText.setTextColor(Color.parseColor("#333333"));
            }

            if (null != secondGroup) {
                secondPayModeIcon.setImageResource(ResIdUtils.getResId(
                        this.context, PayChannelIcons.getChannelIconName(secondGroup.code), "drawable"));
                secondPayModeText.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            if (null != firstGroup) {
                firstPayModeIcon.setImageResource(ResIdUtils.getResId(this.context,
                        PayChannelIcons.getChannelIconName(firstGroup.code) + "_gray", "drawable"));
                firstPayModeText.setTextColor(Color.parseColor("#CCCCCC"));
            }

            if (null != secondGroup) {
                secondPayModeIcon.setImageResource(ResIdUtils.getResId(this.context,
                        PayChannelIcons.getChannelIconName(secondGroup.code) + "_gray", "drawable"));
                secondPayModeText.setTextColor(Color.parseColor("#CCCCCC"));
            }

            firstPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                    this.context, "bd_pay_mode_unselect", "drawable"));
            firstPayModeBg.setBackgroundResource(ResIdUtils.getResId(this.context, "bdp_transparent", "drawable"));
            secondPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                    this.context, "bd_pay_mode_unselect", "drawable"));
            secondPayModeBg.setBackgroundResource(ResIdUtils.getResId(this.context, "bdp_transparent", "drawable"));
        }

        // The first slot is re-selected only on a change from disabled to enabled. For example, if
        // the user picks the second slot and the bank amount stays above 0, the choice survives
        // later refreshes. If beans then cover everything and are unchecked again, the selection
        // resets to the first slot.
        if (payChannelEnabled == false && isEnable == true) {
            selectDefaultGroup();
        }

        payChannelEnabled = isEnable;

        // Making the slots non-clickable stops the selection from changing while there is nothing
        // left to pay by bank.
        firstPayModeView.setClickable(isEnable);
        secondPayModeView.setClickable(isEnable);
        morePayModeView.setClickable(isEnable);
    }

    @Override
    public final void onCancel() {
        viewListener.onCancel();
    }

    @Override
    public final void onVoucherSelected(Voucher voucher, PayChannel channelGroup) {
        viewListener.onVoucherSelected(voucher, channelGroup);
    }

    @Override
    public final void onChannelSelected(PayChannel channelGroup) {
        viewListener.onChannelSelected(channelGroup);
    }

    /**
     * Recomputes the amounts and shows the bank part. For example, a remaining amount of 0 greys
     * the channel slots, and any other value enables them. It also rewrites the bean line as "¥
     * deduction (balance可用)".
     */
    public final void refreshPayState() {
        amountState.refresh();
        long basePayAmount = amountState.remainingCent();
        bankMoneyText.setText(MoneyUtils.formatCent(basePayAmount));

        if (basePayAmount == 0) {
            setPayChannelEnable(false);
        } else {
            setPayChannelEnable(true);
        }

        String beanStr = MoneyUtils.formatCent(amountState.balance);
        String bean = MoneyUtils.formatCent(amountState.deductCent);
        baiduBeanContentText.setText("¥ " + bean + " (" + beanStr + "可用)");
    }

    /**
     * initViews() runs here only when rootView is null. Otherwise the view inflated in the
     * constructor is returned.
     */
    public final View getView() {
        if (rootView == null) {
            initViews();
        }
        return this.rootView;
    }

    public final PayChannel getmCurrentGroup() {
        return currentGroup;
    }

    public final Voucher getmCurrentVoucher() {
        return currentVoucher;
    }

    /**
     * Returns early when ClickUtils.isClickAllowed() reports false, so a rejected tap changes
     * neither the checkbox nor the amounts.
     */
    @Override
    public final void onClick(View v) {
        if (!ClickUtils.isClickAllowed()) {
            return;
        }
        if (v == baiduBeanLayout | v == baiduBeanCheck) {
            // The toggle happens here, not in CheckBox, because the checkbox was made
            // non-clickable. amountState is then set to match the new checked state before the
            // refresh.
            baiduBeanCheck.toggle();
            if (baiduBeanCheck.isChecked()) {
                amountState.setBalanceEnabled(true);
            } else {
                amountState.setBalanceEnabled(false);
            }
            refreshPayState();
        }
    }

    /**
     * A null channel clears only currentGroup and leaves the select icons as they are. A code that
     * matches a slot moves the select mark to that slot. Any other code replaces the first slot's
     * content with the new channel and selects it, so the channel that was in the first slot is no
     * longer shown.
     */
    public final void setmCurrentGroup(PayChannel group) {
        if (group == null) {
            currentGroup = null;
            return;
        }
        if (firstGroup.code.equals(group.code)) {
            firstPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                    this.context, "bd_pay_mode_selected", "drawable"));
            secondPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                    this.context, "bd_pay_mode_unselect", "drawable"));
        } else if (secondGroup.code.equals(group.code)) {
            firstPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                    this.context, "bd_pay_mode_unselect", "drawable"));
            secondPayModeSelectIcon.setImageResource(ResIdUtils.getResId(
                    this.context, "bd_pay_mode_selected", "drawable"));
        } else {
            firstGroup = group;
            // As in the constructor, the mark icon is set and shown only for a non-zero priority.
            if (group.priority != 0) {
                firstPayModeMarkIcon.setImageResource(PayChannelIcons.getIconMarkResId(getContext(), group));
                firstPayModeMarkIcon.setVisibility(View.VISIBLE);
            }
            firstPayModeIcon.setImageResource(ResIdUtils.getResId(
                    this.context, PayChannelIcons.getChannelIconName(group.code), "drawable"));
            firstPayModeText.setText(group.name);

            firstPayModeSelectIcon.setImageResource(
                    ResIdUtils.getResId(this.context, "bd_pay_mode_selected", "drawable"));
            secondPayModeSelectIcon.setImageResource(
                    ResIdUtils.getResId(this.context, "bd_pay_mode_unselect", "drawable"));
            // The second slot's background is set to the transparent color when a channel from
            // outside the slots takes over the first slot.
            secondPayModeBg.setBackgroundResource(ResIdUtils.getResId(this.context, "bdp_transparent", "color"));
        }
        currentGroup = group;
    }

    /**
     * Shows the voucher saving and sets amountState.voucherFlag before refreshing: 1 for a KUDOU
     * voucher, 2 for any other type, and 0 when there is no voucher.
     */
    public final void setmCurrentVoucher(Voucher voucher) {
        currentVoucher = voucher;

        if (null != currentVoucher) {
            // The voucher amount is formatted with two decimals into the localized "reduce"
            // string.
            voucherReduceText.setText(String.format(
                    ResourceUtils.getString(this.context, "bdp_paycenter_pay_voucher_reduce"),
                    String.format("%.2f", currentVoucher.amount)));
            if (currentVoucher.type == Voucher.VoucherType.KUDOU) {
                amountState.voucherFlag = 1;
            } else {
                amountState.voucherFlag = 2;
            }
        } else {
            voucherReduceText.setText(ResourceUtils.getString(
                        this.context, "bdp_paycente_voucher_no_use"));
            amountState.voucherFlag = 0;
        }

        if (null != balanceListener && null != balanceListener.orderInfo) {
            // The voucher row is hidden when the order's payChannelName is the exact string
            // "true".
            if ("true".equals(balanceListener.orderInfo.payChannelName)) {
                voucherLayout.setVisibility(View.GONE);
            }
        }

        if (null != balanceListener && null != amountState) {
            List<Voucher> vouchers = amountState.vouchers;
            // With no vouchers at all, this overrides the text set above with "无可用" in grey.
            if (vouchers == null || vouchers.isEmpty()) {
                voucherReduceText.setText("无可用");
                voucherReduceText.setTextColor(getContext().getResources().getColor(ResIdUtils.getResId(
                        getContext(), "bd_color_999999", "color")));
            }
            // The bean row is shown only when the balance is above 0.
            if (amountState.balance <= 0) {
                baiduBeanLayout.setVisibility(GONE);
            } else {
                baiduBeanLayout.setVisibility(VISIBLE);
            }
        }

        // Refreshing last makes the shown amounts and the enabled state of the slots reflect the
        // new voucher flag.
        refreshPayState();
    }
}
