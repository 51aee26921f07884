/*
 * Builds the amount-entry page for a payment presenter: a grid of preset amounts plus a text field
 * for typing one. All data comes from the shared AmountPaymentPage. prepareContent copies its
 * display strings, and fillContent reads them, so it must run afterwards. fillContent binds the
 * views, shows the exchange-ratio text, installs a watcher that keeps the grid highlight in step
 * with the typed value, and adds one clickable label per preset. onContentAttached stores the
 * limit-tip view for the chosen layout variant, and onContentReady then fills that tip and wires
 * the pay button. The pay button sends either the selected preset or the typed value in cents to
 * the presenter's notifyAmount, after checking the value against a hard ceiling and the
 * presenter's limits.
 */
package com.baidu.platformsdk.pay.channel.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.pay.widget.LineFeedLayout;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Page for choosing a preset amount or typing one. Amounts are converted to cents, rounded to the
 * nearest cent.
 */
public final class AmountInputPage extends ContentPage {
    /**
     * Taken from the inherited activity when the instance is built; every resource lookup and
     * toast on this page uses it.
     */
    private final Context context = activity;
    private Button payButton;
    /**
     * Display strings parallel to paymentModel.amountList, so one grid index points to the same
     * preset in both.
     */
    private String[] amounts;
    private EditText amountInput;
    private LineFeedLayout amountGrid;
    private TextView outMoneyTipLandscape;
    private TextView outMoneyTipPortrait;
    /**
     * The shared presenter: it supplies presets, limits and exchange info, and receives the chosen
     * amount.
     */
    private AmountPaymentPage paymentModel;

    public AmountInputPage(ControllerHost controllerHost, AmountPaymentPage amountPaymentPage) {
        super(controllerHost, amountPaymentPage);
        this.paymentModel = amountPaymentPage;
    }

