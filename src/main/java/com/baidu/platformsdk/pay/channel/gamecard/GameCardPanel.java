/*
 * Shows the game card top-up page: a row of card types, the face values of the chosen type, and
 * inputs for the card number and password. A GameCardChannel supplies the items, balances and
 * allowed lengths. onContentAttached builds one entry per card type, prepareContent picks the
 * default face value, and onContentReady draws the rest; tapping a type sets selectedIndex and
 * reruns the last two. The pay button checks both input lengths, then calls showPayDialog or
 * notifyPay depending on pendingRefresh. onContentReady uses the views found in fillContent, so
 * fillContent must run first.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.pay.paycenter.ScreenSizeListener;
import com.baidu.platformsdk.pay.widget.LineFeedLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.EditTextUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

/**
 * 游戏卡充值界面
 */
public final class GameCardPanel extends ContentPage {

    /**
     * Read once during construction, after the superclass constructor has run; all resource
     * lookups and toasts use it.
     */
    private final Context context = activity;

    /**
     * 界面组件
     */
    private LineFeedLayout amountPanel;

    private LinearLayout itemsLayout;

    private EditText cardNumberInput;

    private EditText cardPasswordInput;

    private TextView selectTitle;

    private TextView selectContent;

    private Button payButton;

    private TextView sweetInfo;

    private TextView surplusInfo;

    private LinearLayout surplusLayout;
    private TextView currentItemName;

    // 驱动
    private GameCardChannel payState;
    private ScrollView listScroll;
    /**
     * Formatted face values of the selected type, rebuilt on each onContentReady; entry i matches
     * the amount view whose id is i.
     */
    private String[] amountLabels;
    private ViewGroup itemContainer;
    /**
     * Index into payState.items of the chosen card type, and also the id of that type's entry
     * view.
     */
    private int selectedIndex = 0;
    /**
     * Index into the chosen type's face value list. prepareContent and taps set it, and the pay
     * button reads it.
     */
    private int selectedAmountIndex = 0;
    /**
     * Guards the one-time listener setup in onContentAttached.
     */
    private boolean initialized;

    public GameCardPanel(ControllerHost host, GameCardChannel payState) {
        super(host, payState);
        this.payState = payState;
    }

    /**
     * True only for a non-null list holding exactly one length, the only case where a hint names
     * that length.
     */
    private static boolean hasSingleOption(List<Integer> list) {
        return list != null && list.size() == 1;
    }

