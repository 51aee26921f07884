/*
 * Maps a numeric function code to an action. Code 10001 is the only one acted on, and any other
 * code does nothing.
 */
package com.baidu.platform.helper;

import com.baidu.platform.PlatformCore;
import com.baidu.platform.container.ViewType;

/**
 * Runs the function codes ContainerLauncher.attach is given: 10001 shows the page in
 * "bdp_operate_url" in the float H5 panel.
 */
public final class ActivityCallbackHelper {

    public static void handleFunction(int functionCode) {
        if (functionCode == 10001) {
            PlatformCore.getInstance().containerLauncher.showView(ViewType.VT_FloatView);
        }
    }
}
