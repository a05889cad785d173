package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the app's REST server, which can't be had. It answers the app's POST JSON calls at
 * {@code <api base><endpoint name>} and serves stored media under the media base, on 127.0.0.1.
 * State lives in memory and starts from seed.json beside this file; every reply is computed from
 * the request and that state. Tests start it in-process; {@code main} runs it alone.
 */
public final class StubServer {
    private final HttpServer http;
    private final Map<String, Function<Map<String, Object>, Map<String, Object>>> endpoints = new HashMap<>();
    /** Stored media by path under the media base. */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    /** Endpoint names in the order they were called, for tests that check what was sent. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Object> seed;
    /** Users by id: id, fullname, username, email, mobile, password, profile, user_bio, tokens. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** Posts in the order they were made. */
    public final List<Map<String, Object>> posts = Collections.synchronizedList(new ArrayList<>());
    /** Tags: id, name, category_id, new. */
    final List<Map<String, Object>> tags = new ArrayList<>();
    /** The OTP last sent to each mobile number (sign-up and password reset). */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    private int nextId = 1000;
    /** While set, calls are dropped unanswered, as when the network is lost (tests set it). */
    public volatile boolean unreachable;

    @SuppressWarnings("unchecked")
    private StubServer(int port, Path seedFile) throws IOException {
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        for (Map<String, Object> user : list("users")) {
            Map<String, Object> copy = new LinkedHashMap<>(user);
            copy.put("tokens", new ArrayList<String>());
            users.put(String.valueOf(user.get("id")), copy);
        }
        tags.addAll(list("tags"));
        endpoints.put("get_language_json", this::languageJson);
        endpoints.put("get_total_language", this::totalLanguage);
        Accounts.register(this);
        Posts.register(this);
        Feeds.register(this);
        Comments.register(this);
        Profiles.register(this);
        Search.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/media/", this::serveMedia);
        http.start();
    }

    /** Starts on the given port (0 for a free one) with the seed data in stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
    }

    public String apiBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public String mediaBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/media/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("api base:   " + server.apiBase());
        System.out.println("media base: " + server.mediaBase());
    }

    void endpoint(String name, Function<Map<String, Object>, Map<String, Object>> handler) {
        endpoints.put(name, handler);
    }

    /** Endpoints whose request is not JSON (multipart uploads) get the raw body and headers. */
    final Map<String, Function<HttpExchange, Map<String, Object>>> rawEndpoints = new HashMap<>();

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** The user whose id and token the request carries, or null (a lost session to the app). */
    Map<String, Object> auth(Map<String, Object> request) {
        Map<String, Object> user = users.get(String.valueOf(request.get("id")));
        if (user == null || !((List<?>) user.get("tokens")).contains(String.valueOf(request.get("token")))) return null;
        return user;
    }

    static Map<String, Object> sessionLost() {
        Map<String, Object> reply = fail("Session expired, please log in again");
        reply.put("data", reply.get("message"));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private void api(HttpExchange exchange) throws IOException {
        if (unreachable) {
            exchange.close();
            return;
        }
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        if (rawEndpoints.containsKey(name)) {
            calls.add(name);
            send(exchange, 200, "application/json", (Json.write(rawEndpoints.get(name).apply(exchange)) + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Function<Map<String, Object>, Map<String, Object>> endpoint = endpoints.get(name);
        if (endpoint == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        calls.add(name);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, Object> request = text.startsWith("{") ? (Map<String, Object>) Json.parse(text) : new LinkedHashMap<>();
        Map<String, Object> reply;
        try {
            reply = endpoint.apply(request);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A null reply means the thing asked for is not there: the reply is HTTP 404.
        if (reply == null) send(exchange, 404, "application/json", Json.write(fail("Not found")).getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        byte[] bytes = media.get(exchange.getRequestURI().getPath().substring("/media/".length()));
        if (bytes == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "application/octet-stream", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", 1);
        return reply;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", 0);
        reply.put("message", message);
        return reply;
    }

    /** The name of a category in a language, as get_language_json gives it. */
    String categoryName(Object categoryId, Object languageId) {
        for (Map<String, Object> category : list("categories")) {
            if (String.valueOf(category.get("id")).equals(String.valueOf(categoryId))) {
                Object name = ((Map<?, ?>) category.get("names")).get(String.valueOf(languageId));
                return String.valueOf(name != null ? name : ((Map<?, ?>) category.get("names")).get("2"));
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) seed.get(key);
    }

    /** Labels, categories and settings for one language (language_id, as an int or a string). */
    private Map<String, Object> languageJson(Map<String, Object> request) {
        String id = String.valueOf(request.get("language_id"));
        for (Map<String, Object> language : list("languages")) {
            if (String.valueOf(language.get("id")).equals(id)) {
                if (language.get("labels") == null) return fail(language.get("language_name") + " is not available yet");
                Map<String, Object> reply = ok();
                reply.put("data", language.get("labels"));
                List<Map<String, Object>> categories = new ArrayList<>();
                for (Map<String, Object> category : list("categories")) {
                    Map<String, Object> named = new LinkedHashMap<>(category);
                    named.put("category_name", categoryName(category.get("id"), id));
                    named.remove("names");
                    categories.add(named);
                }
                reply.put("categories", categories);
                reply.put("ad_setting", seed.get("ad_setting"));
                reply.put("download", seed.get("download"));
                return reply;
            }
        }
        return fail("No language with id " + id);
    }

    /** The languages the app offers, as {id, language_name}. */
    private Map<String, Object> totalLanguage(Map<String, Object> request) {
        List<Map<String, Object>> languages = new ArrayList<>();
        for (Map<String, Object> language : list("languages")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", String.valueOf(language.get("id")));
            entry.put("language_name", language.get("language_name"));
            languages.add(entry);
        }
        Map<String, Object> reply = ok();
        reply.put("data", languages);
        return reply;
    }
}
