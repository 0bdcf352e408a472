/*
 * Stand-in for the product's server (the API host and the web host of com.mivatec.feature.ApiUrls),
 * which cannot be had. A small working replacement for tests and local runs: it binds 127.0.0.1
 * only, answers every endpoint ApiUrls names in the envelope JsonResponseAdapter parses, serves
 * the web pages the browser screens load, and the covers and audio the answers point to. Content
 * comes from the data folder stubs/server-data; per-user state is kept in memory.
 * The app is pointed at it with the system properties mivatec.api.root and mivatec.web.root.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts and stops the server. {@code main(port [dataDir])} prints the bound port; tests call
 * {@link #start(int)} and {@link #stop()} in-process.
 */
public class StubServer {

    /** Data folder used when none is given; relative to the project root. */
    public static final String DEFAULT_DATA_DIR = "stubs/server-data";

    private static HttpServer server;
    private static ExecutorService executor;
    private static ServerState state;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : dataDirSetting());
        System.out.println(start(port, dataDir));
    }

    private static String dataDirSetting() {
        return System.getProperty("mivatec.server.data", DEFAULT_DATA_DIR);
    }

    /**
     * Starts the server on the data folder named by the system property mivatec.server.data (else
     * stubs/server-data). Port 0 picks a free port, or the port of an already set
     * mivatec.api.root on 127.0.0.1, so that ApiUrls, which reads its root once, stays right when
     * a later test starts the server again. Returns the bound port.
     */
    public static synchronized int start(int port) throws IOException {
        return start(port, new File(dataDirSetting()));
    }

    public static synchronized int start(int port, File dataDir) throws IOException {
        if (server != null) {
            return port();
        }
        state = new ServerState(Content.load(dataDir), new File(dataDir, "images"));
        int wanted = port != 0 ? port : portOfRootSetting();
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        } catch (BindException e) {
            if (port != 0 || wanted == 0) {
                throw e;
            }
            created = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        created.createContext("/", new Router(state));
        executor = Executors.newFixedThreadPool(4);
        created.setExecutor(executor);
        created.start();
        server = created;
        return port();
    }

    private static int portOfRootSetting() {
        String root = System.getProperty("mivatec.api.root", "");
        Matcher matcher = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/?$").matcher(root);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            state = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The root to give mivatec.api.root and mivatec.web.root, e.g. http://127.0.0.1:8080. */
    public static synchronized String root() {
        return "http://127.0.0.1:" + port();
    }

    /** The running server's state (users, orders, feedback), or null when stopped. */
    public static synchronized ServerState state() {
        return state;
    }

    /** One HTTP request: method, path, query and form values, and the root the client used. */
    static class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final String root;

        Call(String method, String path, Map<String, String> query, Map<String, String> form, String root) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.root = root;
        }

        /** A body value, else a query value, else "". */
        String param(String name) {
            String value = form.get(name);
            if (value == null) {
                value = query.get(name);
            }
            return value == null ? "" : value;
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer: status code, content type and body. */
    static class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int httpStatus, String contentType, String body) {
            return new Reply(httpStatus, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        /** The envelope JsonResponseAdapter parses, {"status":...,"message":...,"data":...}; no data when null. */
        static Reply envelope(String status, String message, Object data) {
            JSONObject envelope = new JSONObject(true);
            envelope.put("status", status);
            envelope.put("message", message);
            envelope.put("data", data);
            return text(200, "application/json", JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect));
        }

        /** A successful answer: status "200", message "ok". */
        static Reply ok(Object data) {
            return envelope("200", "ok", data);
        }

        /** An error answer: the error's status and message, no data. */
        static Reply error(Api.ApiError e) {
            return envelope(e.status, e.getMessage(), null);
        }
    }

    private static class Router implements com.sun.net.httpserver.HttpHandler {
        private final Api api;
        private final Pages pages;
        private final Media media;
        private final Comments comments;
        // the e-book reader's book info, catalog, chapter, bag and buy endpoints
        private final Reader reader = new Reader(StubServer.state);
        // the melnetro book-detail page
        private final BookDetail bookDetail = new BookDetail(StubServer.state, reader);

        Router(ServerState state) {
            this.api = new Api(state);
            this.pages = new Pages(state);
            this.media = new Media(state);
            this.comments = new Comments(state, reader);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Call call = readCall(exchange);
                Reply reply = comments.handles(call.path) ? comments.answer(call)
                        : Subscribe.handles(call.path) ? Subscribe.answer(call) // subscriptions
                        : Feed.handles(call.path) ? Feed.answer(call) // feed
                        : api.handles(call.path) ? api.answer(call)
                        : Misc.handles(call.path) ? new Misc(state).answer(call) // message centre, web bookstore, search and feedback
                        : pages.handles(call.path) ? pages.answer(call)
                        : reader.handles(call.path) ? reader.answer(call)
                        : bookDetail.handles(call.path) ? bookDetail.answer(call)
                        : media.answer(call);
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                boolean head = "HEAD".equals(call.method);
                exchange.sendResponseHeaders(reply.httpStatus, head ? -1 : reply.body.length);
                if (!head) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply.body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                byte[] body = ("{\"status\":\"500\",\"message\":\"" + e.getClass().getSimpleName() + "\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } finally {
                exchange.close();
            }
        }

        private Call readCall(HttpExchange exchange) throws IOException {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            Map<String, String> form = new LinkedHashMap<>();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0 && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
                form = decodeForm(new String(body, StandardCharsets.UTF_8));
            }
            return new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    decodeForm(exchange.getRequestURI().getRawQuery()), form, "http://" + host);
        }
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            try {
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                values.put(name, value);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
