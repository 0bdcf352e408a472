/*
 * Exercises the request pipeline end to end against a real HTTP server on the loopback address.
 * Each test builds a GET request through Builder with a BaseChecker, a JSON body adapter and an
 * optional Monitor, then sends it. The first test checks the parsed JSONObject and the response
 * headers; the second checks the CheckException that a failing status raises. startServer and
 * stopServer bracket every test, so each test gets a fresh server and a fresh mBaseUrl.
 */
package com.bravadex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravadex.android.network.adapter.JsonObjectResponseBodyAdapter;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private HttpServer mServer;
    private String mBaseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so repeated runs don't collide. The real port is
        // read back into mBaseUrl after start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/book", exchange -> {
            byte[] body = "{\"name\":\"小熊\",\"pages\":12}".getBytes("UTF-8");
            // Two Set-Cookie headers with the same name let the test check that repeated headers
            // are all kept, not overwritten.
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            // The length is the byte count of the UTF-8 body, not the string length, because the
            // name holds multibyte characters.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        mServer.createContext("/broken", exchange -> {
            byte[] body = "{\"error\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to end.
        mServer.stop(0);
    }

    /**
     * Only the path and the monitor vary between tests. A null monitor means nothing is tracked.
     */
    private Request<Object, JSONObject> request(String path, Monitor<Object, JSONObject> monitor) {
        return new Builder<Object, JSONObject>()
                .setUrl(mBaseUrl + path)
                .setRequestMethod("GET")
                .setChecker(new BaseChecker<Object, JSONObject>())
                .setMonitor(monitor)
                .setResponseBodyAdapter(new JsonObjectResponseBodyAdapter())
                .build();
    }

    @Test
    public void parsesJsonAndKeepsRepeatedHeaders() throws Exception {
        Response<Object, JSONObject> response = request("/book", null).sendSync();
        JSONObject data = new Processor<>(response).execute();

        assertEquals(200, response.getCode());
        assertEquals("小熊", data.getString("name"));
        assertEquals(12, data.getInt("pages"));
        // headers returns every value in arrival order. header, asked with a lower-case name,
        // still finds "b=2", the later of the two, so that lookup ignores case.
        assertEquals(Arrays.asList("a=1", "b=2"), response.headers("Set-Cookie"));
        assertEquals("b=2", response.header("set-cookie"));
    }

    @Test
    public void serverErrorFailsTheCheck() throws Exception {
        final List<Integer> tracked = new ArrayList<>();
        Request<Object, JSONObject> request = request("/broken", new Monitor<Object, JSONObject>() {
            @Override
            public void onTrack(int state, Request<Object, JSONObject> request, Response<Object, JSONObject> response) {
                tracked.add(state);
            }
        });
        try {
            request.sendAndWaitFor();
            fail("a 500 answer must not be parsed");
        } catch (CheckException e) {
            // The check's message must name the status code 500.
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
        }
        // The monitor sees exactly one state, 2, for the failed request.
        assertEquals(Arrays.asList(2), tracked);
    }
}
