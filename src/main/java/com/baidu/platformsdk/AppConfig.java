/*
 * Plain holder for the game's app id, key, path, environment and orientation. ChannelUtils.initSdk
 * reads env to pick the domain, and BaseActivity applies the orientation.
 */
package com.baidu.platformsdk;

/**
 * The game's settings as the platform layer takes them (filled by SdkFacade.init).
 */
public class AppConfig {

    public enum Env {
        DEBUG, RELEASE
    }

    public int appId;
    public String appKey;
    public String path;
    public Env env;
    /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
    private int orientation;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
