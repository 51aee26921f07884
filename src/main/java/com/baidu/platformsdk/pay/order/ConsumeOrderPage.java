/*
 * Wraps one page of ConsumeOrder entries with the server's total page count, and is parcelable so
 * a page can move between Android components. writeToParcel writes the list and then the int, and
 * createFromParcel must read them back in that same order.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ConsumeOrderPage implements Parcelable {
    public List<ConsumeOrder> orderList;

    private int totalPage;

    public ConsumeOrderPage() {
    }

    public ConsumeOrderPage(List<ConsumeOrder> orderList, int totalPage) {
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    public static final Creator<ConsumeOrderPage> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            ConsumeOrderPage page = new ConsumeOrderPage();

            // ConsumeOrder's class loader is passed so the list elements can be rebuilt through
            // ConsumeOrder.CREATOR.
            page.orderList = source.readArrayList(ConsumeOrder.class.getClassLoader());
            page.totalPage = source.readInt();

            return page;
        }

        @Override
        public Object[] newArray(int size) {
            return new ConsumeOrderPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConsumeOrderPage {orderList:" + orderList + ", totalPage:" + totalPage + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }
}
