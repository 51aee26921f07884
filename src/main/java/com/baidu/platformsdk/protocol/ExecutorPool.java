/*
 * Sends BaseRequest objects as HTTP POSTs and reports results through callbacks. send, called on
 * the main thread, either hands the request straight to a cached thread pool or, for encryptType 4
 * requests while ProtocolContext reports the logged-out state, first runs fetchWithRetry and
 * sendSync on the shared executor and queues the request only if both succeed. sendBlocking does
 * the network exchange on a worker thread, and executeBlocking is a callback-free variant. Each
 * instance carries its own cancelled flag, which sendBlocking checks before writing the body and
 * after reading the response.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.os.Looper;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.GuestLoginRequest2;
import com.baidu.platformsdk.account3.Cancellable;
import com.baidu.platformsdk.utils.ExecutorHolder;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.NetworkUtils;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPool implements Cancellable {

    /**
     * Shared executor from ExecutorHolder, used here only for the pre-request login steps in send.
     */
    private static ExecutorService pool = ExecutorHolder.getExecutor();
    /**
     * Unbounded cached pool that runs every request dispatched by submitRequest.
     */
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    /**
     * Per-instance flag read by sendBlocking; a cancelled request returns without any callback.
     */
    public boolean cancelled = false;
    /**
     * No-op callback for callers that ignore results.
     */
    public static ICallback defaultCallback = new ICallback<Object>() {
        @Override
        public final void onCallback(int resultCode, String resultDesc, Object data) {
            // do nothing
        }
    
    };
    
    private ExecutorPool() {
    }

    public static ExecutorPool createInstance() {
        return new ExecutorPool();
    }

    public static ExecutorService getPool() {
        return pool;
    }

    public static ExecutorService getCachedPool() {
        return cachedPool;
    }

    /**
         * Dispatches the request; must be called on the ui thread.
         */
    public final <T> void send(final BaseRequest<T> request,
                               final ICallback<T> callback) {

        // send must run on the main looper, the opposite of the guard in sendBlocking.
        if (Looper.myLooper() != Looper.getMainLooper()){
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }

        // Holds isLoggedOut(), read once on the main thread.
        final boolean hasSession = ProtocolContext.getInstance().isLoggedOut();

        // Only encryptType 4 requests in the logged-out state need the login steps before sending.
        if (request.encryptType == 4 && hasSession) {
            pool.submit(new Runnable() {
				@Override
                public void run() {
                    // Re-checked on the worker: if the state is no longer logged out, the request
                    // is sent directly; otherwise fetchWithRetry must succeed before sendSync
                    // runs, and both must succeed. On failure each reports through its own wrapped
                    // callback and the request is never queued.
                    boolean success = !ProtocolContext.getInstance().isLoggedOut()
                            || fetchWithRetry(request.context, CallbackWrapper.wrap(callback)) && sendSync(request.context, CallbackWrapper.wrap(callback));
                    if (success) {
                        submitRequest(request, callback);
                    }
                }
            });
        } else {
            submitRequest(request, callback);
        }
    }

    /**
         * submit request to cached pool
         */
    private <T> void submitRequest(final BaseRequest<T> request,
                                   final ICallback<T> callback) {
        // The callback is wrapped once here, and that wrapper is what sendBlocking notifies.
        final ICallback<T> wrap = CallbackWrapper.wrap(callback);
        try {
            cachedPool.submit(new Runnable() {
				@Override
                public void run() {
                    sendBlocking(request, wrap);
                }
            });

        } catch (Exception e) {
            // A rejected submission is only printed; the callback is not invoked.
            e.printStackTrace();
        }
    }

    /**
         * Dont run this method in ui thread
         */
    public final <T> void sendBlocking(BaseRequest<T> request,
                                       ICallback<T> callback) {
        // Blocks on network I/O, so the main thread is refused.
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        // Stored on the request before any early return.
        request.callback = callback;

        new StringBuilder("REQUEST URL: ").append(request.resolveUrl()).append("  REQUEST ACT: ")
                .append(request.actionType).append(" START");
        LogUtils.trace();

        // No network: result -1 with the request's network error message, then the callback.
        if (!NetworkUtils.isNetworkAvailable(request.context)) {
            LogUtils.print("BaiduPlatformSDK", "REQUEST ACT: " + request.actionType
                    + " Network Not Avaliable");
            request.setResult(-1, request.getNetErrorMessage());
            request.notifyCallback(callback);
            return;
        }

        HttpURLConnection req = null;

        try {
            req = NetworkUtils.openConnection(request.context, new URL(request.resolveUrl()));
            req.setRequestMethod("POST");

            byte[] requestBody = request.buildRequestPacket();

            // A null packet means encoding failed; reported as Integer.MIN_VALUE with an "encode
            // error" message before any body is written.
            if (requestBody == null) {
                request.setResult(Integer.MIN_VALUE, request.getErrorMessage("encode error"));
                request.notifyCallback(callback);
                return;
            }

            request.addCommonHeaders(req);

            // First cancellation check, after headers are set but before the body is sent.
            if (cancelled){
                BaseRequest.logRequestCancel();
                return;
            }

            BufferedOutputStream os = new BufferedOutputStream(
                    req.getOutputStream());
            os.write(requestBody);
            os.flush();
            os.close();

            final int statusCode = req.getResponseCode();

            // Any 2xx status counts as success; the whole body is buffered in memory in 512-byte
            // reads.
            if (statusCode >= 200 && statusCode < 300) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] tmp = new byte[512];
                InputStream is = req.getInputStream();
                int bytesRead;
                while ((bytesRead = is.read(tmp)) != -1) {
                    bos.write(tmp, 0, bytesRead);
                }
                byte[] data = bos.toByteArray();
                bos.flush();
                bos.close();

                // Second cancellation check: the response is dropped without being handed to the
                // request.
                if (cancelled){
                    BaseRequest.logRequestCancel();
                    return;
                }

                request.handleResponse(data);

                // When handleResponse sets errorMessageShowed, the callback is skipped.
                if (!request.errorMessageShowed) {
                    request.notifyCallback(callback);
                }
            } else {
                LogUtils.print("BaiduPlatformSDK", "REQUEST ACT: "
                        + request.actionType + " HTTP ERR: " + statusCode);
                (new Object[1])[0] = statusCode;
                // Non-2xx statuses are reported like a network failure, with code -1.
                request.setResult(-1, request.getNetErrorMessage());
                request.notifyCallback(callback);
            }
        } catch (IOException e) {
            ExecutorPool.class.getSimpleName();
            LogUtils.trace();
            // I/O failures give code -1; a socket timeout is also reported to SessionManager with
            // the action and URL.
            failWithNetworkError(request, callback);

            e.printStackTrace();

            if(e instanceof SocketTimeoutException){
                SessionManager.InstanceHolder.instance.notifyError(request.actionType, request.resolveUrl());
            }

        } catch (Exception e) {
            ExecutorPool.class.getSimpleName();
            LogUtils.trace();
            // Any other exception gives Integer.MIN_VALUE with the exception message.
            failRequest(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns above.
            closeConnection(req);
        }
    }

    /**
         * Sends the request on the current thread without a callback.
         */
    public static <T> void executeBlocking(BaseRequest<T> request) {
        // Callback-free twin of sendBlocking: no thread or cancellation checks, and the success
        // and HTTP-error paths only set the result without calling notifyCallback.
        HttpURLConnection connection = null;
        new StringBuilder("REQUEST URL: ").append(request.resolveUrl()).append("  REQUEST ACT: ")
                .append(request.actionType).append(" START");
        LogUtils.trace();
        if (!NetworkUtils.isNetworkAvailable(request.context)) {
            LogUtils.print("BaiduPlatformSDK", "REQUEST ACT: " + request.actionType
                    + " Network Not Avaliable");
            request.setResult(-1, request.getNetErrorMessage());
            // Unavailable network and encode errors still call notifyCallback, with null.
            request.notifyCallback(null);
        } else {
            try {
                connection = NetworkUtils.openConnection(request.context, new URL(request.resolveUrl()));
                connection.setRequestMethod("POST");
                byte[] requestBody = request.buildRequestPacket();
                if (requestBody == null) {
                    request.setResult(Integer.MIN_VALUE, request.getErrorMessage("encode error"));
                    request.notifyCallback(null);
                    return;
                }
                request.addCommonHeaders(connection);
                OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                os.write(requestBody);
                os.flush();
                os.close();
                int statusCode = connection.getResponseCode();
                if (statusCode >= 200 && statusCode < 300) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] tmp = new byte[512];
                    InputStream is = connection.getInputStream();
                    int bytesRead;
                    while ((bytesRead = is.read(tmp)) != -1) {
                        bos.write(tmp, 0, bytesRead);
                    }
                    byte[] data = bos.toByteArray();
                    bos.flush();
                    bos.close();
                    // On success the request keeps the parsed result and no callback is called.
                    request.handleResponse(data);
                    return;
                }
                LogUtils.print("BaiduPlatformSDK", "REQUEST ACT: "
                        + request.actionType + " HTTP ERR: " + statusCode);
                (new Object[1])[0] = statusCode;
                // HTTP errors set -1 but notify nobody.
                request.setResult(-1, request.getNetErrorMessage());
                return;
            } catch (IOException e) {
                ExecutorPool.class.getSimpleName();
                LogUtils.trace();
                failWithNetworkError(request, null);
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    SessionManager.InstanceHolder.instance.notifyError(request.actionType, request.resolveUrl());
                }
            } catch (Exception e) {
                ExecutorPool.class.getSimpleName();
                LogUtils.trace();
                failRequest(request, null, e.getMessage());
                e.printStackTrace();
                return;
            } finally {
                closeConnection(connection);
            }
        }
    }

    private static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Shared I/O failure outcome: code -1 and the request's network error message.
     */
    private static <T> void failWithNetworkError(BaseRequest<T> request,
                                                 ICallback<T> callback) {
        request.setResult(-1, request.getNetErrorMessage());
        request.notifyCallback(callback);
    }

    /**
     * Shared outcome for unexpected exceptions: code Integer.MIN_VALUE with the given message.
     */
    private static <T> void failRequest(BaseRequest<T> request,
                                        ICallback<T> callback, String msg) {
        request.setResult(Integer.MIN_VALUE, msg);
        request.notifyCallback(callback);
    }

    @Override
    public final void cancel(){
        // Only sendBlocking on this same instance sees the flag; a request already past the second
        // check still completes.
        cancelled = true;
    }

    /**
     * Needs the stored app key; without one callback gets MIN_VALUE and it returns false. Repeats
     * while the response asks for a restart, carrying the redirect flag forward.
     */
    public static <T> boolean fetchWithRetry(Context context, ICallback<T> callback) {
        // Without an app key nothing is sent.
        if (TextUtils.isEmpty(ProtocolContext.getInstance().appKey)) {
            callback.onCallback(Integer.MIN_VALUE, null, null);
            return false;
        }

        int retryTime = 0;
        boolean retry = true;
        boolean sysUrlRedirected = false;
        while (retry) {
            // Each pass uses a fresh ExecutorPool, so cancelling another instance does not stop
            // this loop.
            ExecutorPool pool = createInstanceSync();
            NetworkResult req = NetworkResult.create(context, sysUrlRedirected);
            pool.sendBlocking(req, null);

            // The redirect flag from one response is passed into the next NetworkResult.
            sysUrlRedirected = req.sysUrlRedirected;

            int resultCode = req.resultCode;
            if (resultCode == 0) {
                break;
            }
            // A non-zero result ends the loop with failure unless the response sets needRestart.
            retry = req.needRestart;
            if (!retry) {
                callback.onCallback(resultCode, req.resultDesc, null);
                return false;
            }
            // The first attempt plus at most three restarts: after the fourth non-zero result
            // retryTime becomes 4 and the failure is reported.
            if (++retryTime > 3) {
                callback.onCallback(resultCode, req.resultDesc, null);
                return false;
            }
        }
        return true;
    }


    /**
     * Sends a guest login request and returns whether it ended with result 0; on failure the
     * callback receives the code and description.
     */
    public static <T> boolean sendSync(Context context, ICallback<T> callback) {
        ExecutorPool pool = createInstanceSync();

        BaseRequest req = GuestLoginRequest2.create(context);
        pool.sendBlocking(req, null);

        // The request is sent a second time, and the result read below comes from this second
        // send.
        pool.sendBlocking(req, null);

        int resultCode = req.resultCode;

        boolean success = resultCode == 0;
        if (!success) {
            callback.onCallback(req.resultCode, req.resultDesc, null);
        }
        return success;
    }

    /**
     * Synchronized on the class but only constructs a new instance.
     */
    private static synchronized ExecutorPool createInstanceSync(){
        return new ExecutorPool();
    }
}
