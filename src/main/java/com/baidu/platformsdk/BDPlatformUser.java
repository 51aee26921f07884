/*
 * Plain data holder with a getter and setter per field and no checks. A new object has null
 * strings, a null userType and both flags false. AccountManager gets one from
 * UserSession.toBDPlatformUser.
 */
package com.baidu.platformsdk;

/**
 * The logged-in user as the game sees it.
 */
public class BDPlatformUser {

    public enum UserType {
        Unknown, Baidu, Duoku, _91
    }

    private String uid;
    private UserType userType;
    /**
     * ChannelUtils.login reads this flag: a logged-in guest is sent to the upgrade screen for
     * every login type except 1.
     */
    private boolean guest;
    private boolean thirdPartyUser;
    private String displayName;
    /**
     * These four fields are only stored and returned; nothing in this class reads or checks them.
     */
    private String baiduOAuthUid;
    private String baiduOAuthAccessToken;
    private String baiduBDUSS;
    private String baiduAccountName;

    /**
     * ChannelUtils.getUid does not use this value; it reads the session credential's uid instead.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isThirdPartyUser() {
        return thirdPartyUser;
    }

    public void setThirdPartyUser(boolean thirdPartyUser) {
        this.thirdPartyUser = thirdPartyUser;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBaiduOAuthUid() {
        return baiduOAuthUid;
    }

    public void setBaiduOAuthUid(String baiduOAuthUid) {
        this.baiduOAuthUid = baiduOAuthUid;
    }

    public String getBaiduOAuthAccessToken() {
        return baiduOAuthAccessToken;
    }

    public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
        this.baiduOAuthAccessToken = baiduOAuthAccessToken;
    }

    public String getBaiduBDUSS() {
        return baiduBDUSS;
    }

    public void setBaiduBDUSS(String baiduBDUSS) {
        this.baiduBDUSS = baiduBDUSS;
    }

    public String getBaiduAccountName() {
        return baiduAccountName;
    }

    public void setBaiduAccountName(String baiduAccountName) {
        this.baiduAccountName = baiduAccountName;
    }
}
