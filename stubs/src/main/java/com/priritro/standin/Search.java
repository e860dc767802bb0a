package com.priritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's search: events by place, dates, guests, types, foods, diets, the host's languages,
 * price, map area and phase ("open": an opened date in the range; "requestable": none), paged; the
 * place's playlists; event types and currency rates for the filters; a playlist's events.
 */
public class Search {
    private final ApiStandIn api;

    Search(ApiStandIn api) {
        this.api = api;
        api.route("POST", "search", call -> search(call.body, call));
        api.route("GET", "search/suggestions", call -> suggestions(call.query.getOrDefault("q", "")));
        api.route("GET", "search/event_types", call -> api.data.get("event_types"));
        api.route("GET", "currencies", call -> {
            JsonObject answer = new JsonObject();
            answer.add("currencies", api.data.get("currencies"));
            return answer;
        });
        api.route("GET", "rates", call -> {
            JsonObject answer = new JsonObject();
            answer.add("rates", api.data.get("rates"));
            return answer;
        });
        api.route("GET", "playlists/(\\d+)", call -> {
            for (JsonElement element : api.data.getAsJsonArray("playlists")) {
                JsonObject playlist = element.getAsJsonObject().deepCopy();
                if (playlist.get("id").getAsLong() != call.longArg(1)) continue;
                JsonArray events = new JsonArray();
                for (JsonElement id : playlist.getAsJsonArray("event_ids")) events.add(api.event(id.getAsLong()));
                playlist.add("events", events);
                JsonObject answer = new JsonObject();
                answer.add("playlist", playlist);
                return answer;
            }
            throw new ApiStandIn.Refusal(ApiStandIn.error(404, "No playlist " + call.longArg(1)));
        });
    }