    private boolean checkCardNumber(String cardNumber) {
        // Passes only for a non-empty number whose length containsCode accepts against the type's
        // lengths from getChoices; on failure it toasts and returns false.
        List<Integer> lengths = payState.getChoices(selectedIndex);
        if (TextUtils.isEmpty(cardNumber) || !PayCodeUtils
                .containsCode(cardNumber.length(), lengths)) {
            Toast.makeText(context, ResIdUtils.getResId(context,
                    "bdp_paycenter_pay_card_number_error",
                    "string"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean checkCardPwd(String pwd) {
        // The same check for the password, using the lengths from getGifts.
        List<Integer> lengths = payState.getGifts(selectedIndex);
        if (TextUtils.isEmpty(pwd) || !PayCodeUtils.containsCode(pwd.length(), lengths)) {
            Toast.makeText(context,
                    ResIdUtils.getResId(context, "bdp_paycenter_pay_card_pwd_error", "string"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void selectAmount(View view) {
        // The view id is the face value index, so it becomes selectedAmountIndex. isAffordable
        // picks one of two tip strings, and the index of that tip's last character is passed to
        // setColorSpan.
        selectedAmountIndex = view.getId();
        amountPanel.setViewClickBg(view);
        String tipString ;
        if(payState.isAffordable(selectedIndex,view.getId())){
            tipString = ResourceUtils.getString(context, "bdp_paycenter_tip_pay_info_inaccount");
        }else {
            tipString = ResourceUtils.getString(context, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        PayViewHelper.setColorSpan(surplusInfo, tipString, 
                ResourceUtils.getColor(context, "bdp_color_666666"), tipString.length() - 1);
    }

    @Override
    public final void fillContent(ViewGroup parent) {
        // 支付页面所有组件
        amountPanel = (LineFeedLayout) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_layout_line_feed_panel",
                "id"));
        selectTitle = (TextView) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_tv_tip_select_title", "id"));
        selectContent = (TextView) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_tv_tip_select_content", "id"));
        surplusLayout = (LinearLayout) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_layout_tip_pay_surplus_info", "id"));
        surplusInfo = (TextView) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_tv_tip_pay_surplus_info", "id"));
        sweetInfo = (TextView) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_tv_tip_sweet_info", "id"));
        cardNumberInput = (EditText) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_et_card_number",
                "id"));
        cardPasswordInput = (EditText) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_et_card_password",
                "id"));
        payButton = (Button) parent.findViewById(ResIdUtils.getResId(context,
                "bdp_paycenter_btn_game_card_pay", "id"));
    }

    @Override
    public final void onContentAttached(ViewGroup parent) {
        // The views and the size listener in this block are set up only the first time the content
        // attaches.
        if (!initialized) {
            listScroll = (ScrollView) parent.findViewById(ResIdUtils.getResId(context,
                    "bdp_paycenter_layout_list_parent_sc", "id"));
            itemsLayout = (LinearLayout) parent.findViewById(ResIdUtils.getResId(context,
                    "bdp_paycenter_layout_curr_items", "id"));
            currentItemName = (TextView) parent.findViewById(ResIdUtils.getResId(context,
                    "bdp_paycenter_tv_curr_item_name", "id"));
            ScreenSizeObRelativeLayout.OnSizeChangedListener callback =
                    new ScreenSizeObRelativeLayout.OnSizeChangedListener() {
                @Override
                public final void onSizeChanged(boolean focusInput) {
                    currentItemName.setText(payState.getTitle(selectedIndex));
                    // When the listener reports input focus, the type list is hidden and a single
                    // row naming the current type is shown instead; otherwise the reverse.
                    listScroll.setVisibility(focusInput ? View.GONE : View.VISIBLE);
                    itemsLayout.setVisibility(focusInput ? View.VISIBLE : View.GONE);
                }
            };
            mainFrame.setOnInputSoftModeListener(new ScreenSizeListener(this, callback));
            initialized = true;
        }
        // One entry per card type, its id the option index; a tap rebuilds the panel for it.
        itemContainer = (ViewGroup) parent.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_layout_card_types", "id"));
        // Old entries are removed first, so a repeated attach does not duplicate them.
        itemContainer.removeAllViews();
        for (int i = 0; i < payState.items.size(); i++) {
            TextView item = new TextView(context);
            item.setId(i);
            item.setText(payState.getTitle(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // prepareContent resets the default face value for the new type before
                    // onContentReady redraws with it.
                    selectedIndex = v.getId();
                    prepareContent();
                    onContentReady();
                }
            });
            itemContainer.addView(item);
        }
    }

    // 默认选中的面额
    @Override
    public final void prepareContent() {
        // Picks the face value nearest 5000 cents. An exact match wins; otherwise the first higher
        // value is compared with the one before it and the nearer wins, a tie going to the higher;
        // if every value is lower the last is taken. Example: [1000, 3000, 10000] gives upDiff
        // 5000 and downDiff 2000, so index 1. With pendingRefresh set, the loop stops at once and
        // index 0 is kept.
        int targetIndex = 0;
        GameCardChannel state = payState;
        int index = selectedIndex;
        List<Long> balances = state.balances.get(index);

        long[] amounts;
        if (balances == null) {
            amounts = new long[0];
        } else {
            amounts = new long[balances.size()];
            for (int i = 0; i < balances.size(); i++) {
                amounts[i] = balances.get(i);
            }
        }

        int i = 0;
        for (; i < amounts.length; i++) {
            if (state.pendingRefresh) {
                break;
            }
            //5000 代表5000分
            long normal = 5000;
            if (normal == amounts[i]) {
                targetIndex = i;
                break;
            }
            //低于5000分的继续查找
            if (normal > amounts[i]) {
                continue;
            }
            //高于5000分时取相邻两档中较接近的
            long upDiff = amounts[i] - normal;

            // At i == 0 there is no lower value, so a first value already above 5000 keeps index
            // 0.
            if (i > 0) {
                long upLower = amounts[i - 1];

                long downDiff = normal - upLower;
                if (upDiff > downDiff) {
                    targetIndex = i - 1;
                } else {
                    targetIndex = i;
                }
            }
            break;
        }
        // 全部低于5000分时选最后一档
        if (i >= amounts.length) {
            targetIndex = amounts.length - 1;
        }

        selectedAmountIndex = targetIndex;
    }

    @Override
    public final void onContentReady() {

        //显示预计返回余额的
        if (!payState.pendingRefresh) {
            // The surplus tip row, which selectAmount fills, shows only when pendingRefresh is
            // set.
            surplusLayout.setVisibility(View.GONE);
        } else {
            surplusLayout.setVisibility(View.VISIBLE);
        }

        // 支付按钮
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                disableClickBriefly(v);
                // Inputs are trimmed before the length checks, so surrounding spaces do not count
                // toward the length.
                String cardNumber = cardNumberInput.getText().toString().trim();
                String cardPwd = cardPasswordInput.getText().toString().trim();
                // The password is checked only after the number passes, so at most one error toast
                // shows per tap.
                if (checkCardNumber(cardNumber) && checkCardPwd(cardPwd)) {
                    GameCardChannel state = payState;
                    int selectBatch = selectedIndex;
                    int selectAmount = selectedAmountIndex;

                    // pendingRefresh is set from the order's needConfirm. With it the payment goes
                    // through showPayDialog; otherwise notifyPay is called directly.
                    if (state.pendingRefresh) {
                        state.showPayDialog(selectBatch, selectAmount, cardNumber, cardPwd);
                    } else {
                        state.notifyPay(selectBatch, selectAmount, cardNumber, cardPwd);
                    }
                }
            }
        });

        // 选中 选择框
        TextView item;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            item = (TextView) (itemContainer.getChildAt(i));
            //额外空间 间距使用(选择框点击突出）
            int top = item.getPaddingTop();
            int left = item.getPaddingLeft();
            int bottom = item.getPaddingBottom();
            int right = item.getPaddingRight();

            // Padding is read before the background changes and set again afterward, because a new
            // background can replace the view's padding.
            if (item.getId() == selectedIndex) {
                item.setTextColor(Color.WHITE);
                item.setBackgroundResource(ResIdUtils.getResId(context,
                        "bdp_paycenter_selector_info",
                        "drawable"));
                item.setGravity(Gravity.CENTER);

                item.setPadding(left, top, right, bottom);
            } else {
                item.setTextColor(Color.BLACK);
                item.setBackgroundColor(Color.TRANSPARENT);
                item.setGravity(Gravity.CENTER);

                item.setPadding(left, top, right, bottom);
            }

        }

