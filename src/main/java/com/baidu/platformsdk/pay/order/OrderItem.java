/*
 * Parcelable order row, so a list of orders can pass through an Intent or Bundle. writeToParcel
 * and CREATOR must keep the same field order; adding a field means changing both.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Baidu bean order of the order list (act 302): the order type (1/8 recharge, 2/4 consume),
 * its serial, bean amount, time, channel, money paid and the item bought.
 */
public final class OrderItem implements Parcelable {
    public int paymentState;
    public String orderNumber;
    public String goodsNumber;
    public String orderTime;
    public String commodityName;
    public String originPrice;
    public String receiptNumber;

    /**
     * The parameter order is the order in which the parcel is read, and each parameter lands in
     * the field at the same position.
     */
    public OrderItem(int orderType, String orderSerial, String amount, String startDateTime, String channel,
            String orderMoney, String itemName) {
        this.paymentState = orderType;
        this.orderNumber = orderSerial;
        this.goodsNumber = amount;
        this.orderTime = startDateTime;
        this.commodityName = channel;
        this.originPrice = orderMoney;
        this.receiptNumber = itemName;
    }

    /**
     * Rebuilds an item by reading one int and six strings straight into the constructor.
     */
    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel source) {
            // Same order as writeToParcel.
            return new OrderItem(source.readInt(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the int first, then the strings in constructor order; createFromParcel reads them
        // back in exactly this sequence.
        dest.writeInt(paymentState);
        dest.writeString(orderNumber);
        dest.writeString(goodsNumber);
        dest.writeString(orderTime);
        dest.writeString(commodityName);
        dest.writeString(originPrice);
        dest.writeString(receiptNumber);
    }
}
