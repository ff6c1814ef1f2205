/*
 * Stand-in for the agency's backend, which can't be had here: a small working replacement on the JDK's HTTP server.
 * It answers the app's POST forms at BASE_URL + "app/<name>" with JSON computed from an in-memory state that is loaded
 * at start from the data files in stubs/server/data/ and changed by what the app writes. Not the maker's code.
 *
 * Standalone:  java stubserver.Server PORT [DATA_DIR]   (see README)
 * In tests:    Server.start(0) on a free loopback port.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Server {

    /** One endpoint: computes the reply from the state and the request. */
    public interface Endpoint {
        JsonObject handle(Call call) throws Exception;
    }

    /** A page the app opens in its WebView. */
    public interface Page {
        String render(State state);
    }

    private static class Route {
        final boolean signed;
        final Endpoint endpoint;

        Route(boolean signed, Endpoint endpoint) {
            this.signed = signed;
            this.endpoint = endpoint;
        }
    }

    public final State state;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();

    public Server(int port, File dataDir) throws IOException {
        state = State.load(dataDir);
        Accounts.register(this);
        Home.register(this);
        Clients.register(this);
        Leads.register(this);
        Receptions.register(this);
        Contracts.register(this);
        Approvals.register(this);
        Tasks.register(this);
        Products.register(this);
        Me.register(this);
        Orders.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server with the data files of this folder; port 0 takes a free one. */
    public static Server start(int port) throws IOException {
        return new Server(port, new File("stubs/server/data"));
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("backend stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** An endpoint that checks the request's sign against a live session (the app's signed forms). */
    public void signed(String name, Endpoint endpoint) {
        routes.put(name, new Route(true, endpoint));
    }

    /** An endpoint the app calls with a plain form (login, SMS codes). */
    public void open(String name, Endpoint endpoint) {
        routes.put(name, new Route(false, endpoint));
    }

    public void page(String name, Page page) {
        pages.put(name, page);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (Uploads.serve(state, exchange) || Home.serve(state, exchange)) {
                return;
            }
            if (path.startsWith("/page/") && pages.containsKey(path.substring(6))) {
                String html;
                synchronized (state) {
                    html = pages.get(path.substring(6)).render(state);
                }
                send(exchange, 200, "text/html; charset=utf-8", html);
                return;
            }
            Route route = path.startsWith("/app/") ? routes.get(path.substring(5)) : null;
            if (route == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint: " + path);
                return;
            }
            Map<String, String> form = parseForm(exchange);
            JsonObject reply;
            synchronized (state) {
                Session session = route.signed ? state.checkSign(form) : null;
                if (route.signed && session == null) {
                    reply = Call.reply("2", "登录超时，请重新登录");
                } else {
                    try {
                        reply = route.endpoint.handle(new Call(form, state, session));
                    } catch (Call.Refused e) {
                        reply = Call.reply("0", e.getMessage());
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
