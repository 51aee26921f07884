/*
 * A Parcelable login credential made of a type, a uid and an auto-login sign. writeToParcel and
 * CREATOR must keep the same field order (int type, then uid, then sign) or unparcelled tokens get
 * mixed-up values. isSameAccount compares uid and type only, and toString prints all three fields.
 */
package com.baidu.platformsdk.account2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录凭证
 */
public class Token implements Parcelable {
    /**
     * 凭证类型
     */
    public int type;
    /**
     * 登录用户的uid
     */
    public String uid = "";
    /**
     * 用于自动登录的签名
     */
    public String sign;

    /**
     * 判断当前凭证是否是同一个凭证
     */
    public final boolean isSameAccount(Token t) {
        // The sign is ignored. A null argument or a null uid throws inside the try, is printed,
        // and gives false.
        try {
            return (this.uid.equals(t.uid) && this.type == t.type);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    public static final Creator<Token> CREATOR = new Creator<Token>() {

        @Override
        public Token createFromParcel(Parcel source) {
            Token p = new Token();
            p.type = source.readInt();
            p.uid = source.readString();
            p.sign = source.readString();
            return p;
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }

    };

    @Override
    public String toString() {
        // A null sign prints as empty text, while a null uid prints as "null".
        StringBuilder buffer = new StringBuilder();
        buffer.append("Token {");
        buffer.append("uid:").append(uid);
        buffer.append(", type:").append(type);
        buffer.append(", sign:").append((null == sign) ? "" : sign);
        buffer.append("}");
        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel.
        dest.writeInt(type);
        dest.writeString(uid);
        dest.writeString(sign);
    }
}
