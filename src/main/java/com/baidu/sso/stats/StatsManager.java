/*
 * Collects statistic events into a local database and uploads them in encrypted batches. logEvent
 * builds each event through EventBuilder and stores it, and after every second stored event it
 * posts a FlushTask to the worker thread; flushNow and scheduleFlush post other flush tasks, the
 * latter only after the configured interval. flush reads stored events, caps the batch by a
 * per-period byte quota on one network type, uploads it, and deletes the sent rows only when the
 * server confirms. The quota counter and its period key live in TokenPrefs and are shared by every
 * flush.
 */
package com.baidu.sso.stats;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.db.EventDatabase;
import com.baidu.sso.model.StatEvent;
import com.baidu.sso.request.BaseClient;
import com.baidu.sso.request.UrlBuilder;
import com.baidu.sso.util.DeviceUtil;
import com.baidu.sso.util.CommonUtil;
import com.baidu.sso.util.CryptoUtil;
import com.baidu.sso.util.Digest;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsManager extends BaseClient {
    /**
     * Double-checked singleton, where volatile ensures other threads see a fully built instance;
     * the first caller's context is kept for the process and later contexts are ignored.
     */
    private static volatile StatsManager instance = null;
    Context context;
    private EventBuilder builder;
    /**
     * Counts events stored since the last posted flush; only changed inside the synchronized
     * logEvent.
     */
    private int pendingCount = 0;
    private UrlBuilder store;
    private int batchCounter = 0;

    private StatsManager(Context context, Handler handler) {
        super(context, handler);
        this.context = context;
        this.store = UrlBuilder.getInstance(context);
        this.builder = new EventBuilder();
    }

    public void flushNow() {
        if (CommonUtil.canCollect(this.context)) {
            WorkerThread.getHandler().post(new DelayedFlushTask(this));
        }
    }

    public static StatsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager(context, null);
                }
            }
        }
        return instance;
    }

    /**
     * flag becomes the event type and the status is fixed at 1. Example: the first stored event
     * leaves pendingCount at 1, and the second raises it to 2, resets it to 0 and posts a
     * FlushTask. While canCollect is false the count keeps growing, and the first event stored
     * after it turns true triggers the flush.
     */
    public synchronized void logEvent(String analEvents, String moduleId, int flag) {
        try {
            StatEvent event = this.builder.buildEvent(this.context, analEvents, moduleId, flag, 1);
            if (event != null) {
                this.pendingCount++;
                EventDatabase.getInstance(this.context).insertEvent(event);
                if (this.pendingCount >= 2 && CommonUtil.canCollect(this.context)) {
                    this.pendingCount = 0;
                    WorkerThread.getHandler().post(new FlushTask(this));
                }
            }
        } catch (Throwable e) {
            CommonUtil.logError(e);
        }
    }

    /**
     * Returns true only when a non-empty batch was uploaded and acknowledged. flushAll true passes
     * "1" to the database query and false passes "1,2".
     */
    boolean flush(boolean flushAll) {
        int networkType;
        try {
            // only uploads on network type 1 count against the traffic quota
            networkType = CommonUtil.getNetworkType(this.context);
            // From here on networkType is a flag, 0 for network type 2 and 1 for type 1; any other
            // type returns false without touching the database.
            if (networkType != 2) {
                if (networkType != 1) {
                    return false;
                }
                networkType = 1;
            } else {
                networkType = 0;
            }
            String str;
            if (flushAll) {
                str = String.valueOf(1);
            } else {
                str = "1,2";
            }
            try {
                ArrayList<StatEvent> events;
                if (networkType != 0) {
                    events = EventDatabase.getInstance(this.context).queryMobileEvents(str);
                    String savedPeriod = TokenPrefs.getInstance(this.context).getTrafficPeriod();
                    String currentPeriod = CommonUtil.getDateKey();
                    // When the date key changes, the stored byte counter is reset to 0 so the
                    // quota applies per period; an empty key leaves the counter as it is.
                    if (!TextUtils.isEmpty(currentPeriod) && !currentPeriod.equals(savedPeriod)) {
                        TokenPrefs.getInstance(this.context).setTrafficPeriod(currentPeriod);
                        TokenPrefs.getInstance(this.context).setUploadedBytes(0L);
                    }
                } else {
                    events = EventDatabase.getInstance(this.context).queryEvents(str);
                }
                if (events != null && events.size() != 0) {
                    long uploadedBytes = TokenPrefs.getInstance(this.context).getUploadedBytes();
                    int size = events.size();
                    // The stored limit is in megabytes, so for example 2 gives 2097152 bytes.
                    long limitBytes = TokenPrefs.getInstance(this.context).getUploadLimitMb() * 1048576L;
                    JSONArray jSONArray = new JSONArray();
                    ArrayList<StatEvent> arrayList = new ArrayList<>();
                    int i = 0;
                    while (i < size) {
                        StatEvent event = events.get(i);
                        if (event != null) {
                            String content = event.getContent();
                            if (networkType != 0) {
                                // Stops at the first event that would push the total over the
                                // limit, so later events wait even if they are smaller. Example:
                                // limit 1048576, already used 1048000, next content 600
                                // characters: 1048600 exceeds the limit and the batch ends there.
                                // Sizes are counted in characters.
                                if (content.length() + uploadedBytes > limitBytes) {
                                    break;
                                }
                                uploadedBytes += content.length();
                            }
                            appendEvent(jSONArray, content);
                            arrayList.add(event);
                        }
                        i++;
                    }
                    // Nothing fitted in the quota or every entry was null, so no request is sent.
                    if (jSONArray.length() == 0) {
                        return false;
                    }
                    boolean upload = upload(jSONArray.toString());
                    if (upload) {
                        // Rows are deleted only after the server confirms, so a failed upload
                        // keeps them for the next flush.
                        EventDatabase.getInstance(this.context).deleteEvents(arrayList);
                        if (networkType != 0) {
                            // Re-reads the stored counter and adds the length of the whole
                            // serialized array rather than the per-event sum counted above.
                            uploadedBytes = TokenPrefs.getInstance(this.context).getUploadedBytes();
                            TokenPrefs.getInstance(this.context).setUploadedBytes(uploadedBytes + jSONArray.toString().length());
                        }
                    }
                    return upload;
                }
                return false;
            } catch (Throwable th2) {
                CommonUtil.logError(th2);
                return false;
            }
        } catch (Throwable th3) {
            CommonUtil.logError(th3);
            return false;
        }
    }

    /**
     * Posts a TimedFlushTask only when at least flushInterval times CommonUtil.intervalUnitMillis
     * has passed since the last recorded flush, a network is present and collection is allowed.
     * The current time goes to the task so it can record it on success.
     */
    public void scheduleFlush() {
        long lastFlush = TokenPrefs.getInstance(this.context).getLastFlushTime();
        long interval = TokenPrefs.getInstance(this.context).getFlushInterval() * CommonUtil.intervalUnitMillis;
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastFlush >= interval && CommonUtil.getNetworkType(this.context) != 0 && CommonUtil.canCollect(this.context)) {
            WorkerThread.getHandler().post(new TimedFlushTask(this, currentTimeMillis));
        }
    }

    private boolean upload(String str) {
        boolean z = false;
        if (!TextUtils.isEmpty(str)) {
            String response;
            try {
                // A fresh key is encrypted with the bytes of a digest of the app signature,
                // Base64-encoded with default flags and URL-encoded so it can go into the signed
                // URL; the body is encrypted with the same key.
                byte[] bytes = Digest.hash(DeviceUtil.getSignature(this.context)).getBytes();
                byte[] key = CommonUtil.generateKey();
                String encodedKey = URLEncoder.encode(Base64.encodeToString(CryptoUtil.encryptKey(key, bytes), 0));
                String buildSignedUrlV2 = this.store.buildSignedUrlV2(encodedKey);
                byte[] encryptBody = this.store.encryptBody(key, str);
                // A null encrypted body ends the upload as a failure before any request is sent.
                if (encryptBody == null) {
                    return false;
                }
                try {
                    response = sendRequest(buildSignedUrlV2, encryptBody);
                } catch (Throwable th) {
                    CommonUtil.logError(th);
                    return false;
                }
            } catch (Throwable th2) {
                CommonUtil.logError(th2);
                return false;
            }
            if (!TextUtils.isEmpty(response)) {
                try {
                    // Success needs a JSON reply whose response field is the integer 1; an empty
                    // or unparseable reply counts as failure.
                    if (new JSONObject(response).getInt("response") == 1) {
                        z = true;
                    }
                } catch (Throwable th22) {
                    CommonUtil.logError(th22);
                }
            }
        }
        return z;
    }

    /**
     * A parse failure is logged and leaves the array unchanged; flush ignores the returned array.
     */
    private JSONArray appendEvent(JSONArray jSONArray, String str) {
        try {
            jSONArray.put(new JSONObject(str));
        } catch (Throwable th) {
            CommonUtil.logError(th);
        }
        return jSONArray;
    }
}
