/*
 * Every SDK screen that extends this applies the game's orientation right after super.onCreate.
 * Before initSdk the value is unspecified, so the system chooses.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the SDK's own screens: each takes the orientation the game set.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ChannelUtils.getOrientation());
    }
}
