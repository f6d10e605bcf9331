package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (app.service.example, app2.service.example) and for the J track
 * search that /info points urlJ at (tracks.service.example), which can't be had here. It listens
 * on 127.0.0.1:443 with the certificate that scripts/cert.sh makes; stubs/hosts maps the names to
 * it. Its answers come from stubs/server/data: info.json (the /info settings, editable) and
 * catalogue.json with the audio files it serves.
 */
public class BackendServer {
    private static final Path DATA = Paths.get("stubs/server/data");
    private static BackendServer running;

    /** The /info settings; a test may change them before the app asks. */
    public JSONObject info;
    /** The click reports received on /ecoData, in order. */
    public final List<JSONObject> clicks = new ArrayList<>();
    private final JSONArray catalogue;
    private final HttpsServer server;

    /** Starts the server once for this JVM, or returns it with its settings read again. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer();
        }
        running.info = new JSONObject(read("info.json"));
        running.clicks.clear();
        return running;
    }

    private BackendServer() throws Exception {
        catalogue = new JSONArray(read("catalogue.json"));
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/server.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the security providers once a test starts, and
        // JSSE's curve table can't be built then; building it now, before, keeps it working.
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/audio/")) {
                Path file = DATA.resolve("audio").resolve(Paths.get(path).getFileName().toString());
                if (Files.exists(file)) {
                    send(exchange, 200, "audio/wav", Files.readAllBytes(file));
                    return;
                }
            } else if (host.equals("app.service.example") && path.equals("/info")) {
                sendJson(exchange, info.toString());
                return;
            } else if (host.equals("app.service.example") && path.equals("/ecoData")) {
                synchronized (clicks) {
                    clicks.add(new JSONObject(body));
                }
                sendJson(exchange, new JSONObject().put("status", "ok").toString());
                return;
            } else if (host.equals("app2.service.example") && path.equals("/topArtist")) {
                sendJson(exchange, topArtists().toString());
                return;
            } else if (host.equals("app2.service.example") && path.equals("/topSong")) {
                sendJson(exchange, topSongs().toString());
                return;
            } else if (host.equals("tracks.service.example") && path.equals("/tracks")) {
                sendJson(exchange, search(queryName(exchange.getRequestURI().getRawQuery()), host).toString());
                return;
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each artist of the catalogue once, in catalogue order. */
    private JSONArray topArtists() throws JSONException {
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; i < catalogue.length(); i++) {
            names.add(catalogue.getJSONObject(i).getString("artist_name"));
        }
        JSONArray result = new JSONArray();
        for (String name : names) {
            result.put(new JSONObject().put("name", name));
        }
        return result;
    }

    /** The catalogue's track titles. */
    private JSONArray topSongs() throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            result.put(new JSONObject().put("name", catalogue.getJSONObject(i).getString("name")));
        }
        return result;
    }

    /** Tracks whose title or artist contains the name, ignoring case, with their audio urls. */
    private JSONObject search(String name, String host) throws JSONException {
        String wanted = name.toLowerCase(Locale.ROOT).trim();
        JSONArray results = new JSONArray();
        for (int i = 0; i < catalogue.length() && !wanted.isEmpty(); i++) {
            JSONObject track = catalogue.getJSONObject(i);
            if (track.getString("name").toLowerCase(Locale.ROOT).contains(wanted)
                    || track.getString("artist_name").toLowerCase(Locale.ROOT).contains(wanted)) {
                JSONObject result = new JSONObject(track.toString());
                result.put("audio", "https://" + host + "/audio/" + result.remove("file"));
                results.put(result);
            }
        }
        JSONObject headers = new JSONObject().put("status", "success").put("results_count", results.length());
        return new JSONObject().put("headers", headers).put("results", results);
    }

    private static String queryName(String rawQuery) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("name=")) {
                return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
