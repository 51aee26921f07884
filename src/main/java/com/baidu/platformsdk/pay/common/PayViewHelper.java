/*
 * UI helpers for the pay screens. The span methods wrap the given text in a SpannableString,
 * attach styling over an index range and set the result on the TextView. The toast methods show
 * short toasts, one of them from a string resource looked up by name.
 */
package com.baidu.platformsdk.pay.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;

/**
 * 支付View操作类
 */
public final class PayViewHelper {


    /**
     * 给一条具体的文本的局部字母设定颜色
     *
     * @param tv
     *            : 显示内容的TextView
     * @param text
     *            :要改变的完整字符串
     * @param color
     *            :要改变的颜色
     * @param length
     *            : 从第二个文字起，改变颜色的结束位置
     */
    public static void setColorSpan(TextView tv, String text, int color,
                                    int length) {
        // Colors from index 1 up to but excluding length, so length 4 on "a123" colors "123".
        // Indices outside the text make setSpan throw IndexOutOfBoundsException.
        SpannableString spanStr = new SpannableString(text);

        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range takes the color and
        // text inserted at its end does not.
        spanStr.setSpan(span, 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(spanStr);

    }

    /**
     * 给一条具体的文本的局部字母设定颜色
     *
     * @param tv
     *            : 显示内容的TextView
     * @param text
     *            :要改变的完整字符串
     * @param color
     *            :要改变的颜色
     * @param first
     *            : 从第几个文字开始改变颜色
     * @param second
     *            : 改变颜色的结束位置
     */
    public static void setColorSpanRange(TextView tv, String text, int color,
                                         int first, int second) {
        SpannableString spanStr = new SpannableString(text);

        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // Colors from first up to but excluding second. EXCLUSIVE_INCLUSIVE lets text inserted at
        // the end of the range take the color.
        spanStr.setSpan(span, first, second, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv.setText(spanStr);

    }

    /**
     * 打印商品支付的总价、支付渠道支付的总价
     */
    public static void logPayAmounts(Class<?> clazz, OrderInfo info) {
        clazz.getSimpleName();
        LogUtils.log();

        clazz.getSimpleName();
        new StringBuilder("ChannelPayCent :").append(info.channelPayCent);
        LogUtils.log();

        clazz.getSimpleName();
        new StringBuilder("TotalPriceCent :").append(info.totalPriceCent);
        LogUtils.log();
    }

    public static void setBoldHighlight(TextView tv, String text, int firstIndex, int endIndex) {
        SpannableString spanStr = new SpannableString(text);
        // Bold, an opaque ARGB color and 1.2 times size all cover the same range. Only the size
        // span does not extend to text inserted at the range end.
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(0xfff50069), firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new RelativeSizeSpan(1.2f), firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanStr);
    }

    public static void showToast(final Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showResourceToast(final Context context, String resName) {
        // The resource id is resolved at run time from its name with type "string".
        Toast.makeText(context, ResIdUtils.getResId(context, resName, "string"), Toast.LENGTH_SHORT).show();
    }

}
