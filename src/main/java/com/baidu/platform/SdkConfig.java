/*
 * Public mutable fields with Java defaults; nothing here validates them.
 */
package com.baidu.platform;

/**
 * The game's settings as the platform layer takes them (built by PlatformLauncher).
 */
public class SdkConfig {

    public enum Mode {
        ONLINE, SINGLE
    }

    /** Values of orientation, as ActivityInfo.SCREEN_ORIENTATION_*. */
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;

    public Mode mode;
    public String appId;
    public String appKey;
    public boolean enableAds;
    /**
     * Defaults to 0, the LANDSCAPE value, when never set.
     */
    public int orientation;
}
