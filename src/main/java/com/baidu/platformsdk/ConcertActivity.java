/*
 * Finishes right away in every case; only when the intent carries action 3 and a non-empty url is
 * that url first opened in FullWebViewActivity. A missing action extra reads as 0.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platform.ui.FullWebViewActivity;

/**
 * Started from a push notification: action 3 opens the message's page, then this screen closes.
 */
public class ConcertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("intent_key_url");
        if (getIntent().getIntExtra("intent_key_action", 0) == 3 && !TextUtils.isEmpty(url)) {
            FullWebViewActivity.show(this, url);
        }
        finish();
    }
}
