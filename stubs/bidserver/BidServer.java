package bidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bid server, on 127.0.0.1. The apps JSON maps an app id to
 * {"settings": {...}, "bids": {"int": n, "bnr": n}}.
 * getApp (param appId) answers {"data": [settings]}; bidData (params appId, type, net) answers
 * {"bid": the app's bid for that type, "fb": net}; an unknown app or type gets 404. Both take GET
 * and POST form parameters. Every request is kept, with its path under "path".
 * The library reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class BidServer {
    private final HttpServer server;
    private final JSONObject apps;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Port 0 takes a free port.
     */
    public BidServer(int port, String appsJson) throws Exception {
        apps = new JSONObject(appsJson);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/api/cached/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Map<String, String>> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = read(exchange);
        JSONObject app = apps.optJSONObject(params.get("appId"));
        JSONObject reply = null;
        try {
            if (app != null && params.get("path").endsWith("/getApp")) {
                reply = new JSONObject().put("data", new JSONArray().put(app.getJSONObject("settings")));
            } else if (app != null && params.get("path").endsWith("/bidData") && app.getJSONObject("bids").has(params.get("type"))) {
                reply = new JSONObject().put("bid", app.getJSONObject("bids").getInt(params.get("type"))).put("fb", params.get("net"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(exchange, reply);
    }

    private Map<String, String> read(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestMethod().equals("POST")) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            form = body.toString(StandardCharsets.UTF_8);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("path", exchange.getRequestURI().getPath());
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        System.out.println("bid server: " + exchange.getRequestMethod() + " " + params);
        requests.add(params);
        return params;
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] body = (reply == null ? "{\"error\":\"unknown app or type\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * java bidserver.BidServer PORT APPS_FILE
     */
    public static void main(String[] args) throws Exception {
        BidServer server = new BidServer(Integer.parseInt(args[0]),
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("bid server on 127.0.0.1:" + server.getPort());
    }
}