    /** Places, events and hosts whose name holds the text, each with where the text is in it. */
    private JsonObject suggestions(String query) {
        JsonArray places = new JsonArray(), events = new JsonArray(), hosts = new JsonArray();
        for (JsonElement element : api.data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            JsonArray parts = place.getAsJsonArray("address_components");
            suggest(places, place.get("place_id").getAsString(), parts.get(0).getAsJsonObject().get("long_name").getAsString(),
                    parts.get(parts.size() - 1).getAsJsonObject().get("long_name").getAsString(), "places", query);
        }
        for (JsonElement element : api.data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            suggest(events, event.get("id").getAsString(), event.get("title").getAsString(),
                    event.getAsJsonObject("place").get("locality").getAsString(), "events", query);
        }
        for (JsonElement element : api.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("is_host").getAsBoolean()) suggest(hosts, user.get("id").getAsString(), user.get("firstname").getAsString(), null, "users", query);
        }
        JsonArray results = new JsonArray();
        String[] titles = {"Places", "Events", "Hosts"};
        JsonArray[] items = {places, events, hosts};
        for (int i = 0; i < titles.length; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("localized_title", titles[i]);
            entry.add("items", items[i]);
            results.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private static void suggest(JsonArray items, String id, String title, String subtitle, String type, String query) {
        int at = title.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (at < 0) return;
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", title);
        item.addProperty("subtitle", subtitle);
        item.addProperty("type", type);
        JsonObject highlight = new JsonObject();
        highlight.addProperty("offset", at);
        highlight.addProperty("length", query.length());
        item.add("highlight", highlight);
        items.add(item);
    }

    private JsonObject search(JsonObject request, ApiStandIn.Call call) {
        String locality = locality(request);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : api.data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if (matches(event, request, locality)) {
                JsonObject result = api.priced(event, call).deepCopy();
                result.addProperty("cover_id", event.getAsJsonObject("cover").get("id").getAsLong());
                found.add(result);
            }
        }
        int offset = request.has("offset") ? request.get("offset").getAsInt() : 0;
        int size = request.has("size") ? request.get("size").getAsInt() : 20;
        JsonArray events = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + size); i++) events.add(found.get(i));
        JsonArray playlists = new JsonArray();
        if (request.has("includePlaylists") && request.get("includePlaylists").getAsBoolean()) {
            for (JsonElement element : api.data.getAsJsonArray("playlists")) {
                if (locality == null || element.getAsJsonObject().get("locality").getAsString().equalsIgnoreCase(locality)) playlists.add(element);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("events", events);
        answer.add("playlists", playlists);
        return answer;
    }

    /** The town searched: the picked place's, else the first part of the text ("Paris, France"). */
    private String locality(JsonObject request) {
        if (request.has("pid")) {
            for (JsonElement element : api.data.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("place_id").getAsString().equals(request.get("pid").getAsString())) {
                    return place.getAsJsonArray("address_components").get(0).getAsJsonObject().get("long_name").getAsString();
                }
            }
        }
        String query = request.has("q") ? request.get("q").getAsString().trim() : "";
        return query.isEmpty() ? null : query.split(",")[0].trim();
    }

    private boolean matches(JsonObject event, JsonObject request, String locality) {
        JsonObject place = event.getAsJsonObject("place");
        if (!"published".equals(event.get("status").getAsString())) return false;
        if (locality != null && !request.has("nelat") && !place.get("locality").getAsString().equalsIgnoreCase(locality)) return false;
        if (request.has("nelat")) {
            JsonObject at = place.getAsJsonObject("coordinates");
            double lat = at.get("latitude").getAsDouble(), lng = at.get("longitude").getAsDouble();
            if (lat > request.get("nelat").getAsDouble() || lat < request.get("swlat").getAsDouble()
                    || lng > request.get("nelng").getAsDouble() || lng < request.get("swlng").getAsDouble()) return false;
        }
        int price = event.get("price").getAsInt() / 100;
        if (request.has("priceMin") && price < request.get("priceMin").getAsInt()) return false;
        if (request.has("priceMax") && price > request.get("priceMax").getAsInt()) return false;
        if (request.has("seats") && (request.get("seats").getAsInt() < event.get("min_seats").getAsInt()
                || request.get("seats").getAsInt() > event.get("max_seats").getAsInt())) return false;
        if (request.has("privatizable") && request.get("privatizable").getAsBoolean() != event.get("privatizable").getAsBoolean()) return false;
        if (!among(request, "mealtypes", event.get("type").getAsString())) return false;
        if (!among(request, "foods", event.getAsJsonObject("food").get("id").getAsString())) return false;
        if (request.has("diets")) {
            for (JsonElement diet : request.getAsJsonArray("diets")) {
                if (!event.has("diets") || !among(event, "diets", diet.getAsString())) return false;
            }
        }
        if (request.has("languages") && !hostSpeaks(event, request.getAsJsonArray("languages"))) return false;
        long id = event.get("id").getAsLong();
        if (request.has("excludeEventIds") && contains(request.getAsJsonArray("excludeEventIds"), id)) return false;
        if (request.has("includeEventIds") && !contains(request.getAsJsonArray("includeEventIds"), id)) return false;
        boolean open = openBetween(id, request.has("start") ? request.get("start").getAsString() : null,
                request.has("end") ? request.get("end").getAsString() : null);
        return !request.has("status") || open == "open".equals(request.get("status").getAsString());
    }

    private static boolean among(JsonObject list, String key, String value) {
        return !list.has(key) || contains(list.getAsJsonArray(key), value);
    }

    private static boolean contains(JsonArray values, Object value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(String.valueOf(value))) return true;
        }
        return false;
    }

    /** The host speaks one of the languages (by the languages list's titles). */
    private boolean hostSpeaks(JsonObject event, JsonArray ids) {
        JsonObject host = api.userById(event.getAsJsonObject("user").get("id").getAsLong());
        if (!host.has("languages")) return false;
        for (JsonElement language : api.data.getAsJsonArray("languages")) {
            if (!contains(ids, language.getAsJsonObject().get("id").getAsLong())) continue;
            String title = language.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            for (JsonElement spoken : host.getAsJsonArray("languages")) {
                if (spoken.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).equals(title)) return true;
            }
        }
        return false;
    }

    /** The event is opened on a day from start (today at the earliest) to end. */
    private boolean openBetween(long id, String start, String end) {
        String today = LocalDate.now().toString();
        String from = start == null || start.compareTo(today) < 0 ? today : start;
        for (java.util.Map.Entry<String, String> state : api.hostPlanning.states.entrySet()) {
            String[] key = state.getKey().split("#");
            if (Long.parseLong(key[1]) == id && "opened".equals(state.getValue()) && key[0].compareTo(from) >= 0
                    && (end == null || key[0].compareTo(end) <= 0)) return true;
        }
        return false;
    }
}
