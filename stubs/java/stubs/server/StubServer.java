// Stand-in for the app's backend (HTTP API, message socket, upload store and SMS gateway),
// written from its callers. Transport only: the state and the endpoints live in StubState.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP on one port (the API under /api/..., the upload store as path-style /bucket/key, the
 * earn-money page), newline-delimited JSON on the other (the message socket). Both on loopback.
 */
public class StubServer {

    private final HttpServer http;
    private final ServerSocket socketServer;
    private final ExecutorService pool;
    private final StubState state;
    private volatile boolean running = true;

    private StubServer(int httpPort, int socketPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        state = new StubState();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", new Handler());
        http.setExecutor(pool);
        socketServer = new ServerSocket(socketPort, 50, loopback);
        http.start();
        pool.execute(this::acceptLoop);
        state.seed();
    }

    /** Starts both servers; port 0 picks any free port. */
    public static StubServer start(int httpPort, int socketPort) {
        try {
            return new StubServer(httpPort, socketPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return socketServer.getLocalPort();
    }

    public void stop() {
        running = false;
        http.stop(0);
        try {
            socketServer.close();
        } catch (IOException ignored) {
        }
        state.closeAllConnections();
        pool.shutdownNow();
    }

    /** The last code "sent" by SMS to this phone, or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** Seconds a non-VIP user waits after each served recommended list (120 by default). */
    public void setRecommendCooldown(int seconds) {
        state.recommendCooldown = seconds;
    }

    public static void main(String[] args) {
        StubServer server = start(18080, 18081);
        System.out.println("[StubServer] HTTP on http://127.0.0.1:" + server.httpPort()
                + "/ , message socket on 127.0.0.1:" + server.socketPort());
        System.out.println("[StubServer] demo users: " + server.state.demoSummary());
    }

    // ---------------------------------------------------------------- HTTP

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getRawPath();
                String method = ex.getRequestMethod().toUpperCase();
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + httpPort();
                }
                byte[] body = readAll(ex.getRequestBody());
                if (path.toLowerCase().startsWith("/api/")) {
                    Map<String, String> params = new HashMap<>();
                    parseForm(ex.getRequestURI().getRawQuery(), params);
                    String type = ex.getRequestHeaders().getFirst("Content-Type");
                    if (type == null || !type.toLowerCase().startsWith("multipart/")) {
                        parseForm(new String(body, StandardCharsets.UTF_8), params);
                    }
                    String api = URLDecoder.decode(path.substring(1), "UTF-8");
                    String json = state.api(api, params, host);
                    send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                } else if ("/earn".equalsIgnoreCase(path)) {
                    send(ex, 200, "text/html; charset=utf-8",
                            state.earnPage().getBytes(StandardCharsets.UTF_8));
                } else if ("PUT".equals(method) || "POST".equals(method)) {
                    String key = URLDecoder.decode(path.substring(1), "UTF-8");
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    if (state.putObject(key, body, auth)) {
                        // A bare 200 is what the OSS SDK needs (BUILD.md pitfall 7).
                        send(ex, 200, null, new byte[0]);
                    } else {
                        send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error>"
                                + "<Code>AccessDenied</Code><Message>unknown token</Message></Error>")
                                .getBytes(StandardCharsets.UTF_8));
                    }
                } else if ("GET".equals(method) || "HEAD".equals(method)) {
                    String key = URLDecoder.decode(path.substring(1), "UTF-8");
                    byte[] data = state.getObject(key);
                    if (data == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        String type = URLConnection.guessContentTypeFromName(key);
                        if (key.endsWith(".amr")) {
                            type = "audio/amr";
                        }
                        send(ex, 200, type == null ? "application/octet-stream" : type,
                                "HEAD".equals(method) ? null : data);
                    }
                } else {
                    send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- message socket

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = socketServer.accept();
                pool.execute(() -> serveConnection(s));
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // pool shut down while stopping
                return;
            }
        }
    }

    /** First line: the user's token. Then one JSON frame per line in both directions. */
    private void serveConnection(Socket s) {
        Conn conn = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String token = in.readLine();
            conn = new Conn(s, token == null ? "" : token.trim());
            if (!state.attach(conn)) {
                conn.send("{\"type\":\"error\",\"code\":\"1001\",\"msg\":\"请先登录\"}");
                return;
            }
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                JsonObject frame;
                try {
                    frame = JsonParser.parseString(line).getAsJsonObject();
                } catch (Exception bad) {
                    conn.send("{\"type\":\"error\",\"code\":\"1\",\"msg\":\"bad frame\"}");
                    continue;
                }
                state.onFrame(conn, frame);
            }
        } catch (IOException ignored) {
            // connection dropped
        } finally {
            if (conn != null) {
                state.detach(conn);
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One open message-socket connection. */
    static class Conn {
        final Socket socket;
        final String token;
        final Writer out;
        volatile String uid;

        Conn(Socket socket, String token) throws IOException {
            this.socket = socket;
            this.token = token;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String frame) {
            try {
                out.write(frame);
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static final Gson GSON = new Gson();
}
