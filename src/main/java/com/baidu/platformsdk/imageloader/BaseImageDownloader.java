/*
 * Opens a plain HTTP GET for a URI and returns its body in a 32 KB buffered stream, with a 5
 * second connect and 20 second read timeout. The caller owns the returned stream and must close
 * it.
 */
package com.baidu.platformsdk.imageloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过HTTP GET获取网络图片
 */
public class BaseImageDownloader extends UriStreamSource {
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    @Override
    protected InputStream fetchNetworkStream(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        int code = conn.getResponseCode();
        // Any status outside 200 to 299 disconnects and throws; for example, 304 / 100 = 3 and 404
        // / 100 = 4.
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("http " + code + " for " + uri);
        }
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }
}
