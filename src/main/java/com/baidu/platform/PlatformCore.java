/*
 * One eagerly created instance whose public fields MessageCenter writes and other classes read.
 * Readiness simply means a non-null config.
 */
package com.baidu.platform;

import android.app.Activity;
import android.content.Context;

import com.baidu.platform.container.ContainerLauncher;

/**
 * The H5 platform's process-wide state: the application context (MessageCenter.init), the game's
 * settings and activity (MessageCenter.initPlatform / showFloatView), and the launcher of the
 * container the platform's views are shown in.
 */
public final class PlatformCore {
    private static final PlatformCore instance = new PlatformCore();

    public Context appContext;
    public Activity gameActivity;
    /** The game's settings; set once initPlatform accepted them. */
    public SdkConfig config;
    public final ContainerLauncher containerLauncher = new ContainerLauncher();

    private PlatformCore() {
    }

    public static PlatformCore getInstance() {
        return instance;
    }

    public boolean isReady() {
        return config != null;
    }

    /** The game's declared orientation is landscape. */
    public boolean isLandscape() {
        // No config reads as not landscape. A config whose orientation was never set holds 0,
        // which equals LANDSCAPE.
        return config != null && config.orientation == SdkConfig.LANDSCAPE;
    }
}
