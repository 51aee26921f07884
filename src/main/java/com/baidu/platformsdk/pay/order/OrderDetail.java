/*
 * Plain holder for one order's fields, where status starts at -1 until it is assigned.
 */
package com.baidu.platformsdk.pay.order;

public final class OrderDetail {
    public String url;
    public String name;
    public String remark;
    public long timestamp;
    public String serial;
    public int status = -1;
}
