/*
 * Receives push callbacks and turns data messages into notifications and unread-count updates.
 * onBind stores the binding's user id and channel id in UserSession statics and registers the
 * channel id as the push id for statistics. onMessage parses the JSON payload: type 0 posts a
 * notification that opens ConcertActivity with the message url and updates the unread count, and
 * type 1 only updates the unread count; unread counts are applied only while BDGameSDK.isLogined()
 * is true. The other callbacks are empty.
 */
package com.baidu.gamesdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.baidu.platform.MessageCenter;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public final class BDGameSDKPushReceiver extends PushMessageReceiver {
    /**
     * Id for the next notification, incremented per post so each message gets its own entry
     * instead of replacing the last; it restarts at 1 when the process restarts.
     */
    private static int notificationId = 1;

    @Override
    public void onBind(
            Context context,
            int errorCode,
            String appid,
            String userId,
            String channelId,
            String requestId) {
        // The values are stored whatever errorCode reports; this method does not check it.
        UserSession.sAppKey = userId;
        UserSession.sSignKey = channelId;
        StatService.setPushId(context, MtjConfig.PushPlatform.BAIDUYUN, channelId);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onSetTags(
            Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(
            Context context,
            int errorCode,
            List<String> sucessTags,
            List<String> failTags,
            String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {

        try {
            // A payload that does not parse to an object is ignored.
            JSONObject json = JsonUtils.parseObject(message);
            if (null != json){
                Number typeNumber = JsonUtils.getNumber(json,"type");
                // A missing type counts as 0, so such messages are shown as notifications.
                int type = null == typeNumber ? 0 : (typeNumber.intValue());
                String title = JsonUtils.getString(json,"title");
                String content = JsonUtils.getString(json,"description");
                String url = JsonUtils.getString(json,"url");
                Number unreadNumber = JsonUtils.getNumber(json,"unread");

                if(0 == type){
                    try {

                        Intent intent = new Intent();
                        intent.setClass(context, ConcertActivity.class);
                        // Setting the url as the intent type makes intents with different urls
                        // distinct, so each url gets its own PendingIntent despite the shared
                        // request code 0; a repeated url reuses one and FLAG_UPDATE_CURRENT
                        // refreshes its extras.
                        intent.setType(url);
                        intent.putExtra("intent_key_action", 3);
                        intent.putExtra("intent_key_url", url);

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"PUSH");
                        String CHANNEL_ONE_ID = "PUSH";
                        String CHANNEL_ONE_NAME = "PUSH";
                        // The "PUSH" channel is created on Android O and later for every message;
                        // creating an existing channel id again does not add a second channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.setShowBadge(true);
                            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            notificationManager.createNotificationChannel(notificationChannel);
                            notificationBuilder.setChannelId(CHANNEL_ONE_ID);
                        }

                        notificationBuilder
                                .setSmallIcon(context.getApplicationContext().getApplicationInfo().icon)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .build();

                        notificationManager.notify(notificationId++, notificationBuilder.build());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Needs both an unread number and a logged-in user; otherwise the count is
                    // left unchanged.
                    if(null != unreadNumber && BDGameSDK.isLogined()){
                        MessageCenter.updateUnreadCount(unreadNumber.intValue());
                    }
                }else if( 1 == type && BDGameSDK.isLogined()){
                    if (null != unreadNumber){
                        //消息通知类型
                        MessageCenter.updateUnreadCount(unreadNumber.intValue());
                    }
                }
            }
        } catch (Exception e){
            // Any failure, such as a bad payload or an exception from the update, is logged and
            // the message is dropped.
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationArrived(
            Context context, String title, String description, String customContentString) {

    }

    @Override
    public void onNotificationClicked(
            Context context, String title, String description, String customContentString) {

    }


}
