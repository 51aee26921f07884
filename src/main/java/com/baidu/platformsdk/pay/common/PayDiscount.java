package com.baidu.platformsdk.pay.common;

import com.baidu.platformsdk.pay.order.PayInfo;
import com.baidu.platformsdk.pay.order.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付优惠类
 */
public final class PayDiscount {

    /**金额（分）*/
    public long amountCent = 0;
    /**项目列表*/
    public List<Voucher> itemList = new ArrayList<Voucher>(1);
    /**优惠券列表*/
    public List<PayInfo> couponList = new ArrayList<PayInfo>(1);
    /**优惠选中状态*/
    public boolean selected;
    /**优惠有效状态*/
    public boolean enabled;
    /**优惠抵扣比*/
    public float rate;
    /**优惠抵扣比的除数*/
    public int divisor;
    /**优惠类型*/
    public int level;

}
