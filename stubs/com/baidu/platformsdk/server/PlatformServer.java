// Stand-in for the game platform's server: an HTTP server on 127.0.0.1 (port chosen at start) that reads
// BaseRequest's packets and answers each action type through the handler registered for it, from the
// in-memory PlatformState.
package com.baidu.platformsdk.server;

import com.baidu.android.common.security.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class PlatformServer {
    static final Charset UTF8 = Charset.forName("utf-8");

    /** Answers one action type: the JSON body of the answer (ResultCode, Result and the action's keys). */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** Answers an action sent with a login's AccessToken, given the account of that login. */
    interface AccountHandler {
        JSONObject handle(Request request, PlatformState.Account account) throws Exception;
    }

    /** One request packet as the server read it. */
    public static final class Request {
        public int actionType;
        public int encryptType;
        public long appId;
        /** The session named in the header; null when the header carries none. */
        public PlatformState.Session session;
        /** The decoded body ({} for a bare header). */
        public JSONObject body;
    }

    private static PlatformServer running;

    public final PlatformState state = new PlatformState();
    /** Every request answered, in order. */
    public final List<Request> received = new CopyOnWriteArrayList<Request>();
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    /** session id -> the header status its next answer carries (a test's call). */
    private final Map<String, Integer> pendingStatus = new HashMap<String, Integer>();
    /** action type -> the ErrorMsg its next answer carries with ErrorCode -5000 (a test's call). */
    private final Map<Integer, JSONObject> pendingErrorDialog = new HashMap<Integer, JSONObject>();
    private final HttpServer http;

    private PlatformServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 400, new byte[0]);
            }
        });
        http.start();
    }

    /** The server of this JVM, started on first call with every handler registered. */
    public static synchronized PlatformServer start() throws Exception {
        if (running == null) {
            running = new PlatformServer();
            CoreHandlers.register(running);
            AccountHandlers.register(running);
            PayHandlers.register(running);
            ChannelHandlers.register(running);
            GameHandlers.register(running);
        }
        return running;
    }

    /** The URL every request is posted to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void register(int actionType, Handler handler) {
        handlers.put(actionType, handler);
    }

    /** Makes the next answer for the session carry status (2: session invalid, 18: login invalid). */
    public void endSession(String sessionId, int status) {
        synchronized (state) {
            pendingStatus.put(sessionId, status);
        }
    }

    /**
     * Makes the next answer to actionType carry ErrorCode -5000 and errorMsg (Content, BtnOneMsg,
     * BtnOneType ...): the client shows that dialog before it goes on with the answer.
     */
    public void orderErrorDialog(int actionType, JSONObject errorMsg) {
        synchronized (state) {
            pendingErrorDialog.put(actionType, errorMsg);
        }
    }

    /** {"ResultCode": code, "Result": text} */
    public static JSONObject result(int code, String text) throws Exception {
        return new JSONObject().put("ResultCode", String.valueOf(code)).put("Result", text);
    }

    /** Runs handler for the account of the body's AccessToken; an unknown or ended token is refused. */
    Handler signedIn(AccountHandler handler) {
        return request -> {
            PlatformState.Account account = state.byToken(request.body.optString("AccessToken"));
            return account == null ? tokenInvalid() : handler.handle(request, account);
        };
    }

    static JSONObject tokenInvalid() throws Exception {
        return result(PlatformState.TOKEN_INVALID, "登录已失效，请重新登录");
    }

    private void answer(HttpExchange exchange) throws Exception {
        byte[] packet = read(exchange.getRequestBody());
        Request request = new Request();
        request.encryptType = packet[34];
        request.actionType = (packet[35] & 0xff) | (packet[36] & 0xff) << 8;
        for (int i = 7; i >= 0; i--) {
            request.appId = request.appId << 8 | (packet[42 + i] & 0xff);
        }
        String sessionId = packet[0] == 0 ? null : new String(packet, 0, 32, UTF8);
        Handler handler;
        synchronized (this) {
            handler = handlers.get(request.actionType);
        }
        synchronized (state) {
            request.session = sessionId == null ? null : state.sessions.get(sessionId);
        }
        byte[] body = new byte[packet.length - 64];
        System.arraycopy(packet, 64, body, 0, body.length);
        if (handler == null || sessionId != null && request.session == null
                || body.length > 0 && !MD5Util.toMd5(body, false).substring(packet[37], packet[37] + 4)
                        .equals(new String(packet, 38, 4, UTF8))) {
            send(exchange, handler == null ? 404 : 400, new byte[0]);
            return;
        }
        Integer status;
        synchronized (state) {
            status = sessionId == null ? null : pendingStatus.remove(sessionId);
            // 2 ends the session itself, 18 the login made in it
            if (status != null && status == 2) {
                state.sessions.remove(sessionId);
            } else if (status != null && request.session.accessToken != null) {
                state.tokens.remove(request.session.accessToken);
            }
        }
        if (status != null) {
            send(exchange, 200, packet(0, status, new byte[0]));
            return;
        }
        byte[] key = request.session == null ? null : request.session.key;
        request.body = body.length == 0 ? new JSONObject() : new JSONObject(new String(decode(request.encryptType, key, body), UTF8));
        JSONObject reply;
        synchronized (state) {
            reply = handler.handle(request);
            JSONObject errorMsg = pendingErrorDialog.remove(request.actionType);
            if (errorMsg != null) {
                reply.put("ErrorCode", "-5000").put("ErrorMsg", errorMsg);
            }
        }
        received.add(request);
        send(exchange, 200, packet(request.encryptType, 0, encode(request.encryptType, key, reply.toString().getBytes(UTF8))));
    }

    /** 32-byte header (encoding, status, checksum) and body. */
    private static byte[] packet(int encryptType, int status, byte[] body) throws Exception {
        byte[] packet = new byte[32 + body.length];
        packet[0] = (byte) encryptType;
        for (int i = 0; i < 4; i++) {
            packet[3 + i] = (byte) (status >> 8 * i);
        }
        int offset = new Random().nextInt(29);
        packet[7] = (byte) offset;
        System.arraycopy(MD5Util.toMd5(body, false).substring(offset, offset + 4).getBytes(UTF8), 0, packet, 8, 4);
        System.arraycopy(body, 0, packet, 32, body.length);
        return packet;
    }

    private static byte[] decode(int encryptType, byte[] key, byte[] body) throws Exception {
        if (encryptType == 1) {
            return read(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        return encryptType == 4 ? aes(Cipher.DECRYPT_MODE, key, body) : body;
    }

    private static byte[] encode(int encryptType, byte[] key, byte[] body) throws Exception {
        if (encryptType == 1) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(body);
            gzip.close();
            return out.toByteArray();
        }
        return encryptType == 4 ? aes(Cipher.ENCRYPT_MODE, key, body) : body;
    }

    /** AES/CBC/PKCS5Padding, the IV being the key's first 16 bytes. */
    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher.doFinal(data);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] packet) throws IOException {
        byte[] text = Base64.getEncoder().encode(packet);
        exchange.sendResponseHeaders(code, text.length == 0 ? -1 : text.length);
        OutputStream out = exchange.getResponseBody();
        out.write(text);
        out.close();
    }
}
