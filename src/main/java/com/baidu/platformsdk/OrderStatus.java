/*
 * Public fields with no logic: one order's state, tied to the game's order by
 * cooperatorOrderSerial, the serial the game gave in PayOrderInfo.
 */
package com.baidu.platformsdk;

/**
 * The answer to the game's order-status query (BDGameSDK.queryPayOrderStatus), as the server
 * reports it for one order.
 */
public class OrderStatus {
    public String cooperatorOrderSerial;
    public String orderSerial;
    /** Amount in cents. */
    public long orderMoneyCent;
    /** 0 pending, 1 paid, 2 failed. */
    public int status;
    public String statusMsg;
}
