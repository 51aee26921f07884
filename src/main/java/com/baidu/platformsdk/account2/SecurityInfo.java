/*
 * Holds a security info string with an integer type, and can be passed through an Android Parcel.
 * writeToParcel writes the int and then the string, and CREATOR reads them back in the same order.
 */
package com.baidu.platformsdk.account2;

import android.os.Parcel;
import android.os.Parcelable;

public final class SecurityInfo implements Parcelable
{
    /**
     * The field is package-private; SecurityInfoRequest sets it to 2 when wrapping a fetched
     * value.
     */
    int type;
    public String info;

    
    public static final Parcelable.Creator<SecurityInfo> CREATOR =
            new Parcelable.Creator<SecurityInfo>()
    {

        @Override
        public SecurityInfo createFromParcel(Parcel source)
        {
            SecurityInfo securityQuestion = new SecurityInfo();
            // The read order must match writeToParcel (int first, then string), or the fields come
            // back garbled.
            securityQuestion.type = source.readInt();
            securityQuestion.info = source.readString();
            return securityQuestion;
        }

        @Override
        public SecurityInfo[] newArray(int size)
        {
            return new SecurityInfo[size];
        }
    };

    public SecurityInfo()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeString(info);
    }

}
