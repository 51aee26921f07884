/*
 * Static mutable settings with no logic of their own. Until assigned, the modes read 0, debugMode
 * reads false and hotGameUrl reads null.
 */
package com.baidu.platform.util;

/**
 * Float-window settings of the platform, set when the platform starts. displayMode 1 lets the
 * button snap to the edge; debugMode picks downOnOff 1 for showFloatView; screenMode 1 picks the
 * landscape H5 layout; hotGameUrl is the exit dialog's hot-game page.
 */
public final class FloatViewConfig {
    public static int displayMode;
    public static boolean debugMode;
    public static int screenMode;
    public static String hotGameUrl;

    private FloatViewConfig() {
    }
}
