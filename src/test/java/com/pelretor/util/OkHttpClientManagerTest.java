/*
 * Runs OkHttpClientManager's async GET and POST against a local HttpServer started fresh for each
 * test. The server logs each request as its method, Content-Type and body. It answers by path:
 * /bean with JSON, /null with the literal null, /bad with cut-off JSON, /missing with a 404, and
 * anything else with an empty 200. Each Recorder stores what its callback received and on which
 * thread, and await() pumps the main looper until one callback has run.
 */
package com.pelretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.pelretor.testutil.Looping;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
    /**
     * The reply's extra "other" key has no field here, so parsing must ignore unknown keys.
     */
    static class Bean {
        int code;
        String name;
    }

    /** Records what reached it, and whether it ran on the main thread. */
    static abstract class Recorder<T> extends OkHttpClientManager.ResultCallback<T> {
        /**
         * Volatile because the callback may set it on another thread while the test thread polls
         * it; the other fields are read only after done is seen.
         */
        volatile boolean done;
        boolean onMain;
        T value;
        Exception error;

        @Override
        public void onError(Request request, Exception e) {
            error = e;
            finish();
        }

        @Override
        public void onResponse(T response) {
            value = response;
            finish();
        }

        private void finish() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Recorder<T> await() {
            Looping.until(() -> done);
            return this;
        }
    }

    private HttpServer server;
    private String base;
    /**
     * A copy-on-write list, because the server's handler thread appends while the test thread
     * reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A request without a Content-Type header logs null in that place.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + read(exchange.getRequestBody()));
            String reply = path.equals("/bean") ? "{\"code\":1,\"name\":\"北苑\",\"other\":2}"
                    : path.equals("/null") ? "null" : path.equals("/bad") ? "{\"code\":" : "";
            byte[] bytes = reply.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body; /missing answers 404 with an empty
            // body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsJsonAndParsesReplyIntoCallbackTypeOnMainThread() {
        // Recorder is abstract, so the empty braces make an anonymous subclass, which keeps Bean
        // in its generic superclass where it can be read at runtime.
        Recorder<Bean> r = new Recorder<Bean>() { };
        OkHttpClientManager.postAsyn(base + "/bean", "{\"id\":\"7\"}", r);
        r.await();
        assertTrue(r.onMain);
        assertEquals(1, r.value.code);
        assertEquals("北苑", r.value.name);
        assertEquals("POST application/json; charset=utf-8 {\"id\":\"7\"}", requests.get(0));
    }

    @Test
    public void stringCallbackGetsRawBody() {
        Recorder<String> r = new Recorder<String>() { };
        OkHttpClientManager.getAsyn(base + "/bean", r);
        assertEquals("{\"code\":1,\"name\":\"北苑\",\"other\":2}", r.await().value);
        assertTrue(requests.get(0).startsWith("GET "));
    }

    @Test
    public void emptyOrNullBodyGivesNullResponse() {
        // A fresh Recorder is made for each path, because done stays true once set.
        for (String path : new String[] { "/empty", "/null" }) {
            Recorder<Bean> r = new Recorder<Bean>() { };
            OkHttpClientManager.postAsyn(base + path, "{}", r);
            r.await();
            assertNull(path, r.error);
            assertNull(path, r.value);
        }
    }

    @Test
    public void unparsableReplyHttpErrorOrNoServerGiveOnError() throws IOException {
        Recorder<Bean> bad = new Recorder<Bean>() { };
        OkHttpClientManager.postAsyn(base + "/bad", "{}", bad);
        assertTrue(bad.await().error instanceof JsonSyntaxException);
        assertTrue(bad.onMain);

        Recorder<Bean> missing = new Recorder<Bean>() { };
        OkHttpClientManager.postAsyn(base + "/missing", "{}", missing);
        assertTrue(missing.await().error instanceof IOException);

        // The socket is closed before use, so the port was free a moment ago and nothing is
        // expected to listen there.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder<Bean> refused = new Recorder<Bean>() { };
        OkHttpClientManager.getAsyn("http://127.0.0.1:" + closedPort + "/bean", refused);
        assertTrue(refused.await().error instanceof IOException);
    }

    @Test
    public void requestWithoutCallbackIsStillSent() {
        // With a null callback, the test can only wait for the server's log.
        OkHttpClientManager.postAsyn(base + "/bean", "{}", null);
        Looping.until(() -> requests.size() == 1);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads 1 KB chunks until end of stream, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
