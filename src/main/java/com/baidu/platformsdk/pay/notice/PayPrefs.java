/*
 * Applies server-side payment activities to the payment page by setting the isOpenPriorChannel
 * flag in the bdp_pref preferences and raising the priority of listed channels. load hands the
 * request to ActivityLoader, and ActivitiesCallback does all the work when the answer arrives,
 * then reports to the caller's callback. The flag is reset to false on every answer and set to
 * true only when a type "1" item arrives. Type "2" items that are currently in their time window
 * set priority 99 on each PayChannel whose code they list, changing the caller's channel objects
 * in place.
 */
package com.baidu.platformsdk.pay.notice;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.activity.ActivityLoader;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.pay.activity.ActivityItem;
import com.baidu.platformsdk.pay.activity.ActivityResult;
import com.baidu.platformsdk.pay.activity.ChannelIdList;
import com.baidu.platformsdk.protocol.ServerTime;
import com.baidu.platformsdk.utils.DateUtils;

import java.util.List;
import java.util.Date;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.text.TextUtils;
import org.json.JSONObject;

public final class PayPrefs {
    public ActivityLoader config = new ActivityLoader();

    /**
     * Reads the activity config and applies it to channels (ActivitiesCallback), then answers callback.
     */
    public final void load(BalanceListener listener, List<PayChannel> channels, ICallback<Object> callback) {
        config.fetchActivitiesWithCallback(listener.getContext(), new ActivitiesCallback(this, listener, channels, callback));
    }

    /**
     * Carries what one load call needs until the asynchronous answer arrives, including the
     * caller's channel list by reference, which it edits.
     */
    public static final class ActivitiesCallback implements ICallback {
        final PayPrefs payPrefs;
        final BalanceListener balanceListener;

        final List channels;
        final ICallback callback;

        public ActivitiesCallback(PayPrefs payPrefs, BalanceListener balanceListener, List list, ICallback callback) {
            this.payPrefs = payPrefs;
            this.balanceListener = balanceListener;
            this.channels = list;
            this.callback = callback;
        }

        @Override
        public final void onCallback(int resultCode, String resultDesc, Object extraData) {
            ActivityResult activityResult = (ActivityResult) extraData;
            {
                // Reset first, before the result is checked, so a failed or empty answer leaves
                // the flag false.
                SharedPreferences sp = this.balanceListener.getContext().getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                editor.putBoolean("isOpenPriorChannel", false);
                editor.commit();
            }
            // Success needs resultCode 0 and a non-null item list. It is reported to the callback
            // as 0 even when no item matched; anything else is reported as Integer.MIN_VALUE.
            if (resultCode == 0 && activityResult != null && activityResult.items != null) {
                for (ActivityItem activityItem : activityResult.items) {
                    // type must be non-null here, and types other than "1" and "2" are skipped.
                    if (activityItem.type.equals("1")) {
                        {
                            SharedPreferences sp = this.balanceListener.getContext().getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();
                            editor.putBoolean("isOpenPriorChannel", true);
                            editor.commit();
                        }
                    } else if (activityItem.type.equals("2")) {
                        List list = this.channels;
                        if (activityItem != null) {
                            boolean isValid;
                            // Items without a time limit always apply; limited ones apply only
                            // when the current time is strictly between beginTime and endTime.
                            if (activityItem.timeLimited) {
                                if (TextUtils.isEmpty(activityItem.beginTime)) {
                                    // A missing bound is filled from ServerTime shifted by the
                                    // constant and written back into the item in the same format
                                    // the parse below expects. The window itself is then checked
                                    // against the device clock from new Date().
                                    activityItem.beginTime = DateUtils.format(DateUtils.toDate(ServerTime.getServerTime() - 1112096768), "yyyy-MM-dd HH:mm:ss");
                                }

                                if (TextUtils.isEmpty(activityItem.endTime)) {
                                    activityItem.endTime = DateUtils.format(DateUtils.toDate(ServerTime.getServerTime() + 1112096768), "yyyy-MM-dd HH:mm:ss");
                                }
                                Date startTime = DateUtils.parse(activityItem.beginTime, "yyyy-MM-dd HH:mm:ss");
                                Date endTime = DateUtils.parse(activityItem.endTime, "yyyy-MM-dd HH:mm:ss");
                                Date now = new Date();
                                if (now.after(startTime) && now.before(endTime)) {
                                    isValid = true;
                                } else {
                                    isValid = false;
                                }
                            } else {
                                isValid = true;

                            }
                            if (isValid) {
                                String channelIdsJson = activityItem.info;
                                // info holds the JSON that ChannelIdList turns into channel ids,
                                // and a null info skips the item.
                                if (channelIdsJson != null && !JSONObject.NULL.equals(channelIdsJson)) {
                                    ChannelIdList channelIdList = new ChannelIdList(channelIdsJson);
                                    if (channelIdList.channelIds != null && !channelIdList.channelIds.isEmpty()) {
                                        // channels listed by the activity are moved to the top
                                        for (String channelId : channelIdList.channelIds) {
                                            for (PayChannel payChannel : (List<PayChannel>) list) {
                                                if (channelId.equals(payChannel.code)) {
                                                    payChannel.priority = 99;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }


                    }
                }
                if (this.callback != null) {
                    CallbackWrapper.wrap(this.callback).onCallback(0, null, null);
                }
            } else if (this.callback != null) {
                CallbackWrapper.wrap(this.callback).onCallback(Integer.MIN_VALUE, null, null);
            }
        }
    }
}