    @Override
    public final void fillContent(ViewGroup viewGroup) {
        this.amountInput = (EditText) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_et_othermoney", "id"));
        this.amountGrid = (LineFeedLayout) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_layout_line_feed_panel", "id"));
        this.payButton = (Button) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_btn_pay", "id"));
        StringBuilder sb = new StringBuilder();
        TextView textView = (TextView) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_tv_tip_select_content", "id"));
        AmountPaymentPage amountPaymentPage = this.paymentModel;
        // The ratio text is this resource string formatted with the exchange count and then the
        // product name.
        String string = ResourceUtils.getString(amountPaymentPage.getActivity(), "bdp_paycenter_exchange_ratio");
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf(amountPaymentPage.exchangeInfo.count);
        objArr[1] = amountPaymentPage.exchangeInfo.productName;
        sb.append(String.format(string, objArr));
        textView.setText(sb.toString());
        this.amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Clearing the field highlights the first preset again, so an empty field always
                // stands for a preset choice.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    AmountInputPage.this.amountGrid.setViewClickBg(0);
                } else if (editable.toString().startsWith("0")) {
                    // setText fires this watcher again with the shortened text, so leading zeros
                    // fall away one at a time: "007" becomes "07", then "7". "0.5" becomes ".5",
                    // which still parses as 0.5.
                    AmountInputPage.this.amountInput.setText(editable.toString().subSequence(1, editable.toString().length()));
                } else {
                    try {
                        // Text that does not parse, such as "-" or "1.2.3", throws here and is
                        // handled by the catch below.
                        float parseFloat = Float.parseFloat(editable.toString());
                        LineFeedLayout lineFeedLayout = AmountInputPage.this.amountGrid;
                        AmountPaymentPage amountPaymentPage = AmountInputPage.this.paymentModel;
                        // highlight the preset amount equal to the typed one, or none
                        int i = -1;
                        if (amountPaymentPage.amountList != null) {
                            for (int i2 = 0; i2 < amountPaymentPage.amountList.size(); i2++) {
                                // The typed value is compared in cents, e.g. "12.5" gives 1250.
                                if (MoneyUtils.toCents(parseFloat) == amountPaymentPage.amountList.get(i2).longValue()) {
                                    i = i2;
                                    break;
                                }
                            }
                        }
                        // Gets -1 when the list is null or no preset equals the typed value; e.g.
                        // "15" against presets 1000 and 2000 cents passes -1.
                        lineFeedLayout.setViewClickBg(i);
                    } catch (Exception e) {
                        // Clearing the field runs the watcher again with empty text, which
                        // highlights the first preset.
                        AmountInputPage.this.amountInput.setText("");
                        PayViewHelper.showResourceToast(AmountInputPage.this.context, "bdp_paycenter_pay_money_only_number");
                    }
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // Labels are added in array order, so a child's position in the grid equals its index in
        // amounts and amountList.
        if (this.amounts.length > 0) {
            int i = 0;
            while (true) {
                String[] strArr = this.amounts;
                if (i >= strArr.length) {
                    break;
                }
                TextView textView2 = (TextView) this.inflater.inflate(ResIdUtils.getResId(this.context, "bdp_paycenter_item_game_amount", "layout"), null);
                // Each label is the unit resource string formatted with one preset's display
                // string.
                textView2.setText(String.format(ResourceUtils.getString(this.context, "bdp_paycenter_pay_money_unit"), strArr[i]));
                textView2.setTextColor(-13421773);
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The selection is updated first, so getSelectIndex below already returns
                        // the index of the label just tapped.
                        AmountInputPage.this.amountGrid.setViewClickBg(view);
                        // a typed amount is replaced by the selected preset
                        if (!TextUtils.isEmpty(AmountInputPage.this.amountInput.getText().toString())) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append(AmountInputPage.this.amounts[AmountInputPage.this.amountGrid.getSelectIndex()]);
                            AmountInputPage.this.amountInput.setText(sb2.toString());
                        }
                    }
                });
                this.amountGrid.addView(textView2);
                i++;
            }
            // The first preset starts selected, so tapping pay with an empty field uses
            // amountList's first entry.
            this.amountGrid.setViewClickBg(0);
            return;
        }
        // With no presets the grid is hidden and nothing is selected, so an amount must be typed.
        this.amountGrid.setVisibility(View.GONE);
    }

    /**
     * With useAltLayout set, the paymode tip view is stored and the other tip view is hidden.
     * Otherwise the other tip view is stored and hidden. onContentReady writes into whichever view
     * is stored here, so this method has to run first.
     */
    @Override
    public final void onContentAttached(ViewGroup viewGroup) {
        if (this.useAltLayout) {
            this.outMoneyTipLandscape = (TextView) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_paymode_tv_out_money_tip", "id"));
            ((TextView) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_tv_out_money_tip", "id"))).setVisibility(View.GONE);
            return;
        }
        this.outMoneyTipPortrait = (TextView) viewGroup.findViewById(ResIdUtils.getResId(this.context, "bdp_paycenter_tv_out_money_tip", "id"));
        this.outMoneyTipPortrait.setVisibility(View.GONE);
    }

    /**
     * Must run before fillContent, which iterates over amounts.
     */
    @Override
    public final void prepareContent() {
        AmountPaymentPage amountPaymentPage = this.paymentModel;
        this.amounts = amountPaymentPage.amountStrings;
    }

    @Override
    public final void onContentReady() {
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                long presetCent;
                boolean overMaximum;
                // Runs on each tap before the input is read.
                AmountInputPage.this.disableClickBriefly(view);
                String trim = AmountInputPage.this.amountInput.getText().toString().trim();
                // An empty field means the highlighted preset is paid, if one is highlighted.
                if (TextUtils.isEmpty(trim)) {
                    int selectIndex = AmountInputPage.this.amountGrid.getSelectIndex();
                    if (selectIndex < 0) {
                        // No preset is selected (or there are none), so an amount has to be typed.
                        PayViewHelper.showResourceToast(AmountInputPage.this.context, "bdp_paycenter_tip_input_error_amount");
                        return;
                    }
                    // Without a preset list the presenter is told 0 cents.
                    if (paymentModel.amountList == null) {
                        presetCent = 0;
                    } else {
                        presetCent = paymentModel.amountList.get(selectIndex).longValue();
                    }
                    paymentModel.notifyAmount(presetCent);
                    return;
                }
                try {
                    double amount = Double.parseDouble(trim);
                    // Converts to cents by rounding: "19.99" gives 1999. Rounding instead of a
                    // cast keeps a product that lands just below a whole number from losing a
                    // cent.
                    long cents = Math.round(amount * 100.0d);
                    // A hard ceiling of 10000000 cents is checked before the presenter's own
                    // limits: "100000.01" gives 10000001 and shows the tips2 toast.
                    if (10000000 < cents) {
                        overMaximum = true;
                    } else {
                        overMaximum = false;
                    }
                    if (overMaximum) {
                        PayViewHelper.showResourceToast(AmountInputPage.this.context, "bdp_paycenter_pay_upper_limit_tips2");
                    } else if (cents > paymentModel.upperLimit) {
                        PayViewHelper.showToast(AmountInputPage.this.context, String.format(ResourceUtils.getString(AmountInputPage.this.context, "bdp_paycenter_pay_upper_limit_tips1"), MoneyUtils.formatCent(paymentModel.upperLimit)));
                    } else if (cents < paymentModel.lowerLimit) {
                        PayViewHelper.showToast(AmountInputPage.this.context, String.format(ResourceUtils.getString(AmountInputPage.this.context, "bdp_paycenter_pay_lower_limit_tips1"), MoneyUtils.formatCent(paymentModel.lowerLimit)));
                    } else {
                        paymentModel.notifyAmount(cents);
                    }
                } catch (Exception unused) {
                    // A parse failure clears the field, and the watcher then highlights the first
                    // preset again.
                    AmountInputPage.this.amountInput.setText("");
                    PayViewHelper.showResourceToast(AmountInputPage.this.context, "bdp_paycenter_pay_money_only_number");
                }
            }
        });
        // The tip names the upper limit, formatted from cents. Neither branch makes it visible:
        // the paymode tip is hidden here, and the other tip keeps the GONE state set in
        // onContentAttached.
        String format = String.format(ResourceUtils.getString(this.context, "bdp_paycenter_pay_big_tips"), MoneyUtils.formatCent(this.paymentModel.upperLimit));
        if (this.useAltLayout) {
            this.outMoneyTipLandscape.setText(format);
            this.outMoneyTipLandscape.setVisibility(View.GONE);
            return;
        }
        this.outMoneyTipPortrait.setText(format);
    }

    /**
     * Returns the landscape body layout; getAltLayoutId below returns the plain body layout.
     */
    @Override
    public final int getContentLayoutId() {
        return ResIdUtils.getResId(this.context, "bdp_paycenter_pay_body_landscape", "layout");
    }

    @Override
    public final int getAltLayoutId() {
        return ResIdUtils.getResId(this.context, "bdp_paycenter_pay_body", "layout");
    }
}
