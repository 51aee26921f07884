/*
 * Holds one page of orders plus the total page count and carries both across Android parcels.
 * writeToParcel and CREATOR must keep the same field order: the list first, then the count.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class OrderPage implements Parcelable {


    public List<OrderItem> orderList;

    private int totalPage;

    /**
     * No-argument constructor used by CREATOR, which fills the fields directly.
     */
    public OrderPage() {
        // Parcelable
    }

    /**
     * @param orderList 订单列表
     * @param totalPage 总页数
     */
    public OrderPage(List<OrderItem> orderList, int totalPage) {
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each item through Parcel's generic value writing, and readArrayList
        // rebuilds the items with OrderItem's class loader.
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }

    public static final Parcelable.Creator<OrderPage> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            final OrderPage result = new OrderPage();
            // A null list written above reads back as null, not as an empty list.
            result.orderList = source.readArrayList(OrderItem.class.getClassLoader());
            result.totalPage = source.readInt();
            return result;
        }

        @Override
        public Object[] newArray(int size) {
            return new OrderPage[size];
        }
    };

    @Override
    public String toString() {
        return "BaiduBeanOrderPage {"
                + "orderList:" + orderList
                + ", totalPage:" + totalPage
                + "}";
    }
}
