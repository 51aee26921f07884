package com.baidu.platformsdk.pay.common;

/**
 * 订单数据类
 */
public final class OrderInfo {

    /** 产品名称 */
    public String productName;
    /** 数量 */
    public int count;
    /** 总价（分） */
    public long totalPriceCent;
    /** 支付渠道支付金额（分） */
    public long channelPayCent = 0;
    /**订单号*/
    public String orderNo;
    /**是否展示确认对话框*/
    public boolean needConfirm;
    /**支付渠道名字*/
    public String payChannelName;
    /**支付链接*/
    public String payUrl;
    /** The game's rate (PayOrderInfo.getRatio) and player uid, sent as CpRate and CpUid. */
    public int cpRate;
    public String cpUid;

}
