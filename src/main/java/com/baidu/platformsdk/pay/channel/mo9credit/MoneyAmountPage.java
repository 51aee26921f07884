/*
 * Shows the Mo9Credit amount choices from a Mo9CreditController as a panel of buttons. On pay, it
 * passes the cents at the selected index to the controller's listener. prepareContent copies the
 * controller's amountLabels into amounts, and fillContent needs that copy to build one button per
 * label, so prepareContent must run before fillContent. onContentAttached picks the tip view for
 * the layout variant, and onContentReady wires the pay button and shows the maximum-amount tip.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.pay.widget.LineFeedLayout;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class MoneyAmountPage extends ContentPage {
    private final Context context = activity;
    private Mo9CreditController controller;
    private Button payButton;
    private TextView tipView;

    private LineFeedLayout amountPanel;
    private String[] amounts;

    public MoneyAmountPage(ControllerHost host, Mo9CreditController controller) {
        super(host, controller);
        this.controller = controller;
    }

    @Override
    public void fillContent(ViewGroup contentView) {
        payButton = (Button) contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_pay", "id"));
        amountPanel = (LineFeedLayout) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_layout_line_feed_panel", "id"));

        contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_layout_othermoney", "id")).setVisibility(
                View.GONE);
        contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_layout_out_money", "id")).setVisibility(
                View.VISIBLE);
        TextView tipAmount = (TextView) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_tv_tip_select_content", "id"));
        tipAmount.setText((String.format(ResourceUtils.getString(controller.getContext(), "bdp_paycenter_exchange_ratio"),
                controller.payParams.count, controller.payParams.productName)));

        // The buttons get no ids; the selection is tracked by LineFeedLayout itself and read back
        // through getSelectIndex.
        for (int i = 0; i < amounts.length; ++i) {
            TextView textView = (TextView) inflater.inflate(ResIdUtils.getResId(context, "bdp_paycenter_item_game_amount", "layout"), null);
            textView.setText(String.format(ResourceUtils.getString(context, "bdp_paycenter_pay_money_unit"), amounts[i]));
            
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amountPanel.setViewClickBg(v);
                }
            });

            amountPanel.addView(textView);
        }
        // The first amount starts highlighted.
        amountPanel.setViewClickBg(0);
    }

    @Override
    public void onContentAttached(ViewGroup tipContainer) {
        // The alternate layout shows its own tip view and hides the plain one; the default layout
        // uses the plain one.
        if (useAltLayout) {
            tipView = (TextView) tipContainer.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_paymode_tv_out_money_tip", "id"));
            ((TextView) tipContainer.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_out_money_tip", "id"))).setVisibility(View.GONE);
        } else {
            tipView = (TextView) tipContainer.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_out_money_tip", "id"));
        }
    }

    @Override
    public void prepareContent() {
        amounts = controller.amountLabels;
    }

    @Override
    public void onContentReady() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                int selectIndex = amountPanel.getSelectIndex();
                // The selected index is used in amountCents, which lines up with the labels the
                // buttons were built from; a null list sends 0 cents.
                long amount = controller.amountCents == null ? 0L : controller.amountCents.get(selectIndex).longValue();
                if (controller.listener != null) {
                    controller.listener.onAmountSelected(amount);
                }
            }
        });

        // The tip shows the maximum after clamping.
        tipView.setText(String.format(ResourceUtils.getString(context, "bdp_paycenter_pay_big_tips"),
                MoneyUtils.formatCent(controller.maxCents)));
    }

    @Override
    public int getContentLayoutId() {
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body_landscape", "layout");
    }

    @Override
    public int getAltLayoutId() {
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body", "layout");
    }
}
