/*
 * Stand-in for the device-signals part's server, which can't be had here: an HTTP server on
 * 127.0.0.1 that takes the fingerprint, tracking and log-event posts, gunzips them, decrypts them
 * when it is given the client key (SHA-256 of "clientKey:sessionId" as the AES/CTR key, the first
 * 12 bytes as nonce, Base64), keeps each event's JSON, and replies with the dynamic configuration
 * it was set up with, or "{}". Any other path gets 404.
 */
package ru.cydatia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SignalsServer implements AutoCloseable {
    private static final List<String> PATHS = Arrays.asList("/v3/fingerprint", "/v3/tracking", "/v2/logevent");

    private final HttpServer server;
    private final Map<String, BlockingQueue<String>> events = new ConcurrentHashMap<>();
    private volatile String reply = "{}";
    private volatile byte[] key;

    public SignalsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setReply(String dynamicConfig) {
        reply = dynamicConfig;
    }

    public void setClientKey(String clientKey, String sessionId) throws Exception {
        key = MessageDigest.getInstance("SHA-256").digest((clientKey + ":" + sessionId).getBytes(StandardCharsets.UTF_8));
    }

    /** The next event posted to path, waiting at most timeoutMs; null if none came. */
    public String take(String path, long timeoutMs) throws InterruptedException {
        return queue(path).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private BlockingQueue<String> queue(String path) {
        return events.computeIfAbsent(path, p -> new LinkedBlockingQueue<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] data = in.readAllBytes();
            if (!PATHS.contains(path)) {
                status = 404;
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
                }
                if (key != null) {
                    data = decrypt(Base64.getDecoder().decode(data));
                }
                queue(path).add(new String(data, StandardCharsets.UTF_8));
                body = reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] decrypt(byte[] data) throws Exception {
        byte[] iv = ByteBuffer.allocate(16).put(data, 0, 12).putInt(0).array();
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
