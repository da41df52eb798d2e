package bidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bid server, on 127.0.0.1. The apps JSON maps an app id to
 * {"settings": {...}, "bids": {"int": n, "bnr": n}}.
 * getApp (param appId) answers {"data": [settings]}; bidData (params appId, type, net) answers
 * {"bid": the app's bid for that type, "fb": net}; an unknown app or type gets 404. Both take GET
 * and POST form parameters. Every request is kept, with its path under "path".
 * It answers over HTTPS, with a certificate for m.adexchange.example that keytool makes once per
 * JVM. PORT takes the CONNECT of an HTTPS proxy and passes the bytes on to that HTTPS server, so
 * the library reaches it through -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 * -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=bidserver.
 */
public class BidServer {
    public static final String PASSWORD = "bidserver";
    private static String keyStore;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final JSONObject apps;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Port 0 takes a free port.
     */
    public BidServer(int port, String appsJson) throws Exception {
        apps = new JSONObject(appsJson);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(getKeyStore()))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/rest/api/cached/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!proxy.isClosed()) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    /**
     * The PKCS12 file, password PASSWORD, with the key and certificate of m.adexchange.example.
     */
    public static synchronized String getKeyStore() throws IOException, InterruptedException {
        if (keyStore == null) {
            String file = Files.createTempDirectory("bidserver").resolve("bidserver.p12").toString();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", file, "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "bidserver",
                    "-keyalg", "EC", "-dname", "CN=m.adexchange.example", "-ext", "san=dns:m.adexchange.example", "-validity", "2")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keyStore = file;
        }
        return keyStore;
    }

    /**
     * Points this JVM's HTTPS proxy and trust store at this server, as the -D flags above do.
     */
    public void useFromThisJvm() throws IOException, InterruptedException {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
        System.setProperty("javax.net.ssl.trustStore", getKeyStore());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public List<Map<String, String>> getRequests() {
        return requests;
    }

    public void stop() throws IOException {
        server.stop(0);
        proxy.close();
    }

    /**
     * Answers a CONNECT request, whatever its target, then passes the bytes both ways between the
     * client and the HTTPS server until either side ends.
     */
    private void tunnel(Socket client) throws IOException {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int ends = 0, b; ends < 4 && (b = in.read()) != -1; ) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                in.transferTo(target.getOutputStream());
                target.shutdownOutput();
            });
            target.getInputStream().transferTo(c.getOutputStream());
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the socket closed
            }
        });
        thread.setDaemon(true);
        thread.start();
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
        System.out.println("bid server on 127.0.0.1:" + server.getPort() + ", key store " + getKeyStore());
    }
}
