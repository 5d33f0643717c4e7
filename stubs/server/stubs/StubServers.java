/*
 * Stand-ins for the outside servers the app talks to, on this machine: one HTTPS server on
 * 127.0.0.1:443 answering, by host name, for the panel (panel.example), weather (weather.example),
 * the promo page (promo.example) and TMDB (api.themoviedb.org, image.tmdb.org); and one HTTP
 * server on 127.0.0.1:8080 for the IPTV provider (provider.example). Runs and tests map those host
 * names to 127.0.0.1 with -Djdk.net.hosts.file and trust the stand-in's certificate with
 * -Djavax.net.ssl.trustStore (both made by build/stub-certs.sh). Each stand-in works from its data
 * file in stubs/data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StubServers {
    /** One request: its host, path, query, body and response. */
    public static final class Call {
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public final String body;

        Call(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            this.path = exchange.getRequestURI().getPath();
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(out);
            }
            this.body = out.toString("UTF-8");
        }

        public JSONObject json() throws Exception {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void send(int status, String type, byte[] bytes) throws Exception {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }

        public void json(int status, Object json) throws Exception {
            send(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static PanelStub panel;
    public static ProviderStub provider;
    public static WebStubs web;
    private static HttpsServer https;
    private static HttpServer http;

    public static JSONObject data(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data"), name)),
                StandardCharsets.UTF_8));
    }

    /** Starts both servers once, with fresh state from the data files. */
    public static synchronized void start() throws Exception {
        if (https != null) {
            reset();
            return;
        }
        reset();
        // The JDK's own TLS, whatever provider the host (Robolectric installs Conscrypt) puts first.
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        char[] pass = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> serve(exchange, true));
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 64);
        http.createContext("/", exchange -> serve(exchange, false));
        http.start();
    }

    /** Forgets what earlier calls changed. */
    public static synchronized void reset() throws Exception {
        panel = new PanelStub(data("panel.json"));
        provider = new ProviderStub(data("provider.json"));
        web = new WebStubs(data("web.json"));
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        https = null;
        http = null;
    }

    private static void serve(HttpExchange exchange, boolean secure) throws IOException {
        try {
            Call call = new Call(exchange);
            if (!secure) provider.handle(call);
            else if (call.host.equals("panel.example")) panel.handle(call);
            else web.handle(call);
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, msg.length);
            exchange.getResponseBody().write(msg);
        } finally {
            exchange.close();
        }
    }

    /** The objects of a JSON array, for for-each loops. */
    public static java.util.List<Object> each(org.json.JSONArray arr) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (int i = 0; i < arr.length(); i++) out.add(arr.opt(i));
        return out;
    }

    /** Runs the stand-ins until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins listening on 127.0.0.1:443 (https) and 127.0.0.1:8080 (http)");
        Thread.currentThread().join();
    }
}
