/*
 * Holds a parcelable copy of a user session's identity fields so it can pass between Android
 * components. fromAccountRecord fills it from a UserSession. writeToParcel and CREATOR must write
 * and read the four fields in the same order (user id, display name, login type, token), or the
 * values shift on the receiving side.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.account2.UserSession;

public final class AccountSnapshot implements Parcelable {
	private String userId;
	private String displayName;
	private String token;
	public int loginType;
	
	/**
	 * record and its credential must be non-null; loginType comes from the credential's type.
	 */
	public static AccountSnapshot fromAccountRecord(UserSession record) {
		AccountSnapshot snapshot = new AccountSnapshot();
		snapshot.userId = record.accountName;
		snapshot.displayName = record.shortName;
		snapshot.loginType = record.credential.type;
		snapshot.token = record.nickName;
		return snapshot;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	private AccountSnapshot() {}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(displayName);
		out.writeInt(loginType);
		out.writeString(token);
	}
	
	public static final Parcelable.Creator<AccountSnapshot> CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			AccountSnapshot snapshot = new AccountSnapshot();
			snapshot.userId = source.readString();
			snapshot.displayName = source.readString();
			snapshot.loginType = source.readInt();
			snapshot.token = source.readString();
			return snapshot;
		}

		@Override
		public Object[] newArray(int size) {
			return new AccountSnapshot[size];
		}
	};
}
