// Stand-in for the two servers that the app talks to and that can't be had here: its own
// (Constants.baseUrl: getData and logCount, form posts) and the track search server whose
// addresses getData hands out (search pages and audio). It serves the tones listed in
// stubs/server/catalogue.txt ("title|seconds" a line) from 127.0.0.1, for runs and tests.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    static final int SEARCH_PAGE = 10;
    /** Set by a test: down answers every request with 503, serviceStatus is what getData reports. */
    public static volatile boolean down;
    public static volatile int serviceStatus = 1;
    private static final Map<String, Integer> counters = new ConcurrentHashMap<>();
    private final List<String[]> tones = new ArrayList<>();
    private final String base;

    /**
     * Starts the one server of this JVM on a free port, if it isn't running yet, and returns its
     * getData address: what Constants.baseUrl is to point at.
     */
    public static synchronized String start() throws IOException {
        String url = System.getProperty("stubserver.url");
        if (url == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            StubServer server = new StubServer("http://127.0.0.1:" + http.getAddress().getPort());
            http.createContext("/", server::handle);
            http.start();
            url = server.base + "/api.php";
            System.setProperty("stubserver.url", url);
        }
        return url;
    }

    /** The counter that logCount adds to: type is dl_count or like_count. */
    public static int count(String type, String itemId) {
        return counters.getOrDefault(type + ":" + itemId, 0);
    }

    StubServer(String base) throws IOException {
        this.base = base;
        for (String line : Files.readAllLines(Paths.get("stubs/server/catalogue.txt"))) {
            if (!line.isEmpty())
                tones.add(line.split("\\|"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                send(exchange, 503, "text/plain", "down".getBytes());
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api.php")) {
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", fields.containsKey("log_type") ? logCount(fields) : getData(fields));
            } else if (path.equals("/search")) {
                send(exchange, 200, "application/json", search(form(exchange.getRequestURI().getRawQuery())));
            } else if (path.startsWith("/audio/") || path.startsWith("/play/")) {
                String id = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\..*$", "");
                int index = Integer.parseInt(id) - 1;
                if (index < 0 || index >= tones.size())
                    send(exchange, 404, "text/plain", "no such tone".getBytes());
                else
                    send(exchange, 200, "audio/wav", wav(index));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private byte[] getData(Map<String, String> fields) {
        int page = Integer.parseInt(fields.get("page"));
        int limit = Integer.parseInt(fields.get("limit"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, tones.size()); i++) {
            String id = String.valueOf(i + 1);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("item_id", id);
            item.put("title", tones.get(i)[0]);
            item.put("link_play", base + "/audio/" + id + ".mp3");
            item.put("file_extension", "mp3");
            item.put("dl_count", count("dl_count", id));
            item.put("like_count", count("like_count", id));
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("service_status", serviceStatus);
        data.put("url_search", base + "/search?q=KEY_SEARCH");
        data.put("search_next", "&limit=" + SEARCH_PAGE);
        data.put("url_search_play", base + "/play/{TRACK_ID}.mp3");
        data.put("download_important", 0);
        data.put("current_date", System.currentTimeMillis());
        data.put("current_page", page);
        data.put("items", items);
        String encoded = Base64.getEncoder().encodeToString(json(data));
        return json(Map.of("data", encoded));
    }

    private byte[] logCount(Map<String, String> fields) {
        counters.merge(fields.get("log_type") + ":" + fields.get("item_id"), 1, Integer::sum);
        return json(Map.of("status", 1));
    }

    /** The hits for q from offset on: limit of them, SEARCH_PAGE when the request names none. */
    private byte[] search(Map<String, String> query) {
        String q = query.getOrDefault("q", "").toLowerCase();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(SEARCH_PAGE)));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (int i = 0; i < tones.size(); i++) {
            if (tones.get(i)[0].toLowerCase().contains(q)) {
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("id", i + 1);
                hit.put("title", tones.get(i)[0]);
                hit.put("duration", Integer.parseInt(tones.get(i)[1]) * 1000);
                hit.put("downloadable", true);
                hits.add(hit);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("collection", hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size())));
        page.put("total_results", hits.size());
        page.put("next_href", base + "/search?q=" + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&offset=" + (offset + limit));
        return json(page);
    }

    /** A tone of the catalogue's length: 8 kHz, 8-bit mono PCM, its pitch set by its place. */
    private byte[] wav(int index) {
        // The data is WAV, though getData's items call these files mp3 and their addresses end in
        // .mp3.
        int rate = 8000, samples = rate * Integer.parseInt(tones.get(index)[1]);
        double hertz = 220 + 20 * index;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        writeInt(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        out.writeBytes("data".getBytes());
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++)
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hertz * i / rate)));
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static byte[] json(Object value) {
        return new Gson().toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
