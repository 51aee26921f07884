package com.baidu.platformsdk;

import android.app.Activity;

/**
 * Base of the SDK's own dialog-style screens.
 */
public class BaseActivity extends Activity {
}
