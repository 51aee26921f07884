/*
 * Each start handles one tick intent. It schedules the next tick first, then sends the report and
 * stops itself by startId once the answer comes. The service is therefore busy only while a report
 * is out.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.HeartbeatManager;
import com.baidu.platformsdk.protocol.OnlineTimeRequest;

/**
 * The online-time heartbeat: each alarm tick HeartbeatManager sets reports the logged-in user's
 * online time (OnlineTimeRequest, whose answer may start the anti-addiction notice) and sets the
 * next tick. Nobody logged in: nothing is sent and no tick follows.
 */
public class BDPlatformService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        // A wrong action, a restart with a null intent, or no login all stop this start without
        // scheduling another tick, which ends the chain.
        if (intent == null || !"com.baidu.platformsdk.BDPlatformService.tick".equals(intent.getAction()) || user == null) {
            // stopSelf(startId) stops the service only if no later start has arrived, so an
            // overlapping tick keeps running.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Scheduled before the request is sent, so the next tick is set whatever the request's
        // outcome.
        HeartbeatManager.scheduleHeartbeat(this);
        ExecutorPool.createInstance().send(OnlineTimeRequest.create(this, user.accessToken), new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
