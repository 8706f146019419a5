/*
 * Stand-in for the app's statistics and pay server (Config.BASE_URL), run on loopback.
 * /statistics/* records what it is sent and answers {"code":0,"msg":"ok"};
 * /pay/getOrder?amount= creates an order that stays unpaid; /pay/payNum counts paid orders.
 */
package csserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CsServer implements HttpHandler {
    private final HttpServer server;
    private final String context;
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** prepay id -> paid; nothing here pays an order */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();

    /** Listens on loopback at the port and path of baseUrl, e.g. http://127.0.0.1:18080/csServer */
    public CsServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        context = uri.getPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(context, this);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + context;
    }

    /** Each statistics request as "path?query" (GET) or "path?body" (POST), in order of arrival. */
    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(context.length());
        String query = exchange.getRequestURI().getRawQuery();
        String reply;
        if (path.startsWith("/statistics/")) {
            String body = read(exchange.getRequestBody());
            received.add(path + "?" + (body.isEmpty() ? (query == null ? "" : query) : body));
            reply = "{\"code\":0,\"msg\":\"ok\"}";
        } else if (path.equals("/pay/getOrder")) {
            reply = getOrder(query);
        } else if (path.equals("/pay/payNum")) {
            int paid = 0;
            for (boolean isPaid : orders.values()) {
                if (isPaid) {
                    paid++;
                }
            }
            reply = "{\"code\":0,\"data\":{\"num\":" + paid + "}}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String getOrder(String query) {
        float amount;
        try {
            amount = Float.parseFloat(query.substring(query.indexOf("amount=") + "amount=".length()));
        } catch (RuntimeException e) {
            return "{\"code\":1,\"msg\":\"bad amount\"}";
        }
        if (!(amount >= 0.01f)) {
            return "{\"code\":1,\"msg\":\"bad amount\"}";
        }
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        orders.put(prepayId, false);
        return "{\"code\":0,\"data\":{\"appid\":\"YOUR_WECHAT_APP_ID\",\"prepay_id\":\"" + prepayId
                + "\",\"nonce_str\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        CsServer server = new CsServer(args.length > 0 ? args[0] : "http://127.0.0.1:8080/csServer");
        System.out.println("listening at " + server.getBaseUrl());
    }
}
