package com.baidu.platformsdk.pay.notice;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.activity.ActivityLoader;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.flow.BalanceListener;

import java.util.List;

/**
 * Holds the loader used to fetch payment activities.
 */
public final class PayPrefs {
    public ActivityLoader config = new ActivityLoader();

    /**
     * Reads the activity config and applies it to channels (PayPrefs$1), then answers callback.
     */
    public final void load(BalanceListener listener, List<PayChannel> channels, ICallback<Object> callback) {
        config.fetchActivitiesWithCallback(listener.getContext(), new PayPrefs$1(this, listener, channels, callback));
    }
}
