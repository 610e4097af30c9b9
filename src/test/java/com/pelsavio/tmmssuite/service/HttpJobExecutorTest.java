/*
 * Starts an in-process HTTP server on a loopback port whose handler answers each request with the
 * status code named in its path. Requests then go through HttpJobExecutor.execute. Only 200 and
 * 201 return the response body. Other statuses, 204 included, raise ServiceErrorException carrying
 * errno 1009 and the status code.
 */
package com.pelsavio.tmmssuite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 39 (backend sync): every queued server request goes through this executor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpJobExecutorTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path has the form /<code>, so a request for /500 makes the server reply 500; a
            // non-numeric path would throw inside the handler.
            int code = Integer.parseInt(path.substring(1));
            byte[] body = ("body of " + code).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, which a 204 reply needs; other
            // codes send the body with its exact byte length.
            exchange.sendResponseHeaders(code, code == 204 ? -1 : body.length);
            if (code != 204) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String run(int code) throws Exception {
        // The second argument is a per-call label built from the code, for example job500 for a
        // 500 request.
        return HttpJobExecutor.execute(new Request.Builder().url(base + code).build(), "job" + code);
    }

    @Test
    public void okAndCreatedReturnTheBody() throws Exception {
        assertEquals("body of 200", run(200));
        assertEquals("body of 201", run(201));
    }

    @Test
    public void otherStatusesThrowError1009WithTheStatus() throws Exception {
        // 204 is a success status in HTTP yet is still expected to fail, so only the two codes in
        // the first test count as accepted.
        for (int code : new int[] {204, 500}) {
            try {
                run(code);
                fail("status " + code + " accepted");
            } catch (ServiceErrorException e) {
                assertEquals(1009, e.errno());
                assertEquals(code, e.statusCode());
            }
        }
    }
}
