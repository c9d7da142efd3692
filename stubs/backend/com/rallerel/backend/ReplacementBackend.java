// Replacement for the app's backend (its servers can't be had here): a small HTTP server on
// 127.0.0.1 that does the real work of each call the app makes, from the request and the state
// it keeps in memory, and answers in the JSON the app's factories parse. Tests and the start
// command run it and point the app at it (see AppUnderTest).
package com.rallerel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementBackend {

    /** One call of the API: answers a request with a JSON object, array or plain text, or PNG bytes. */
    public interface Call {
        Object answer(Request request) throws Exception;
    }

    /** One section of the getalldata call: answers with the keys it puts into the reply. */
    public interface DataSection {
        JSONObject answer(Request request, Object arguments) throws Exception;
    }

    /** Thrown by a call to answer with an HTTP error status. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final BackendState state = new BackendState();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, DataSection> dataSections = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public ReplacementBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        route("/frontend/portfolio/", "getalldata", this::allData);
        AccountCalls.register(this);
        AdviceCalls.register(this);
        PortfolioCalls.register(this);
        SettingsCalls.register(this);
        BrokerageCalls.register(this);
        TearsheetCalls.register(this);
    }

    /** A call selected by its path alone. */
    public void route(String path, Call call) {
        calls.put(path, call);
    }

    /** A call selected by its path and its "action" parameter. */
    public void route(String path, String action, Call call) {
        calls.put(path + "#" + action, call);
    }

    /** A section of getalldata, asked for by a key of its "json" parameter with its arguments. */
    public void dataSection(String key, DataSection section) {
        dataSections.put(key, section);
    }

    /** getalldata: every section the "json" parameter names, their keys merged into one reply. */
    private Object allData(Request request) throws Exception {
        JSONObject asked = new JSONObject(request.param("json") == null ? "{}" : request.param("json"));
        JSONObject reply = new JSONObject();
        for (Iterator<String> keys = asked.keys(); keys.hasNext(); ) {
            String key = keys.next();
            DataSection section = dataSections.get(key);
            if (section == null) {
                throw new HttpError(400, "No such data: " + key);
            }
            JSONObject part = section.answer(request, asked.get(key));
            for (Iterator<String> names = part.keys(); names.hasNext(); ) {
                String name = names.next();
                reply.put(name, part.get(name));
            }
        }
        return reply;
    }

    public ReplacementBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = null;
        byte[] bytes = null;
        try {
            Request request = new Request(this, exchange, readAll(exchange.getRequestBody()));
            Call call = calls.get(request.path + "#" + request.param("action"));
            if (call == null) {
                call = calls.get(request.path);
            }
            if (call == null) {
                throw new HttpError(404, "No such call: " + request.path);
            }
            Object answer = call.answer(request);
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
            } else {
                body = String.valueOf(answer);
            }
            for (String cookie : request.cookiesToSet) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
        } catch (HttpError e) {
            status = e.status;
            body = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e);
        }
        exchange.getResponseHeaders().set("Content-Type", bytes != null ? "image/png" : "application/json; charset=utf-8");
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Form or query parameters, decoded. */
    static Map<String, String> decodeForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** One request: its path, its parameters (query and form body), its body and its session. */
    public static class Request {
        public final String path;
        public final String body;
        public final Map<String, String> params = new LinkedHashMap<>();
        final List<String> cookiesToSet = new java.util.ArrayList<>();
        private final ReplacementBackend backend;
        private final String sessionToken;

        Request(ReplacementBackend backend, HttpExchange exchange, String body) {
            this.backend = backend;
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            params.putAll(decodeForm(exchange.getRequestURI().getRawQuery()));
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(decodeForm(body));
            }
            String token = null;
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String header : cookies) {
                    for (String cookie : header.split(";")) {
                        String[] pair = cookie.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equals(BackendState.SESSION_COOKIE)) {
                            token = pair[1];
                        }
                    }
                }
            }
            this.sessionToken = token;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The signed-in user of this request's session, or null. */
        public BackendState.User user() {
            return backend.state.userOfSession(sessionToken);
        }

        /** The signed-in user; a request without a valid session is refused. */
        public BackendState.User requireUser() {
            BackendState.User user = user();
            if (user == null) {
                throw new HttpError(401, "Your session has expired. Please sign in again.");
            }
            return user;
        }

        /** Opens a session for the user: the response sets its cookie. */
        public void startSession(BackendState.User user) {
            cookiesToSet.add(BackendState.SESSION_COOKIE + "=" + backend.state.openSession(user) + "; Path=/");
        }
    }
}
