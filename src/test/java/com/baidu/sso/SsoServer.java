/*
 * Runs an HTTP server on a free local port for the sso tests and points UrlBuilder's cached base
 * URL at it. A request's path must end in a digest of its two preceding segments plus "sec1", or
 * the server answers 403. The query carries the request key, wrapped with a key hashed from the
 * app's signature, and that key decrypts the gzipped body. Opened bodies and their paths go into
 * lists the tests read, and the Responder's string is sent with 200; any exception gives 500.
 * envelope builds replies in the matching wrapped form.
 */
package com.baidu.sso;

import android.content.Context;

import com.baidu.sso.request.UrlBuilder;
import com.baidu.sso.util.CryptoUtil;
import com.baidu.sso.util.DeviceUtil;
import com.baidu.sso.util.Digest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test side of the sso server on 127.0.0.1: checks each request's signature, opens its envelope
 * and answers with what the test's Responder returns (403 on a bad signature).
 */
public class SsoServer {
    /**
     * Gets the raw path and the opened body and returns the reply text; throwing makes the handler
     * answer 500.
     */
    public interface Responder {
        String reply(String path, String body) throws Exception;
    }

    /**
     * Copy-on-write lists because the server's handler thread adds to them while the test thread
     * reads.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final byte[] wrapKey;

    public SsoServer(Context context, final Responder responder) throws Exception {
        // Set statically so the client signs with "sec1", the secret the handler checks each path
        // against.
        SSOManager.sAppkey = "app1";
        SSOManager.sSeckey = "sec1";
        // Hash of the app's signing signature: it unwraps each request's key and wraps each
        // reply's key.
        wrapKey = Digest.hash(DeviceUtil.getSignature(context)).getBytes();
        // Port 0 lets the system pick a free port, read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getRawPath();
                String[] parts = path.split("/");
                int n = parts.length;
                // For "/a/b/c/d", split gives "", a, b, c, d, so d must equal the hash of
                // "b"+"c"+"sec1"; a path with fewer segments throws and ends in 500.
                if (!Digest.hash(parts[n - 3] + parts[n - 2] + "sec1").equals(parts[n - 1])) {
                    send(exchange, 403, "");
                    return;
                }
                // Everything after the first five characters of the raw query is taken as the
                // URL-encoded, Base64 key.
                String skey = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(5), "utf-8");
                // The MIME decoder accepts line breaks within the Base64 text.
                byte[] key = CryptoUtil.decryptKey(Base64.getMimeDecoder().decode(skey), wrapKey);
                // The body is decrypted whole with the unwrapped key, then gunzipped, then read as
                // UTF-8, in that order.
                String body = new String(gunzip(CryptoUtil.decrypt(read(exchange.getRequestBody()), key)), "utf-8");
                // Recorded only once the signature and decoding succeeded, so rejected requests
                // never show up in paths or bodies.
                paths.add(path);
                bodies.add(body);
                send(exchange, 200, responder.reply(path, body));
            } catch (Exception e) {
                send(exchange, 500, "");
            }
        });
        server.start();
        // UrlBuilder's cachedKey field is set by reflection to this server's base URL so its
        // requests come here.
        ReflectionHelpers.setStaticField(UrlBuilder.class, "cachedKey", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** A reply in the envelope RemoteClient opens: a fresh key wrapped in "skey", data under it. */
    public String envelope(String json) throws Exception {
        // The same fixed reply key every time, wrapped under "skey" with wrapKey; the JSON is
        // encrypted with it under "data".
        byte[] key = "fedcba9876543210".getBytes();
        return new JSONObject()
                .put("skey", Base64.getEncoder().encodeToString(CryptoUtil.encryptKey(key, wrapKey)))
                .put("data", Base64.getEncoder().encodeToString(CryptoUtil.encrypt(json.getBytes("utf-8"), key)))
                .toString();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int code, String reply) throws java.io.IOException {
        byte[] bytes = reply.getBytes("utf-8");
        // A length of -1 tells HttpExchange there is no body, used for empty replies; otherwise
        // the exact byte count is sent.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] gunzip(byte[] data) throws java.io.IOException {
        return read(new GZIPInputStream(new java.io.ByteArrayInputStream(data)));
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
