/*
 * Tests HttpTransport against a local SignalsServer. An encrypted send arrives as its plain text
 * and returns the reply body. Error statuses raise ServerError from send but come back as a
 * response code from fetch. Repeated connection failures open a circuit breaker that rejects later
 * sends without reaching the server.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cydatia.sdk.exc.ServerError;
import ru.cydatia.server.SignalsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
    private SignalsServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignalsServer();
        TestSupport.reset(server.url());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void encryptedSendReachesServerAsOriginalText() throws Exception {
        // The server is given the same client key and session id as the SDK, so it can read the
        // encrypted body; the Cyrillic text checks that non-ASCII characters survive the round
        // trip.
        SdkConfig.setClientKey("client-key");
        server.setClientKey("client-key", SdkConfig.getSessionId());
        server.setReply("{\"config_ttl\":1}");
        String text = "{\"event\":\"тест\",\"n\":1}";
        assertEquals("{\"config_ttl\":1}", HttpTransport.send(new URL(server.url() + "/v3/tracking"), text, true));
        assertEquals(text, server.take("/v3/tracking", 1000));
    }

    @Test
    public void errorStatusIsServerErrorForSendAndResponseForFetch() throws Exception {
        // 404 shows the split between the two calls: send throws a ServerError carrying the
        // status, while fetch returns a response with that code.
        URL missing = new URL(server.url() + "/missing");
        try {
            HttpTransport.send(missing, "{}");
            fail();
        } catch (ServerError e) {
            assertEquals(404, e.getStatusCode());
        }
        assertEquals(404, HttpTransport.fetch(missing).getCode());

        // A bare HttpServer answers 503 with no body (length -1), which checks that both send and
        // fetch report 503 even without a body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        empty.start();
        URL unavailable = new URL("http://127.0.0.1:" + empty.getAddress().getPort() + "/v3/tracking");
        try {
            HttpTransport.send(unavailable, "{}");
            fail();
        } catch (ServerError e) {
            assertEquals(503, e.getStatusCode());
            assertEquals(503, HttpTransport.fetch(unavailable).getCode());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void failedConnectionsOpenCircuitBreaker() throws Exception {
        // With the retry limit set to 2, the loop below makes exactly two failed attempts.
        SdkConfig.setValue(ConfigurationKey.MAX_RETRIES_COUNT, "2");
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves connections to
        // it refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        for (int i = 0; i < 2; i++) {
            try {
                HttpTransport.send(new URL("http://127.0.0.1:" + port + "/v3/tracking"), "{}");
                fail();
            } catch (ServerError e) {
                // Each refused connection surfaces as a ServerError that wraps an IOException.
                assertTrue(e.getCause() instanceof IOException);
            }
        }
        // After the two failures, a send to the working server fails with no cause, and nothing
        // reaches it, which shows the breaker rejected the send locally.
        try {
            HttpTransport.send(new URL(server.url() + "/v3/tracking"), "{}");
            fail();
        } catch (ServerError e) {
            assertNull(e.getCause());
        }
        assertNull(server.take("/v3/tracking", 0));
    }
}
