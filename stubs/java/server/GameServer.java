// Stand-in for the game's servers (account server, report targets, log and config servers), which
// can't be had here: one small HTTP server on 127.0.0.1:18480, the port the settings in
// src/main/assets name. Every request is recorded as "METHOD path body" (and printed as
// "server <- METHOD path"); a path with a route gets
// that route's answer, any other gets {"code":0,"msg":"ok"}. The launcher and the tests start it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    public static final int PORT = 18480;
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    public interface Route {
        /** Answers one request; the status is 200 unless the route sets another. */
        byte[] answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        AccountServer.register();
        MsdkServer.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path + " " + new String(body, StandardCharsets.UTF_8));
                System.out.println("server <- " + exchange.getRequestMethod() + " " + path);
                Route route = routes.get(path);
                byte[] answer;
                try {
                    answer = route != null ? route.answer(exchange, body)
                            : "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("X-Status", "500");
                }
                String status = exchange.getResponseHeaders().getFirst("X-Status");
                exchange.sendResponseHeaders(status != null ? Integer.parseInt(status) : 200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }
}