        GameCardChannel state = payState;
        int forBatch = selectedIndex;
        // Face value views are rebuilt from the selected type's balance list on every call, and
        // the old ones are removed first.
        amountLabels = MoneyUtils.formatAll(state.balances.get(forBatch));
        amountPanel.removeAllViews();

        for (int i = 0; i < amountLabels.length; i++) {
            TextView amountView = (TextView) inflater.inflate(
                    ResIdUtils.getResId(context, "bdp_paycenter_item_game_amount", "layout"), null);
            // The id equals the index, so selectAmount can read the position back from the view.
            amountView.setId(i);
            View itemView;

            itemView = amountView;

            String moneyUnit = ResourceUtils.getString(context, "bdp_paycenter_pay_money_unit");
            ((TextView) itemView).setText(String.format(moneyUnit, amountLabels[i]));

            // 面额 被选中
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    selectAmount(view);
                }
            });
            amountPanel.addView(itemView);

            // Only the view matching the default from prepareContent is marked; with index -1,
            // none is.
            if (i == selectedAmountIndex) {
                selectAmount(itemView);
            }
        }

        int index = selectedIndex;

        String sweetTitle = ResourceUtils.getString(context, "bdp_paycenter_tip_card_info_title");
        // Only the title part, from 0 to the title's length, gets the highlight colour; the item's
        // extra text follows it.
        String sweet = sweetTitle + payState.getItem(index).extra;
        PayViewHelper
                .setColorSpanRange(
                        sweetInfo,
                        sweet,
                        ResourceUtils.getColor(context, "bdp_color_ff3300"),
                        0,
                        sweetTitle.length());
        // Both inputs are cleared on every redraw, so switching card type discards anything typed.
        cardNumberInput.setText("");
        List<Integer> lengths = payState.getChoices(selectedIndex);

        StringBuffer cardNumberHit = new StringBuffer(ResourceUtils.getString(context,
                "bdp_paycenter_pay_card_number_limit"));
        // The single allowed length is added to the hint only when the type allows exactly one
        // length; otherwise the plain hint stays.
        if (hasSingleOption(lengths)) {
            String tipStr = ResourceUtils.getString(context,
                    "bdp_paycenter_tip_card_number");
            tipStr = String.format(tipStr, lengths.get(0));
            cardNumberHit.append("(" + tipStr + ")");
        }

        cardNumberInput.setHint(cardNumberHit);
        cardNumberInput.setHintTextColor(ResourceUtils.getColor(context, "bdp_color_text_hint"));
        cardPasswordInput.setText("");
        List<Integer> giftLengths = payState.getGifts(selectedIndex);
        StringBuffer cardPassHint = new StringBuffer(ResourceUtils.getString(context,
                "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleOption(giftLengths)) {
            String tipStr = ResourceUtils.getString(context,
                    "bdp_paycenter_tip_card_pass");
            tipStr = String.format(tipStr, giftLengths.get(0));
            cardPassHint.append("(" + tipStr + ")");
        }

        cardPasswordInput.setHint(cardPassHint);
        cardPasswordInput.setHintTextColor(ResourceUtils.getColor(context, "bdp_color_text_hint"));

        String selectTips;
        TextView title = selectTitle;
        GameCardChannel state1 = payState;
        int forBatch1 = selectedIndex;

        String currPay = ResourceUtils.getString(state1.getContext(),
                "bdp_paycenter_current_consume_pay");
        String selectCurr = String.format(ResourceUtils.getString(state1.getContext(),
                "bdp_paycenter_pay_select_card_amount_tips"), state1.getTitle(forBatch1));

        // Without pendingRefresh the title asks for a face value of the chosen type; with it, the
        // title shows the current-consume text.
        if (!state1.pendingRefresh) {
            selectTips = selectCurr;
        } else {
            selectTips = currPay;
        }

        title.setText(selectTips);
        TextView textView = selectContent;
        GameCardChannel state2 = payState;
        // With pendingRefresh the content shows the fixed balance in money units; otherwise it
        // shows the exchange ratio built from payConfig's count and product name.
        String tips = String.format(ResourceUtils.getString(state2.getContext(),
                "bdp_paycenter_pay_money_unit"),
                MoneyUtils.formatCent(state2.balance));
        String ratio = String.format(ResourceUtils.getString(state2.getContext(),
                "bdp_paycenter_exchange_ratio"),
                state2.payConfig.count, state2.payConfig.productName);

        String content = tips;
        if (!state2.pendingRefresh) {
            content = ratio;
        }
        textView.setText(content);

        // The input setup is applied only in portrait orientation.
        if (ContextUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            EditTextUtils.configure(cardNumberInput, context);
            EditTextUtils.configure(cardPasswordInput, context);
        }
    }

    @Override
    public final int getContentLayoutId() {
        // Always names the landscape layout, while getAltLayoutId depends on the number of card
        // types.
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body_game_card_landscape", "layout");
    }

    @Override
    public final int getAltLayoutId() {
        // Nine or more card types use the full layout; fewer use the small-card layout.
        if (payState.items.size() >= 9) {
            return ResIdUtils.getResId(context, "bdp_paycenter_pay_body_game_card", "layout");
        }

        return ResIdUtils
                .getResId(context, "bdp_paycenter_pay_body_game_card_smallcard", "layout");
    }
}
