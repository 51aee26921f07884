package com.baidu.platformsdk.pay.paycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class ExtendDialog extends BaseDialog2
{
    /**
     * Only creates the dialog. Callers take it from the dialog field.
     */
    public static final class Builder
    {

        ExtendDialog dialog;

        public Builder(Context context)
        {
            dialog = new ExtendDialog(context);
        }
    }

    /**
     * Integer card kinds accepted by setAmount. values returns a copy, so callers cannot change
     * the shared array.
     */
    public static final class CardType
    {

        public static final int GAME = 1;
        public static final int PHONE = 2;
        private static final int[] VALUES = {GAME, PHONE};

        public static int[] values()
        {
            return (int[])VALUES.clone();
        }

        protected CardType()
        {
        }
    }


    private TextView amountView;
    private String amountText;
    private Button cancelButton;
    private android.view.View.OnClickListener cancelListener;
    private String cardName;
    private String cardType;
    private TextView beanSaveView;
    private String baiduBeanText;
    private String baiduBeanValue;
    private Button ensureButton;
    private android.view.View.OnClickListener ensureListener;
    private LinearLayout exchangeTipLayout;
    private String exchangeTip;
    private TextView exchangeTipView;
    private String failBeanText;
    private String failBeanValue;
    private TextView priceView;
    private String priceText;
    private String priceValue;

    public ExtendDialog(Context context)
    {
        super(context);
        amountText = null;
        cardName = null;
    }

    @Override
    protected final View createView(LayoutInflater layoutinflater)
    {
        View view = layoutinflater.inflate(ResIdUtils.getResId(context, "bdp_paycenter_layout_dialog_extend", "layout"), null);
        amountView = (TextView)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_dialog_all_amount", "id"));
        priceView = (TextView)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_dialog_good_price", "id"));
        beanSaveView = (TextView)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_dialog_baidubean_save", "id"));
        ensureButton = (Button)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_ensure", "id"));
        cancelButton = (Button)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_cancel", "id"));
        exchangeTipLayout = (LinearLayout)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_layout_dialog_exchange_tips", "id"));
        exchangeTipView = (TextView)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_dialog_exchange_tips", "id"));
        // The tip row stays hidden unless an exchange tip has been stored.
        exchangeTipLayout.setVisibility(View.GONE);
        // The offsets mark where the inserted value sits inside each formatted text.
        if (amountText != null)
        {
            // The coloured span starts at cardName.length() + 3 and runs for cardType.length()
            // characters. For example, a 4-character name and "100" colour characters 7 to 10.
            // These offsets land on the value only when the resource template puts it there.
            PayViewHelper.setColorSpanRange(amountView, amountText, ResourceUtils.getColor(context, "bdp_color_ff3300"), cardName.length() + 3, 3 + (cardType.length() + cardName.length()));
        }
        if (priceText != null)
        {
            // The span covers characters 5 up to 5 + value length. For example, "12.00" colours
            // characters 5 to 10.
            PayViewHelper.setColorSpanRange(priceView, priceText, ResourceUtils.getColor(context, "bdp_color_ff3300"), 5, 5 + priceValue.length());
        }
        if (baiduBeanText != null)
        {
            PayViewHelper.setColorSpanRange(beanSaveView, baiduBeanText, ResourceUtils.getColor(context, "bdp_color_ff3300"), 5, 5 + baiduBeanValue.length());
        }
        // The saved-bean and failed-bean texts share beanSaveView. If both are stored, the
        // failed-bean text is applied last here and is the one shown.
        if (failBeanText != null)
        {
            // Here the value is taken to start at offset 13 in the formatted text.
            PayViewHelper.setColorSpanRange(beanSaveView, failBeanText, ResourceUtils.getColor(context, "bdp_color_ff3300"), 13, 13 + failBeanValue.length());
        }
        if (exchangeTip != null)
        {
            // Any non-null tip makes the row visible.
            exchangeTipLayout.setVisibility(View.VISIBLE);
            exchangeTipView.setText(exchangeTip);
        }
        if (ensureListener != null)
        {
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelListener != null)
        {
            cancelButton.setOnClickListener(cancelListener);
        }
        return view;
    }

    @Override
    protected final boolean isFixedWidth()
    {
        // False, so resizeWindow uses the width derived from the screen.
        return false;
    }

    /**
     * s is stored as cardType and is inserted after the card name. An unrecognised i leaves
     * cardName as it was (null on a fresh dialog), so amountText is then either not built or built
     * with the earlier name.
     */
    public final void setAmount(int i, String s)
    {
        cardType = s;
        switch (i)
        {
        case CardType.GAME:
            cardName = ResourceUtils.getString(context, "bdp_paycenter_game_card");
            break;
        case CardType.PHONE:
            cardName = ResourceUtils.getString(context, "bdp_paycenter_phone_card");
            break;
        default:
            break;
        }
        if (cardName != null)
        {
            amountText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_all_amount"), new Object[] {
                cardName, cardType
            });
            if (amountView != null)
            {
                PayViewHelper.setColorSpanRange(amountView, amountText, ResourceUtils.getColor(context, "bdp_color_ff3300"), cardName.length() + 3, 3 + (cardType.length() + cardName.length()));
            }
        }
    }

    /**
     * The text and value replace anything shown in beanSaveView, including a failed-bean text.
     * PayPresenter only calls this with non-empty values.
     */
    public final void setBeanSave(String s)
    {
        baiduBeanText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_baiduben_save"), new Object[] {
            s
        });
        baiduBeanValue = s;
        if (beanSaveView != null)
        {
            PayViewHelper.setColorSpanRange(beanSaveView, baiduBeanText, ResourceUtils.getColor(context, "bdp_color_ff3300"), 5, 5 + baiduBeanValue.length());
        }
    }

    public final void setCancelListener(android.view.View.OnClickListener onclicklistener)
    {
        cancelListener = onclicklistener;
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    public final void setEnsureListener(android.view.View.OnClickListener onclicklistener)
    {
        ensureListener = onclicklistener;
        if (ensureButton != null)
        {
            ensureButton.setOnClickListener(ensureListener);
        }
    }

    public final void setExchangeTip(String s)
    {
        exchangeTip = s;
        if (exchangeTipLayout != null)
        {
            exchangeTipLayout.setVisibility(View.VISIBLE);
            exchangeTipView.setText(exchangeTip);
        }
    }

    /**
     * Overwrites the shared beanSaveView text with the failed-payment wording, offset 13.
     */
    public final void setFailBean(String s)
    {
        failBeanText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_failpay_baidubean"), new Object[] {
            s
        });
        failBeanValue = s;
        if (beanSaveView != null)
        {
            PayViewHelper.setColorSpanRange(beanSaveView, failBeanText, ResourceUtils.getColor(context, "bdp_color_ff3300"), 13, 13 + failBeanValue.length());
        }
    }

    public final void setPrice(String s)
    {
        priceValue = s;
        priceText = String.format(ResourceUtils.getString(context, "bdp_paycenter_tip_pay_dialog_good_price"), new Object[] {
            s
        });
        if (priceView != null)
        {
            PayViewHelper.setColorSpanRange(priceView, priceText, ResourceUtils.getColor(context, "bdp_color_ff3300"), 5, 5 + priceValue.length());
        }
    }
}
