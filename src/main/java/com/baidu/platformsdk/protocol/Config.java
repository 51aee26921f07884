/*
 * A process-wide game config: one instance, reached through the nested holder, whose public fields
 * are written in place as server answers are parsed and read elsewhere in the SDK.
 */
package com.baidu.platformsdk.protocol;

/**
 * The game's platform config, one instance in GameConfigHolder.instance. GuestLoginRequest2
 * fills it from the server's "sdk_guest_config".
 */
public final class Config {

    public static final class GameConfigHolder {
        /**
         * Created when GameConfigHolder is first initialized, under the JVM's class-init lock, so
         * every caller gets the same object.
         */
        public static final Config instance = new Config();
    }

    public boolean grayMode;
    public String showLoginDefault;
    /** "0" hides guest login. */
    public String supportGuest;
    public String loginList;
    public String registDefault;
    public String upgradeDefault;
    /** "0": guests must log in before paying. */
    public String allowGuestPay;
    public String dontNeedNotifyCp;
    public boolean reportDeviceState;
    public boolean autoLoginEnabled;
    public boolean realNameAuthOpen;
    public boolean realNameAuthEnforce;

    /**
     * Private, so the holder's instance is the only one.
     */
    private Config() {
    }
}
