/*
 * Holds one account's binding details so they can be passed between Android components, filled
 * either from a UserSession through from or from a Parcel through CREATOR. writeToParcel and
 * createFromParcel must keep the same field order: type, accountName, accountPhone, hasPassword,
 * bound, accountEmail, with each boolean written as the int 1 or 0.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.account2.UserSession;

/**
 * 获取绑定信息.
 * 
 *
 */
public final class BindInfo implements Parcelable {
    private int type;
    private String accountName;
    private String accountPhone;
    private boolean hasPassword;
    public boolean bound;
    private String accountEmail;
    
    /**
     * Private, so instances come only from from or from CREATOR.
     */
    private BindInfo() {}
    
    /**
     * Copies session fields one to one: accountPhone takes shortName and accountEmail takes
     * nickName. us and us.credential must not be null.
     */
    public static BindInfo from(UserSession us) {
        BindInfo info = new BindInfo();
        info.accountName = us.accountName;
        info.hasPassword = us.isRemembered;
        info.accountPhone = us.shortName;
        info.bound = us.hasPhoneNum;
        info.type = us.credential.type;
        info.accountEmail = us.nickName;
        return info;
    }

    /** 是否为主账号. */
    public boolean isPrimary() {
        // A type of 0 marks the primary account; any other value is not primary.
        return type == 0;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(accountName);
        out.writeString(accountPhone);
        out.writeInt(hasPassword ? 1 : 0);
        out.writeInt(bound ? 1 : 0);
        out.writeString(accountEmail);
    }
    
    public static final Creator<BindInfo> CREATOR = new Creator<BindInfo>() {
        @Override
        public BindInfo createFromParcel(Parcel in) {
            BindInfo info = new BindInfo();
            info.type = in.readInt();
            info.accountName = in.readString();
            info.accountPhone = in.readString();
            // Any int other than 1 reads as false, matching the 1/0 encoding in writeToParcel.
            info.hasPassword = in.readInt() == 1;
            info.bound = in.readInt() == 1;
            info.accountEmail = in.readString();
            return info;
        }

        @Override
        public BindInfo[] newArray(int size) {
            return new BindInfo[size];
        }
    };
}
