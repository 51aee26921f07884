/*
 * Reports whether an active network is connected, and builds preconfigured HttpURLConnections;
 * openConnection does not connect, so callers still write the body and read the response.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and the HTTP connections of the SDK's requests.
 */
public final class NetworkUtils {
    /**
     * Connect timeout of 15 s and read timeout of 30 s, in milliseconds; going past either throws
     * SocketTimeoutException from the connection.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An uncached connection ready for a request body, with connect and read timeouts. */
    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        // doOutput true turns the default GET into POST once the output stream is used.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }
}
