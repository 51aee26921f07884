/*
 * Holds the logged-in user's session and persists it as one string under the preference key
 * "nativeAutoLogin". On save, the fields are written to a Parcel in a fixed order, AES-encrypted
 * with the bytes of cipherKey, and Base64-encoded. Load reverses these steps. toBDPlatformUser
 * converts the session into the public user object, mapping credential types 0, 1 and 2 to user
 * types.
 */
package com.baidu.platformsdk.account2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.protocol.crypto.Base64Codec;
import com.baidu.platformsdk.protocol.crypto.CryptoHelper;
import com.baidu.platformsdk.utils.NameMasker;

public final class UserSession implements Parcelable
{

    // key used to encrypt the stored session
    static String cipherKey = CryptoHelper.AES_KEY;
    public static String sAppKey;
    public static String sSignKey;
    
    public String userType;
    public String accountName;
    public String shortName;
    public String accessToken;
    public String baiduOAuthAccessToken;
    public boolean isRemembered = false;
    public boolean hasPhoneNum = false;
    public boolean isGuest;
    public boolean isThirdPartyUser = false;
    public String nickName;
    public String baiduOAuthUid;
    public String baiduBduss;
    public String uedaCode;
    public Token credential;
    public long createTime;
    public int version;
    public long updateTime;
    
    /**
     * Returns null for a null or empty ciphertext. Any failure in Base64 decoding, decryption or
     * unmarshalling is printed and also yields null, so callers cannot tell absent data from
     * corrupt data.
     */
    private static <T> T decode(String ciphertext, Parcelable.Creator<T> creator) {
        T ret = null;
        if (!TextUtils.isEmpty(ciphertext)) {
            try {
                // The key bytes are the UTF-8 encoding of cipherKey, matching what encode uses.
                byte[] raw = cipherKey.getBytes("utf-8");
                byte[] data = Base64Codec.decode(ciphertext);
                byte[] cleardata = AesCipher.aesDecryptWithRawKey(raw, data);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(cleardata, 0, cleardata.length);
                // After unmarshall the read position sits at the end of the data, so it must be
                // reset to 0 or createFromParcel would read nothing useful.
                parcel.setDataPosition(0);
                ret = creator.createFromParcel(parcel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reverses decode. On any exception it returns null, and save then stores that null.
     */
    private static String encode(Parcelable object) {
        String ret = null;
        try {
            Parcel parcel = Parcel.obtain();
            object.writeToParcel(parcel, 0);
            byte[] cleardata = parcel.marshall();
            // The parcel is recycled only after marshall has returned its bytes.
            parcel.recycle();
            byte[] raw = cipherKey.getBytes("utf-8");
            byte[] data = AesCipher.aesEncryptWithRawKey(raw, cleardata);
            ret = Base64Codec.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public static final Parcelable.Creator<UserSession> CREATOR =
            new Parcelable.Creator<UserSession>()
    {

        @Override
        public UserSession createFromParcel(Parcel source)
        {
            // The read order must match writeToParcel field for field. Adding or moving a field
            // means changing both methods at the same position, and strings stored in the old
            // layout will then be misread.
            UserSession user = new UserSession();
            user.userType = source.readString();
            user.accountName = source.readString();
            user.shortName = source.readString();
            user.accessToken = source.readString();
            user.baiduOAuthAccessToken = source.readString();
            user.isRemembered = source.readInt() == 1;
            user.hasPhoneNum = source.readInt() == 1;
            user.isGuest = source.readInt() == 1;
            user.isThirdPartyUser = source.readInt() == 1;
            user.nickName = source.readString();
            // The credential is read with Token's class loader and is null if a null credential
            // was written.
            user.credential = source.readParcelable(Token.class.getClassLoader());
            user.baiduOAuthUid = source.readString();
            user.baiduBduss = source.readString();
            user.uedaCode = source.readString();
            user.createTime = source.readLong();
            user.version = source.readInt();
            user.updateTime = source.readLong();
            return user;
        }

        @Override
        public UserSession[] newArray(int size)
        {
            return new UserSession[size];
        }
    };

    public UserSession()
    {
    }

    /**
     * Returns null when nothing is stored under the key or the stored string fails to decode.
     */
    public static UserSession load(Context context)
    {
        String ciphertext = PreferenceStore.getInstance(context).getString("nativeAutoLogin");
        return UserSession.decode(ciphertext, UserSession.CREATOR);
    }

    /**
     * Overwrites any previous stored session; a failed encode stores null.
     */
    public void save(Context context)
    {
        String ciphertext = UserSession.encode(this);
        PreferenceStore.getInstance(context).putString("nativeAutoLogin", ciphertext);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(userType);
        dest.writeString(accountName);
        dest.writeString(shortName);
        dest.writeString(accessToken);
        dest.writeString(baiduOAuthAccessToken);
        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isRemembered ? 1 : 0);
        dest.writeInt(hasPhoneNum ? 1 : 0);
        dest.writeInt(isGuest ? 1 : 0);
        dest.writeInt(isThirdPartyUser ? 1 : 0);
        dest.writeString(nickName);
        dest.writeParcelable(credential, flags);
        dest.writeString(baiduOAuthUid);
        dest.writeString(baiduBduss);
        dest.writeString(uedaCode);
        dest.writeLong(createTime);
        dest.writeInt(version);
        dest.writeLong(updateTime);
    }

    public boolean isNotGuest()
    {
        return !isGuest;
    }

    /**
     * Requires credential to be set: its uid and type are read directly, so a null credential
     * throws NullPointerException.
     */
    public BDPlatformUser toBDPlatformUser()
    {
        BDPlatformUser user = new BDPlatformUser();
        user.setUid(credential.uid);
        BDPlatformUser.UserType type = BDPlatformUser.UserType.Unknown;
        // Each conditional replaces type only on a match: 0 gives Baidu, 1 gives Duoku, 2 gives
        // _91, and any other value stays Unknown.
        type = (credential.type == 0) ? BDPlatformUser.UserType.Baidu : type;
        type = (credential.type == 1) ? BDPlatformUser.UserType.Duoku : type;
        type = (credential.type == 2) ? BDPlatformUser.UserType._91 : type;
        user.setUserType(type);
        user.setBaiduOAuthAccessToken(baiduOAuthAccessToken);
        user.setGuest(isGuest);
        user.setDisplayName(getDisplayName());
        user.setThirdPartyUser(isThirdPartyUser);
        user.setBaiduOAuthUid(baiduOAuthUid);
        // The BDUSS and the account name are copied only for type 0 credentials.
        if (credential.type == 0) {
            user.setBaiduBDUSS(baiduBduss);
            user.setBaiduAccountName(accountName);
        }
        return user;
    }

    public String getDisplayName()
    {
        // Precedence is nickName, then shortName, then accountName, falling back to an empty
        // string when all three are empty. The chosen name is masked only when
        // NameMasker.needsMask says so.
        String displayName = "";
        if (!TextUtils.isEmpty(nickName)) {
            displayName = nickName;
        } else if (!TextUtils.isEmpty(shortName)) {
            displayName = shortName;
        } else if (!TextUtils.isEmpty(accountName)) {
            displayName = accountName;
        }
        return (NameMasker.needsMask(displayName)) ? NameMasker.mask(displayName) : displayName;
    }


}
