/*
 * Parcelable holder of three name strings taken from a UserSession. getDisplayText picks one of
 * them to show and masks it when NameMasker requires it.
 */
package com.baidu.platformsdk.pay.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.utils.NameMasker;

/**
 * Pay login message tip class
 */

public final class PayTip implements Parcelable {

    String message;

    String subtitle;

    String title;

    private PayTip() {
    }

    /**
     * message, subtitle and title take the account name, short name and nick name respectively.
     */
    public static PayTip fromResponse(UserSession response) {
        final PayTip payTip = new PayTip();
        payTip.message = response.accountName;
        payTip.subtitle = response.shortName;
        payTip.title = response.nickName;
        return payTip;
    }

    /**
     * Takes the first non-empty value in the order title, subtitle, message. If all three are
     * empty, "" is returned after still going through the mask check.
     */
    public final String getDisplayText() {
        String payTip = "";
        if (!TextUtils.isEmpty(title)) {
            payTip = this.title;
        } else if (!TextUtils.isEmpty(subtitle)) {
            payTip = this.subtitle;
        } else if (!TextUtils.isEmpty(message)) {
            payTip = this.message;
        }

        if (NameMasker.needsMask(payTip)) {
            payTip = NameMasker.mask(payTip);
        }

        return payTip;
    }

    public static final Parcelable.Creator<PayTip> CREATOR = new Parcelable.Creator<PayTip>() {
        @Override
        public final PayTip createFromParcel(Parcel source) {
            // The read order must match writeToParcel: message, then subtitle, then title.
            final PayTip tip = new PayTip();
            tip.message = source.readString();
            tip.subtitle = source.readString();
            tip.title = source.readString();
            return tip;
        }

        @Override
        public final PayTip[] newArray(int size) {
            return new PayTip[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(subtitle);
        dest.writeString(title);
    }

}
