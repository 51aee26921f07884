/*
 * Queues performance tags and uploads them in batches on a worker executor, using a singleton held
 * by InstanceHolder. reportTag adds tags to the shared pending list and posts a ReportRetryTask on
 * the main-thread handler after the delay for its attempt index. That task submits work to the
 * executor, which takes the whole pending list under lock and then either puts it back when there
 * is no session or sends a TagUploadRequest. A nonzero result schedules the next attempt with the
 * next delay. The pending list and lastReportTime are shared between the calling thread and worker
 * threads. start and stop swap or shut down the executor on the main thread.
 */
package com.baidu.platformsdk.performance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.ExecutorHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 性能上报器
 * <br/>
 * 调用start()方法，启动工作线程。<br/>
 * 调用report()方法，发出上报时间点的请求（可重复调用）。<br/>
 * 需要时调用 reportTag(PerformanceTag) 方法记录上报的性能时间点，同时请求上报（可重复调用）。<br/>
 * 调用 stop()方法，丢弃未上报的数据，同时回收资源<br/>
 */
public final class PerformanceReporter {
    static final class InstanceHolder {
        static final PerformanceReporter INSTANCE = new PerformanceReporter();
    }

    /**
     * Delays in milliseconds, indexed by attempt number: attempt 0 is sent at once, and attempts 1
     * to 3 wait 1 s, 3 s and 9 s. An index of 4 or more is never scheduled.
     */
    private static List<Long> retryDelays = new ArrayList<Long>(4);

    static {
        Collections.addAll(retryDelays, 0L, 1000L, 3000L, 9000L);
    }

    private ExecutorService executor;
    /**
     * Guards every read and write of pending, including the reference swap in drainPending.
     */
    private Object lock = new Object();
    private List<PerformanceTag> pending = new ArrayList<PerformanceTag>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Elapsed realtime of the last upload attempt. It is written by worker threads and read in
     * scheduleRetry, which is why it is volatile. It starts at construction time.
     */
    private volatile long lastReportTime = SystemClock.elapsedRealtime();

    private PerformanceReporter() {
        executor = ExecutorHolder.newExecutor();
    }

