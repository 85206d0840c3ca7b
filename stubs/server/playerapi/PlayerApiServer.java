/*
 * Stand-in for the player API server, which can't be had. It runs on loopback for the tests and
 * the start command, serves the paths of the player API from the plain data files under
 * /playerapi/ on the class path (stubs/data/playerapi), and keeps what the app posts (statistics,
 * chat comments and reports, RFI pings, Adobe Mobile hits) in memory, where the tests read it; a
 * posted chat comment joins its topic's comments. media/live.wav is served as a live stream: its
 * file over and over until the client closes.
 * In served data files "{base}" becomes the base URL, and "{today}" and "{yesterday}" become the
 * current time and the time one day earlier, so creation dates stay relative to the run.
 */
package playerapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final int port;
    /** Raw bodies (POST) or query strings (RFI ping, Adobe GET hit) per path, in arrival order. */
    private final Map<String, List<String>> posted;
    /** Chat comments per topic: the data file's list plus the stored posts. */
    private final Map<String, JsonArray> comments = new HashMap<>();

    private PlayerApiServer(HttpServer server, Map<String, List<String>> posted) {
        this.server = server;
        this.posted = posted;
        this.port = server.getAddress().getPort();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port), or returns the one this JVM
     * already runs there. Robolectric loads this class once per sandbox, so the running servers
     * are kept in the system properties, where every copy of the class finds them.
     */
    @SuppressWarnings("unchecked")
    public static synchronized PlayerApiServer start(int port) {
        Object[] running = (Object[]) System.getProperties().get(key(port));
        if (running != null) {
            return new PlayerApiServer((HttpServer) running[0], (Map<String, List<String>>) running[1]);
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            PlayerApiServer started = new PlayerApiServer(server, new HashMap<>());
            server.createContext("/", started::handle);
            server.start();
            System.getProperties().put(key(started.port), new Object[]{server, started.posted});
            return started;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String key(int port) {
        return "playerapi.server." + port;
    }

    /** "http://localhost:<port>/", the base URL the app's API setting must hold. */
    public String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    public void stop() {
        System.getProperties().remove(key(port));
        server.stop(0);
    }

    /**
     * What was posted to a path such as "statistics", "chat/topic1/comments" or
     * "chat/topic1/reports" (raw bodies), the query strings of the pings to "rfi", or the Adobe
     * Mobile hits to "b/ss/..." kept under "b/ss".
     */
    public List<String> posted(String path) {
        synchronized (posted) {
            return new ArrayList<>(posted.getOrDefault(path, new ArrayList<>()));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String[] parts = path.split("/");
        if (path.equals("media/live.wav")) {
            // a live stream's answer lasts while it is read, so it gets its own thread
            byte[] file = resource(path);
            Thread thread = new Thread(() -> live(exchange, file));
            thread.setDaemon(true);
            thread.start();
            return;
        }
        boolean post = "POST".equals(exchange.getRequestMethod());
        String body = post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
        String type = JSON;
        String key = path.startsWith("b/ss/") ? "b/ss" : path;
        byte[] answer;
        synchronized (posted) {
            if (post || key.equals("b/ss")) {
                posted.computeIfAbsent(key, k -> new ArrayList<>()).add(post ? body : query);
            }
            if (parts[0].equals("station") && parts.length == 2) {
                answer = data(parts[1] + ".json");
            } else if (parts[0].equals("station") && parts.length == 3) {
                answer = resource(parts[1] + ".json") == null ? null : data(parts[2] + "_" + parts[1] + ".json");
            } else if (path.equals("application")) {
                answer = data("application.json");
            } else if (post && (path.equals("statistics") || (parts[0].equals("chat") && parts.length == 3 && parts[2].equals("reports")))) {
                answer = bytes("{}");
            } else if (path.equals("rfi")) {
                posted.computeIfAbsent(path, k -> new ArrayList<>()).add(query);
                answer = new byte[0];
            } else if (key.equals("b/ss")) {
                answer = new byte[0];
            } else if (path.equals("artwork")) {
                answer = artwork(query);
            } else if (parts[0].equals("chat") && parts.length == 3 && parts[2].equals("comments")) {
                answer = bytes(GSON.toJson(post ? addComment(parts[1], body) : comments(parts[1])));
            } else if ((parts[0].equals("media") || parts[0].equals("images")) && parts.length == 2) {
                answer = resource(path);
                type = contentType(path);
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    /** Sends the file again every 200 ms until the client closes the connection. */
    private static void live(HttpExchange exchange, byte[] file) {
        try (HttpExchange live = exchange) {
            live.getResponseHeaders().set("Content-Type", contentType(live.getRequestURI().getPath()));
            live.sendResponseHeaders(200, 0);
            while (true) {
                live.getResponseBody().write(file);
                live.getResponseBody().flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the client has closed the stream
        }
    }

    private byte[] artwork(String query) throws IOException {
        String track = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("track=")) {
                track = URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        JsonObject table = GSON.fromJson(new String(data("artwork.json"), StandardCharsets.UTF_8), JsonObject.class);
        if (track == null || !table.has(track)) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.add("imageUrl", table.get(track));
        return bytes(GSON.toJson(info));
    }

    private JsonArray comments(String topicId) {
        JsonArray list = comments.get(topicId);
        if (list == null) {
            byte[] file = data("chat_" + topicId + ".json");
            list = file == null ? new JsonArray() : GSON.fromJson(new String(file, StandardCharsets.UTF_8), JsonArray.class);
            comments.put(topicId, list);
        }
        return list;
    }

    /** Stores the posted comment under a generated id at the end of the topic's list. */
    private JsonObject addComment(String topicId, String body) {
        JsonObject comment = GSON.fromJson(body, JsonObject.class);
        comment.addProperty("id", UUID.randomUUID().toString());
        comments(topicId).add(comment);
        return comment;
    }

    /** A data file with its placeholders substituted, or null when there is none. */
    private byte[] data(String name) {
        byte[] file = resource(name);
        if (file == null) {
            return null;
        }
        ZonedDateTime now = ZonedDateTime.now();
        return bytes(new String(file, StandardCharsets.UTF_8)
                .replace("{base}", baseUrl())
                .replace("{today}", DATE_FORMAT.format(now))
                .replace("{yesterday}", DATE_FORMAT.format(now.minusDays(1))));
    }

    private static byte[] resource(String name) {
        try (InputStream in = PlayerApiServer.class.getResourceAsStream("/playerapi/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String contentType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "wav":
                return "audio/wav";
            case "mp4":
                return "video/mp4";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }
}
