/*
 * Reads an activity list from a JSON configuration file and reports the parsed items through a
 * callback; the other entry point submits a task whose run does nothing. Both public methods hand
 * a Runnable to the inherited execute, so the work runs wherever that helper runs it. FetchTask
 * loads the file through the inherited loadJson and keeps each array entry that has a non-empty
 * ActivityId. It turns IsExpire, BeginTime, EndTime and ActivityInfo into an ActivityItem. The
 * callback receives result code 0 on every path, so only the payload tells success from a missing
 * file.
 */
package com.baidu.platformsdk.pay.activity;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.JsonFileHelper;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表文件配置类
 */
public final class ActivityLoader extends JsonFileHelper {
    /**
     * 提交一个空任务
     *
     * @param context 上下文（Activity）
     */
    public final void fetchActivities(Context context) {
        execute(new NoopTask(context));
    }

    /**
     * 不做任何处理的任务
     */
    final class NoopTask implements Runnable {

        private Context context;

        NoopTask(Context context) {
            this.context = context;
        }

        @Override
        public final void run() {
            // do nothing
        }

    }

    /**
     * 获取活动内容
     *
     * @param context  上下文（Activity）
     * @param callback 获取活动内容结果的回调
     */
    public final void fetchActivitiesWithCallback(Context context, ICallback<ActivityResult> callback) {
        // The callback is invoked from inside FetchTask.run, so it fires on whatever thread
        // execute uses rather than on the caller's thread.
        execute(new FetchTask(context, callback));
    }

    /**
     * 获取活动内容
     * <p/>
     * 从<code>json</code>配置文件读取活动内容
     */
    final class FetchTask implements Runnable {
        private ICallback<ActivityResult>  callback;
        private Context                    context;

        FetchTask(Context context, ICallback<ActivityResult> callback) {
            this.callback = callback;
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            String filename = "bdp_activity_config";
            JSONObject json = loadJson(context, filename);
            if (json == null) {
                // When loadJson returns null, the code is still 0 but the data is null, so callers
                // must null-check extraData instead of trusting the code.
                callback.onCallback(0, null, null);
            } else {

                ActivityResult result = new ActivityResult();

                if (json != null && !JSONObject.NULL.equals(json)) {
                    try {
                        JSONArray array = JsonUtils
                                .getJSONArray(json, "ActivityList");
                        // If ActivityList is absent, items is never assigned here and the callback
                        // still delivers an ActivityResult without a list.
                        if (array != null) {
                            result.items = new ArrayList<ActivityItem>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jb = array.optJSONObject(i);
                                // 若activityId为空,跳过此项
                                String id = JsonUtils.getString(jb, "ActivityId");
                                if (TextUtils.isEmpty(id)) {
                                    continue;
                                }

                                String expiredStr = JsonUtils.getString(jb, "IsExpire");
                                if (TextUtils.isEmpty(expiredStr)) {
                                    // 若IsExpire为空,默认设置为未过期
                                    expiredStr = "0";
                                }

                                String beginTime = JsonUtils.getString(jb, "BeginTime");
                                String endTime = JsonUtils.getString(jb, "EndTime");

                                ActivityItem item = new ActivityItem();
                                item.id = id;
                                // Only the exact string "0" means not expired; any other non-empty
                                // text marks the item expired, so IsExpire "no" or "false" gives
                                // expired true.
                                if (expiredStr.equals("0")) {
                                    item.expired = false;
                                } else {
                                    item.expired = true;
                                }
                                item.beginTime = beginTime;
                                item.endTime = endTime;
                                item.info = JsonUtils.getString(jb, "ActivityInfo");

                                result.items.add(item);
                            }
                        }
                    } catch (Exception e) {
                        // The exception is printed and swallowed, and items parsed before it stay
                        // in the list. The callback below can therefore receive a partial list
                        // with code 0.
                        e.printStackTrace();
                    }
                }

                callback.onCallback(0, null, result);

            }
        }
    }

}
