/*
 * Carries the game's order between screens as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the seven fields in exactly the same order and with the
 * same types, because a Parcel keeps no field names. The private fields are reached through plain
 * getters and setters; isPurchaseBaiduGoods alone is public and has no accessor.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order: its own serial, the product, the price in cents, the rate, the game's extra
 * data and the player's uid. It travels in intents ("order", "PayOrderInfo").
 */
public class PayOrderInfo implements Parcelable {

    private String cooperatorOrderSerial;
    private String productName;
    private long totalPriceCent;
    private int ratio;
    private String extInfo;
    private String cpUid;
    /** "true" when the order buys a platform product. */
    public String isPurchaseBaiduGoods;

    /**
     * Rebuilds an order by reading the fields in the order writeToParcel wrote them. Adding a
     * field means adding it at the same position in both places, or every later field is read
     * shifted.
     */
    public static final Parcelable.Creator<PayOrderInfo> CREATOR = new Parcelable.Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel source) {
            PayOrderInfo order = new PayOrderInfo();
            order.cooperatorOrderSerial = source.readString();
            order.productName = source.readString();
            // totalPriceCent is a long and ratio an int; readLong and readInt must match writeLong
            // and writeInt at the same positions.
            order.totalPriceCent = source.readLong();
            order.ratio = source.readInt();
            order.extInfo = source.readString();
            order.cpUid = source.readString();
            order.isPurchaseBaiduGoods = source.readString();
            return order;
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeLong(totalPriceCent);
        dest.writeInt(ratio);
        dest.writeString(extInfo);
        dest.writeString(cpUid);
        dest.writeString(isPurchaseBaiduGoods);
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }
}
