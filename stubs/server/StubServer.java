/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on a free loopback port
 * (the JDK's com.sun.net.httpserver). It keeps its state in memory, seeded from data.json beside
 * it, and computes each answer from that state and the request. It also serves the Realtime
 * Database's REST shape (GET /<path>.json) for the database stand-in.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.UUID;

public final class StubServer {
    private final Path folder;
    private final JsonObject state;
    private HttpServer server;

    /** A server seeded from stubs/server/data.json of the project in the working directory. */
    public StubServer() throws IOException {
        this(Paths.get("stubs", "server"));
    }

    public StubServer(Path folder) throws IOException {
        this.folder = folder;
        this.state = JsonParser.parseString(
                new String(Files.readAllBytes(folder.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on a free loopback port and returns the base address, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port();
    }

    /** The live state; tests change it to shape the next answers. */
    public JsonObject state() {
        return state;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith(".json")) {
                send(exchange, 200, database(path.substring(0, path.length() - ".json".length())));
            } else if (path.startsWith("/profile/")) {
                profile(exchange, path.substring("/profile/".length()));
            } else if (path.equals("/artwork")) {
                artwork(exchange);
            } else if (path.equals("/login")) {
                login(exchange, body(exchange));
            } else if (path.equals("/events")) {
                event(exchange, body(exchange));
            } else if (path.matches("/(help|terms|register|link|cancellation)")) {
                page(exchange, path.substring(1));
            } else if (path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
            } else {
                send(exchange, 404, failure("Not found: " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, failure(String.valueOf(e)));
        }
    }

    /** The database tree under the path ("" or "/" is the root), or null where there is none. */
    private JsonElement database(String path) {
        JsonElement node = state.get("database");
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node == null ? JsonNull.INSTANCE : node;
    }

    private void profile(HttpExchange exchange, String id) throws IOException {
        JsonElement profile = state.getAsJsonObject("profiles").get(id);
        if (profile == null) {
            send(exchange, 404, failure("No profile " + id));
        } else {
            send(exchange, 200, success(profile));
        }
    }

    /** The active artwork, each with the address of its image on this server. */
    private void artwork(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement item : state.getAsJsonArray("artwork")) {
            JsonObject artwork = item.getAsJsonObject();
            if (artwork.get("active").getAsBoolean()) {
                JsonObject model = new JsonObject();
                model.addProperty("imageUrl", baseUrl() + "/images/" + artwork.get("image").getAsString());
                list.add(model);
            }
        }
        JsonObject data = new JsonObject();
        data.add("artwork", list);
        send(exchange, 200, success(data));
    }

    /**
     * Checks the civil ID and password against the users; a match gets a new token and the
     * user's profile (the tenant profile with the user's own fields).
     */
    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        String civilId = request.has("civilId") ? request.get("civilId").getAsString() : "";
        if (civilId.isEmpty()) {
            send(exchange, 400, failure("Please enter your civil ID"));
            return;
        }
        JsonObject user = state.getAsJsonObject("users").getAsJsonObject(civilId);
        if (user == null) {
            send(exchange, 401, failure("No customer is registered with civil ID " + civilId));
            return;
        }
        if (!user.get("password").getAsString().equals(request.get("password").getAsString())) {
            send(exchange, 401, failure("The password is not correct"));
            return;
        }
        String token = UUID.randomUUID().toString();
        state.getAsJsonObject("tokens").addProperty(token, civilId);
        JsonObject profile = state.getAsJsonObject("profiles").getAsJsonObject(user.get("profileId").getAsString()).deepCopy();
        for (String key : user.getAsJsonObject("profile").keySet()) {
            profile.add(key, user.getAsJsonObject("profile").get(key));
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("profile", profile);
        send(exchange, 200, success(data));
    }

    /** Keeps an analytics event; the events are listed in the state under "events". */
    private void event(HttpExchange exchange, JsonObject event) throws IOException {
        state.getAsJsonArray("events").add(event);
        send(exchange, 200, success(new JsonObject()));
    }

    /** The app's web pages that this version holds no screen for: a plain page with the name. */
    private void page(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        return bytes.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        Path file = folder.resolve("images").resolve(name).normalize();
        if (!file.startsWith(folder.resolve("images")) || !Files.isRegularFile(file)) {
            send(exchange, 404, failure("No image " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject success(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        reply.addProperty("message", "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "FAILURE");
        reply.addProperty("message", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
