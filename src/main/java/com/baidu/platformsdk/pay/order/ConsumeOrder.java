/*
 * Holds one consumption order record as nine string fields and can pass between Android components
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field order,
 * appName through payName, because Parcel strings are read back by position; reordering one side
 * shifts every value into the wrong field. ConsumeOrderListRequest builds instances through the
 * full constructor, and ConsumeOrderPage carries them in its list.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumeOrder implements Parcelable {
    public String appName;
    private String orderType;
    public String cashOrderSerial;
    public String itemName;
    public String amount;
    public String startDateTime;
    public String orderStatus;
    private String stateMsg;
    public String payName;

    /**
     * CREATOR uses this constructor and then assigns every field from the parcel, including the
     * private ones.
     */
    public ConsumeOrder() {
    }

    public ConsumeOrder(String appName, String orderType, String cashOrderSerial, String itemName, String amount, String startDateTime, String orderStatus, String stateMsg, String payName) {
        this.appName = appName;
        this.orderType = orderType;
        this.cashOrderSerial = cashOrderSerial;
        this.itemName = itemName;
        this.amount = amount;
        this.startDateTime = startDateTime;
        this.orderStatus = orderStatus;
        this.stateMsg = stateMsg;
        this.payName = payName;
    }

    /**
     * This is a raw Creator that returns Object; newArray still builds a typed ConsumeOrder[].
     */
    public static final Creator<ConsumeOrder> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            ConsumeOrder order = new ConsumeOrder();

            order.appName = source.readString();
            order.orderType = source.readString();
            order.cashOrderSerial = source.readString();
            order.itemName = source.readString();
            order.amount = source.readString();
            order.startDateTime = source.readString();
            order.orderStatus = source.readString();
            order.stateMsg = source.readString();
            order.payName = source.readString();

            return order;
        }

        @Override
        public Object[] newArray(int size) {
            return new ConsumeOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConsumeOrder {appName:" + appName + ", orderType:" + orderType + ", cashOrderSerial:" + cashOrderSerial + ", itemName:" + itemName + ", amount:" + amount + ", startDateTime:" + startDateTime
            + ", orderStatus:" + orderStatus + ", stateMsg:" + stateMsg + ", payName:" + payName + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are allowed, because Parcel.writeString records null and readString restores
        // it.
        dest.writeString(appName);
        dest.writeString(orderType);
        dest.writeString(cashOrderSerial);
        dest.writeString(itemName);
        dest.writeString(amount);
        dest.writeString(startDateTime);
        dest.writeString(orderStatus);
        dest.writeString(stateMsg);
        dest.writeString(payName);
    }
}
