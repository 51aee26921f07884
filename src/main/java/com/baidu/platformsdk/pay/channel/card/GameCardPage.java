/*
 * Renders the game-card payment page for a CardRechargeChannel controller and turns the user's
 * choices into a promptAmount or submitPay call. fillContent binds the views, onContentAttached
 * adds one tab per pay item, prepareContent picks the default amount index for the selected card
 * type, and onContentReady restyles the tabs and rebuilds the amount buttons, hints, tips and pay
 * handler. selectedGroup indexes payItems, denominations and the controller's per-group lookups,
 * while selectedAmount indexes that group's amount list. A tab tap runs prepareContent and then
 * onContentReady, so the default amount is chosen before the buttons that highlight it are
 * rebuilt.
 */
package com.baidu.platformsdk.pay.channel.card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.pay.widget.LineFeedLayout;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.EditTextUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public final class GameCardPage extends ContentPage {
    /**
     * Copies the inherited activity once, when the page instance is built.
     */
    private final Context context = activity;
    private CardRechargeChannel controller;
    private LineFeedLayout amountPanel;

    private TextView selectTitleView;
    private TextView selectContentView;
    private ViewGroup selectorGroup;
    private LinearLayout surplusLayout;
    private TextView sweetInfoView;
    private TextView surplusView;
    private EditText cardNumberInput;
    private EditText cardPasswordInput;
    private Button payButton;

    /**
     * One formatted label per amount of the current group, in the same order as its denominations
     * entry.
     */
    private String[] amountLabels;
    /**
     * Index into payItems and denominations; each tab's view id equals its index, so a tab click
     * maps straight back to a group.
     */
    private int selectedGroup = 0;
    /**
     * Index into the current group's amounts; amount buttons use their index as view id, and
     * onAmountClicked reads the id back. It can be -1 when the group has no amounts.
     */
    private int selectedAmount = 0;

    public GameCardPage(ControllerHost host, CardRechargeChannel controller) {
        super(host, controller);
        this.controller = controller;
    }

    /**
     * True only for a list with exactly one entry, in which case the input hint appends that
     * single value; null, empty or longer lists add no suffix.
     */
    private static boolean hasSingleOption(List<Integer> values) {
        return values != null && values.size() == 1;
    }

    @Override
    public void fillContent(ViewGroup contentView) {
        // All views are looked up by resource name, so onContentReady, which uses them without
        // null checks, needs fillContent to have run first.
        amountPanel = (LineFeedLayout) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_layout_line_feed_panel", "id"));
        selectTitleView = (TextView) contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_tip_select_title", "id"));
        selectContentView = (TextView) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_tv_tip_select_content", "id"));
        surplusLayout = (LinearLayout) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_layout_tip_pay_surplus_info", "id"));
        surplusView = (TextView) contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_tip_pay_surplus_info", "id"));
        sweetInfoView = (TextView) contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_tip_sweet_info", "id"));
        cardNumberInput = (EditText) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_et_card_number", "id"));
        cardPasswordInput = (EditText) contentView.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_et_card_password", "id"));
        payButton = (Button) contentView.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_game_card_pay", "id"));
    }

    @Override
    public void onContentAttached(ViewGroup tipContainer) {
        // One tab per card type, its id the group index; a tap rebuilds the page for that type.
        selectorGroup = (ViewGroup) tipContainer.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_layout_card_types", "id"));
        // selectorGroup is filled only here; onContentReady later casts each child to TextView and
        // compares its id with selectedGroup.
        for (int i = 0; i < controller.payItems.size(); i++) {
            TextView tab = new TextView(context);
            tab.setId(i);
            tab.setText(controller.getChannel(i).value);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroup = v.getId();
                    prepareContent();
                    onContentReady();
                }
            });
            selectorGroup.addView(tab);
        }
    }

    @Override
    public void prepareContent() {
        int defaultIndex = 0;
        List<Long> denomination = controller.denominations.get(selectedGroup);
        long[] cents;
        // A null amount list is treated the same as an empty one.
        if (denomination == null) {
            cents = new long[0];
        } else {
            cents = new long[denomination.size()];
            for (int i = 0; i < denomination.size(); i++) {
                cents[i] = denomination.get(i).longValue();
            }
        }
        // 默认选中最接近 5000 分的面额，金额已确定时选第一个
        int i = 0;
        // Trace for [1000, 3000, 10000]: 1000 and 3000 are at or below 5000, so i advances to 2;
        // 10000 is 5000 above and 3000 is 2000 below, so index 1 is picked. For [4000, 6000] both
        // gaps are 1000 and the tie goes to 6000.
        while (true) {
            if (i >= cents.length) {
                // The loop ran past the end, so every amount is at most 5000 and the last entry is
                // chosen; an empty list gives -1, and then no amount button is preselected, even
                // in confirm mode, because this check comes first.
                defaultIndex = cents.length - 1;
                break;
            }
            // In confirm mode the first amount stays selected whenever the list is non-empty.
            if (controller.initialized) {
                break;
            }
            if (cents[i] == 5000L) {
                defaultIndex = i;
                break;
            }
            if (cents[i] <= 5000L) {
                i++;
                continue;
            }
            long above = cents[i] - 5000L;
            // When the very first amount already exceeds 5000 there is no lower neighbour, and
            // index 0 stays.
            if (i > 0) {
                defaultIndex = above > 5000L - cents[i - 1] ? i - 1 : i;
            }
            break;
        }
        selectedAmount = defaultIndex;
    }

    @Override
    public void onContentReady() {
        // The surplus tip is shown only in confirm mode.
        if (!controller.initialized) {
            surplusLayout.setVisibility(View.GONE);
        } else {
            surplusLayout.setVisibility(View.VISIBLE);
        }
        
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                String inputCardNumber = cardNumberInput.getText().toString().trim();
                String inputCardPassword = cardPasswordInput.getText().toString().trim();

                // The trimmed card number must be non-empty, and its length must pass
                // PayCodeUtils.containsCode against this group's getCardIds list.
                List<Integer> value = controller.getCardIds(selectedGroup);
                boolean cardIfStatus = false;
                if (!TextUtils.isEmpty(inputCardNumber) && PayCodeUtils.containsCode(inputCardNumber.length(), value)) {
                    cardIfStatus = true;
                } else {
                    Toast.makeText(
                            context,
                            ResIdUtils.getResId(context, "bdp_paycenter_pay_card_number_error",
                                    "string"), 0).show();
                }

                // The password is checked only after the card number passes, so a single tap shows
                // at most one error toast.
                if (cardIfStatus) {
                    boolean cardPassWordIfStatus = false;
                    List<Integer> cardPassWordValue = controller.getCardNames(selectedGroup);
                    if (!TextUtils.isEmpty(inputCardPassword)
                            && PayCodeUtils.containsCode(inputCardPassword.length(), cardPassWordValue)) {
                        cardPassWordIfStatus = true;
                    } else {
                        Toast.makeText(
                                context,
                                ResIdUtils.getResId(context, "bdp_paycenter_pay_card_pwd_error",
                                        "string"), 0).show();
                    }

                    if (cardPassWordIfStatus) {
                        // Both paths receive the group and amount indices, not cent values, plus
                        // the trimmed inputs.
                        if (controller.initialized) {
                            controller.promptAmount(selectedGroup, selectedAmount, inputCardNumber, inputCardPassword);
                        } else {
                            controller.submitPay(selectedGroup, selectedAmount, inputCardNumber, inputCardPassword);
                        }
                    }
                }
            }
        });

        // The padding is read first and written back afterwards because Android replaces a view's
        // padding with the new background drawable's padding.
        for (int ii = 0; ii < selectorGroup.getChildCount(); ii++) {
            TextView textView = (TextView) selectorGroup.getChildAt(ii);
            int paddLeft = textView.getPaddingLeft();
            int paddTop = textView.getPaddingTop();
            int paddRight = textView.getPaddingRight();
            int paddBottom = textView.getPaddingBottom();

            if (textView.getId() == selectedGroup) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(ResIdUtils.getResId(context,
                        "bdp_paycenter_selector_info", "drawable"));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
            }
        }

        // The amount buttons are rebuilt on every call; removeAllViews stops a tab switch from
        // stacking a second set.
        amountLabels = MoneyUtils.formatAll(controller.denominations.get(selectedGroup));
        amountPanel.removeAllViews();
        for (int ii = 0; ii < amountLabels.length; ii++) {
            TextView textView = (TextView) inflater.inflate(
                    ResIdUtils.getResId(context, "bdp_paycenter_item_game_amount", "layout"), null);
            textView.setId(ii);
            textView.setText(String.format(ResourceUtils.getString(context, "bdp_paycenter_pay_money_unit"), amountLabels[ii]));

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAmountClicked(v);
                }
            });

            amountPanel.addView(textView);

            // A preselection goes through the same click handler, so the surplus tip is also set
            // for the default amount.
            if (ii == selectedAmount) {
                onAmountClicked(textView);
            }
        }

        final String tipTitle = ResourceUtils.getString(context, "bdp_paycenter_tip_card_info_title");
        // The tip text is the title followed by the channel's extra text, and only the title part
        // is coloured.
        final String tiptext = tipTitle + controller.getChannel(selectedGroup).extra;
        PayViewHelper.setColorSpanRange(sweetInfoView, tiptext, ResourceUtils.getColor(context, "bdp_color_ff3300"), 0,
                tipTitle.length());

        // Both inputs are cleared on every refresh, including a tab switch, so entries never carry
        // over between card types.
        cardNumberInput.setText("");
        // 卡号提示内容
        List<Integer> cardNumberList = controller.getCardIds(selectedGroup);
        StringBuffer mBuilder = new StringBuffer(ResourceUtils.getString(context, "bdp_paycenter_pay_card_number_limit"));
        if (hasSingleOption(cardNumberList)) {
            String hintText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_card_number"),
                    cardNumberList.get(0));
            String temp = "(" + hintText + ")";
            mBuilder.append(temp);
        }

        cardNumberInput.setHint(mBuilder);
        cardNumberInput.setHintTextColor(ResourceUtils.getColor(context, "bdp_color_text_hint"));

        // 卡密提示内容
        cardPasswordInput.setText("");
        List<Integer> cardPasswordList = controller.getCardNames(selectedGroup);
        StringBuffer mPwdBuilder = new StringBuffer(ResourceUtils.getString(context, "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleOption(cardPasswordList)) {
            String hintText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_card_pass"),
                    cardPasswordList.get(0));
            String temp = "(" + hintText + ")";
            mPwdBuilder.append(temp);
        }

        cardPasswordInput.setHint(mPwdBuilder);
        cardPasswordInput.setHintTextColor(ResourceUtils.getColor(context, "bdp_color_text_hint"));

        // 选择提示标题
        String consumeTitle = ResourceUtils.getString(controller.getContext(), "bdp_paycenter_current_consume_pay");
        String selectTitle = String.format(
                ResourceUtils.getString(controller.getContext(), "bdp_paycenter_pay_select_card_amount_tips"),
                controller.getChannel(selectedGroup).value);
        // Confirm mode shows the current-consumption title and the fixed threshold amount.
        // Otherwise the page shows the select-amount title for the channel and the exchange ratio
        // from the request's count and productName.
        selectTitleView.setText(!controller.initialized ? selectTitle : consumeTitle);
        // 选中的价格，计价
        String amountText = String.format(
                ResourceUtils.getString(controller.getContext(), "bdp_paycenter_pay_money_unit"),
                MoneyUtils.formatCent(controller.threshold));
        String ratioText = String.format(
                ResourceUtils.getString(controller.getContext(), "bdp_paycenter_exchange_ratio"),
                controller.payRequest.count, controller.payRequest.productName);
        selectContentView.setText(!controller.initialized ? ratioText : amountText);

        // The input fields get the EditTextUtils setup only in portrait orientation.
        if (ContextUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            EditTextUtils.configure(cardNumberInput, context);
            EditTextUtils.configure(cardPasswordInput, context);
        }
    }

    @Override
    public int getContentLayoutId() {
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body_game_card_landscape", "layout");
    }

    @Override
    public int getAltLayoutId() {
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body", "layout");
    }

    /**
     * This handler is shared by taps and preselection. It stores the index, highlights the button,
     * and sets the tip text according to whether isAmountEnough holds for the selected group and
     * amount.
     */
    private void onAmountClicked(View clickedView) {
        selectedAmount = clickedView.getId();
        amountPanel.setViewClickBg(clickedView);
        String tipText;
        if (controller.isAmountEnough(selectedGroup, clickedView.getId())) {
            tipText = ResourceUtils.getString(context, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            tipText = ResourceUtils.getString(context, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        PayViewHelper.setColorSpan(surplusView, tipText, ResourceUtils.getColor(context, "bdp_color_666666"), tipText.length() - 1);
    }
}
