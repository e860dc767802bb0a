/*
 * Stand-in for the app's REST backend, which does not exist here: a small HTTP server on this
 * machine (JDK HttpServer + Gson) with in-memory state loaded from standin/seed.json. The app's
 * base_url string points at http://127.0.0.1:8765/api/. Tests and the start command start it.
 */
package com.priritro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn {
    public static final int PORT = 8765;
    private static final String PREFIX = "/api/";
    private static ApiStandIn running;

    /** One request as a handler sees it. */
    public static class Call {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final JsonObject body;
        public final String token;

        Call(String method, Matcher path, Map<String, String> query, JsonObject body, String token) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        public long longArg(int group) {
            return Long.parseLong(path.group(group));
        }
    }

    /** An answer: a status and a JSON body (null for none). */
    public static class Reply {
        final int status;
        final JsonElement body;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    final Gson gson = new Gson();
    public JsonObject data;
    /** Push registrations: device hwid to user id ("" until a user is linked). */
    final Map<String, String> pushDevices = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    public final HostPlanning hostPlanning;
    public final Accounts accounts;

    ApiStandIn(int port) throws IOException {
        load();
        routes();
        hostPlanning = new HostPlanning(this);
        accounts = new Accounts(this);
        new Payments(this);
        new Bookings(this);
        new Events(this);
        new Search(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::serve);
        server.start();
    }

    /** Back to the seed data (tests start from it). */
    public synchronized void reset() {
        load();
        pushDevices.clear();
        hostPlanning.load();
        accounts.reset();
    }

    private void load() {
        data = JsonParser.parseReader(new InputStreamReader(
                ApiStandIn.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String list : new String[]{"bookings", "requests", "invites"}) {
            for (JsonElement element : data.getAsJsonArray(list)) {
                JsonObject entry = element.getAsJsonObject();
                if (entry.has("day")) entry.addProperty("date", HostPlanning.day(entry.remove("day").getAsInt()));
            }
        }
    }

    /** Starts the stand-in on PORT once per process; later calls return the running one. */
    public static synchronized ApiStandIn start() throws IOException {
        if (running == null) running = new ApiStandIn(PORT);
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in on http://127.0.0.1:" + PORT + PREFIX);
    }

    private void routes() {
        route("GET", "init", call -> data.get("init"));
        route("POST", "push/devices", call -> {
            pushDevices.putIfAbsent(call.body.get("hwid").getAsString(), "");
            return new Reply(204, null);
        });
        route("POST", "push/users", call -> {
            pushDevices.put(call.body.get("hwid").getAsString(), call.body.get("user_id").getAsString());
            return new Reply(204, null);
        });
        route("DELETE", "push/devices/([^/]+)", call -> {
            pushDevices.remove(call.path.group(1));
            return new Reply(204, null);
        });
    }

    /** The user the request's token belongs to; 401 without one. */
    JsonObject user(Call call) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("token") && user.get("token").getAsString().equals(call.token)) return user;
        }
        throw new Refusal(error(401, "Please log in again"));
    }

    /** Now, as the app reads times: UTC with milliseconds. */
    static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    /** The caller, or null without a valid token. */
    JsonObject visitor(Call call) {
        try {
            return call.token == null ? null : user(call);
        } catch (Refusal refusal) {
            return null;
        }
    }

    /** The event with its price in the caller's account currency, converted with the stand-in's rates. */
    JsonObject priced(JsonObject event, Call call) {
        JsonObject visitor = visitor(call);
        if (visitor == null || !visitor.has("currency")) return event;
        JsonObject rates = data.getAsJsonObject("rates"), to = visitor.getAsJsonObject("currency");
        double rate = rates.get(to.get("iso_3").getAsString()).getAsDouble()
                / rates.get(event.getAsJsonObject("currency").get("iso_3").getAsString()).getAsDouble();
        JsonObject copy = event.deepCopy();
        copy.addProperty("price", Math.round(event.get("price").getAsLong() * rate));
        copy.add("currency", to);
        return copy;
    }

    JsonObject userById(long id) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new Refusal(error(404, "No user " + id));
    }

    /** A user without the stand-in's own secrets (token, password); the app reads the host flag as isHost. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("token");
        copy.remove("password");
        copy.add("isHost", user.get("is_host"));
        return copy;
    }

    JsonObject host(Call call) {
        JsonObject user = user(call);
        if (!user.get("is_host").getAsBoolean()) throw new Refusal(error(403, "Only hosts have a planning"));
        return user;
    }

    JsonObject event(long id) {
        for (JsonElement element : data.getAsJsonArray("events")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new Refusal(error(404, "No event " + id));
    }

    TreeSet<Long> hostEventIds(JsonObject host) {
        TreeSet<Long> ids = new TreeSet<>();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if (event.getAsJsonObject("user").get("id").getAsLong() == host.get("id").getAsLong()) ids.add(event.get("id").getAsLong());
        }
        return ids;
    }

    /** Ends a request with the reply it holds. */
    static class Refusal extends RuntimeException {
        final Reply reply;

        Refusal(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    public synchronized Map<String, String> pushDevices() {
        return new HashMap<>(pushDevices);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Refusal refusal) {
            reply = refusal.reply;
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes = reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : bytes.length);
        if (reply.body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = exchange.getRequestMethod();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean json = !text.isEmpty() && String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("json");
                JsonObject body = json ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                Object result = route.handler.handle(new Call(method, matcher,
                        query(exchange.getRequestURI().getRawQuery()), body, token));
                return result instanceof Reply ? (Reply) result : new Reply(200, (JsonElement) result);
            }
        }
        return error(404, "No route for " + method + " " + path);
    }

    public static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Reply(status, body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