    /**
     * 启动上报器。
     * <br/>在主线程执行
     */
    public static void start() {
        final PerformanceReporter instance = InstanceHolder.INSTANCE;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    instance.restartExecutor();
                }
            });
        } else {
            instance.restartExecutor();
        }
    }

    /**
     * 发送性能标记
     *
     * @param ctx
     */
    public static void report(Context ctx) {
        reportTag(ctx, null);
    }

    /**
     * 重发性能标记
     *
     * @param ctx
     * @param failList
     */
    private void scheduleRetry(Context ctx, int retryIndex, List<PerformanceTag> failList) {
        // Past the last delay, the method returns before re-queuing, so tags that failed on their
        // fourth attempt are dropped.
        if (retryIndex >= retryDelays.size()) return;

        boolean issuePendingTasks = true;
        if (failList != null && failList.size() > 0) {
            // For a fresh report, a new task is posted if the queue was empty. It is also posted
            // if the queue already held tags but the last upload was 25 s or more ago. For
            // example, with 2 tags queued and the last upload 10 s ago, no task is posted because
            // an earlier one will drain the queue; with the last upload 30 s ago, a task is
            // posted.
            if (retryIndex == 0) {
                boolean wasEmpty = enqueueAll(failList);
                long now = SystemClock.elapsedRealtime();
                // 队列原本非空且最近有过上报时，不再重复发起任务
                if (wasEmpty || now - lastReportTime < 25000) {
                    issuePendingTasks = wasEmpty;
                }
            } else {
                // Retries always re-queue the failed tags and post a task, whatever the queue
                // held.
                enqueueAll(failList);
            }
        }

        if (issuePendingTasks) {
            // When failList is null, as in report(), this is always reached for index 0. The task
            // first runs on the main looper and only then hands the upload to the executor.
            handler.postDelayed(new ReportRetryTask(ctx, retryIndex), retryDelays.get(retryIndex));
        }
    }

    /**
     * 发送性能标记
     *
     * @param ctx
     * @param tag
     */
    public static void reportTag(Context ctx, PerformanceTag tag) {
        // 入队
        PerformanceReporter instance = InstanceHolder.INSTANCE;
        // ctx must be non-null. Only the application context is kept, because tasks hold it until
        // they run.
        Context appContext = ctx.getApplicationContext();
        List<PerformanceTag> tags = null;
        if (tag != null) {
            tags = new ArrayList<PerformanceTag>(1);
            tags.add(tag);
        }
        instance.scheduleRetry(appContext, 0, tags);
    }

    /**
     * 入队准备上报的性能时间点
     *
     * @param tag
     */
    private boolean enqueue(PerformanceTag tag) {
        synchronized (lock) {
            // Reports whether the queue was empty before this add.
            boolean ret = (pending.size() == 0);
            pending.add(tag);
            return ret;
        }
    }

    /**
     * 重新入队失败的上报任务
     *
     * @param failList 发送失败的列表
     */
    private boolean enqueueAll(List<PerformanceTag> failList) {
        synchronized (lock) {
            boolean ret = (pending.size() == 0);
            pending.addAll(failList);
            return ret;
        }
    }

    /**
     * 停止上报器，丢弃未上报的数据并释放资源。
     * <br />在主线程执行
     */
    public static void stop() {
        final PerformanceReporter instance = InstanceHolder.INSTANCE;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    instance.shutdownExecutor();
                }
            });
        } else {
            instance.shutdownExecutor();
        }
    }

    /**
     * 重新启动工作线程
     */
    final void restartExecutor() {
        // A fresh executor is made once the old one has been shut down, so start right after stop
        // does not wait for the old threads to finish.
        if (executor.isShutdown()) {
            executor = ExecutorHolder.newExecutor();
        }
        // This tag with id 1 is only queued, not posted, so it goes out with the next report or
        // reportTag call.
        InstanceHolder.INSTANCE.enqueue(PerformanceTag.create(1));
    }

    /**
     * 停止处理工作线程
     */
    final void shutdownExecutor() {
        // The drained list is discarded, which is how stop drops unsent tags. shutdownNow then
        // interrupts any running upload so that it does not schedule a retry.
        drainPending();
        executor.shutdownNow();
    }

    /**
     * 出队待发送信息列表
     */
    private List<PerformanceTag> drainPending() {
        synchronized (lock) {
            // The list is swapped rather than copied, so the caller owns the returned list and
            // later enqueues go into the new one.
            List<PerformanceTag> tmp = pending;
            pending = new ArrayList<PerformanceTag>();
            return tmp;
        }
    }

    /**
     * 重发任务
     */
    final class ReportRetryTask implements Runnable {
        Context context;
        /**
         * Index into retryDelays for this task. It is incremented before the failed batch is
         * rescheduled.
         */
        int attempt;

        ReportRetryTask(Context context, int arg) {
            this.context = context;
            attempt = arg;
        }

        /**
         * 是否被打断
         *
         * @return true：打断 false：未被打断
         */
        boolean isInterrupted() {
            return Thread.currentThread().isInterrupted();
        }

        @Override
        public final void run() {
            // Once stop has run, a posted task does nothing. Tags queued afterwards wait in
            // pending until a later report.
            if (!executor.isShutdown()) {
                // 提交任务到执行队列
                executor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        if (!isInterrupted()) {
                            // 出队需要上报的统计数据
                            List<PerformanceTag> tagList = getOwner().drainPending();
                            if (tagList.size() > 0) {
                                // Without a session the batch goes back into the queue and no new
                                // task is posted, so it waits for the next report call.
                                if (ProtocolContext.getInstance().getSession() == null) {
                                    // 需要重新登录
                                    getOwner().enqueueAll(tagList);
                                } else {
                                    // 上报并检查结果
                                    getOwner().lastReportTime = SystemClock.elapsedRealtime();
                                    ExecutorPool pool = ExecutorPool.createInstance();
                                    TagUploadRequest request = TagUploadRequest.create(context, tagList);
                                    // This blocks the worker thread until the request completes,
                                    // and the result code is read right after.
                                    pool.sendBlocking(request, null);
                                    // An interrupt here comes from shutdownNow, and in that case
                                    // the failed batch is neither re-queued nor retried.
                                    if (request.resultCode != 0 && !isInterrupted()) {
                                        attempt++;
                                        // For example, a failure on attempt 0 posts attempt 1
                                        // after 1000 ms. Later failures wait 3000 ms and then 9000
                                        // ms, and a failure on attempt 3 passes index 4, so the
                                        // batch is dropped.
                                        getOwner().scheduleRetry(context, attempt, tagList);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * 拿到PerformanceReporter实例
         *
         * @return PerformanceReporter实例
         */
        final PerformanceReporter getOwner() {
            return PerformanceReporter.this;
        }
    }
}
