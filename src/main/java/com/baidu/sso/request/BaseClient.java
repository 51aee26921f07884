/*
 * Plain HttpURLConnection POST. sendRequest writes the given bytes as application/octet-stream,
 * throws IOException on any status other than 200, and reads the whole reply as UTF-8.
 * putSafelyDecrypt wraps it for callers that only want text and turns every failure into an empty
 * result.
 */
package com.baidu.sso.request;

import android.content.Context;
import android.os.Handler;

import com.baidu.sso.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an encrypted body to an sso server URL and returns the reply text.
 */
public class BaseClient {
    protected Context context;
    /**
     * Used for both connect and read, so one request can wait up to about twice this long.
     */
    private int timeout = 10000;

    public BaseClient(Context context, Handler handler) {
        this.context = context;
    }

    /** Connect and read timeout in ms for the next requests. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Like sendRequest, but any failure gives "". */
    public String putSafelyDecrypt(String url, byte[] body) {
        try {
            return sendRequest(url, body);
        } catch (Throwable t) {
            CommonUtil.logError(t);
            // Callers cannot tell a failure apart from a server that replied with an empty body.
            return "";
        }
    }

    public String sendRequest(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The status goes into the message, e.g. "http 500".
                throw new IOException("http " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded only after the whole stream is read, so a multi-byte character
            // split across two buffers stays intact.
            return reply.toString("utf-8");
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
