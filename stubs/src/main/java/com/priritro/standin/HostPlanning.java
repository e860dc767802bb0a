/*
 * API stand-in (see ApiStandIn): the host's month planning and its updates. The schedule is kept
 * per day and event (opened, closed or requestable, with or without instant booking); seed days
 * are given as offsets from today.
 */
package com.priritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class HostPlanning {
    private final ApiStandIn api;
    /** "yyyy-MM-dd#eventId" to "opened", "closed" or "requestable". */
    final Map<String, String> states = new HashMap<>();
    public final Map<String, Boolean> instant = new HashMap<>();
    /** "yyyy-MM-dd#eventId" to the event's overrides on that day. */
    final Map<String, JsonObject> overrides = new HashMap<>();

    HostPlanning(ApiStandIn api) {
        this.api = api;
        load();
        api.route("GET", "host/planning", call -> monthPlanning(api.host(call), YearMonth.parse(call.query.get("month"))));
        api.route("PUT", "host/planning", call -> {
            JsonObject host = api.host(call);
            JsonArray schedule = call.body.getAsJsonArray("schedule");
            for (JsonElement element : schedule) {
                JsonObject update = element.getAsJsonObject();
                String date = update.get("date").getAsString();
                apply(host, date, update.getAsJsonArray("close_event_ids"), "closed", null);
                apply(host, date, update.getAsJsonArray("requestable_event_ids"), "requestable", null);
                apply(host, date, update.getAsJsonArray("open_event_ids"), "opened", update.getAsJsonArray("instant_booking_event_ids"));
            }
            String first = schedule.size() > 0 ? schedule.get(0).getAsJsonObject().get("date").getAsString() : LocalDate.now().toString();
            return monthPlanning(host, YearMonth.from(LocalDate.parse(first)));
        });
    }

    void load() {
        states.clear();
        instant.clear();
        overrides.clear();
        for (JsonElement element : api.data.getAsJsonArray("schedule")) {
            JsonObject entry = element.getAsJsonObject();
            String key = day(entry.get("day").getAsInt()) + "#" + entry.get("event_id").getAsLong();
            states.put(key, entry.get("state").getAsString());
            instant.put(key, entry.has("instant") && entry.get("instant").getAsBoolean());
        }
    }

    /** The event opened on the overrides' date, with them. */
    void override(long eventId, JsonObject override) {
        String key = override.get("date").getAsString() + "#" + eventId;
        overrides.put(key, override);
        states.put(key, "opened");
    }

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private void apply(JsonObject host, String date, JsonArray ids, String state, JsonArray instantIds) {
        if (ids == null) return;
        for (JsonElement id : ids) {
            if (!api.hostEventIds(host).contains(id.getAsLong())) continue;
            String key = date + "#" + id.getAsLong();
            states.put(key, state);
            instant.put(key, instantIds != null && instantIds.contains(id));
        }
    }

    /** The host's planning of a month: a schedule entry for each day that has a state or a booking. */
    JsonObject monthPlanning(JsonObject host, YearMonth month) {
        return monthPlanning(host, month, null);
    }

    /** The planning of one event only when onlyEvent is given. */
    JsonObject monthPlanning(JsonObject host, YearMonth month, Long onlyEvent) {
        JsonArray schedule = new JsonArray();
        JsonArray bookings = new JsonArray();
        JsonArray requests = new JsonArray();
        TreeSet<Long> eventIds = api.hostEventIds(host);
        if (onlyEvent != null) eventIds.retainAll(java.util.Collections.singleton(onlyEvent));
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            String date = month.atDay(d).toString();
            JsonObject entry = new JsonObject();
            JsonArray opened = new JsonArray(), closed = new JsonArray(), requestable = new JsonArray(),
                    bookable = new JsonArray(), instantIds = new JsonArray(), bookingIds = new JsonArray(), requestIds = new JsonArray();
            int seats = 0;
            for (long id : eventIds) {
                String state = states.get(date + "#" + id);
                if ("opened".equals(state)) opened.add(id);
                if ("closed".equals(state)) closed.add(id);
                if ("requestable".equals(state)) requestable.add(id);
                if (Boolean.TRUE.equals(instant.get(date + "#" + id))) instantIds.add(id);
            }
            for (JsonElement element : api.data.getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (eventIds.contains(booking.get("event_id").getAsLong()) && date.equals(booking.get("date").getAsString())) {
                    JsonObject withEvent = booking.deepCopy();
                    withEvent.add("event", api.event(booking.get("event_id").getAsLong()));
                    bookings.add(withEvent);
                    bookingIds.add(booking.get("id"));
                    seats += booking.get("seats").getAsInt();
                }
            }
            for (JsonElement element : api.data.getAsJsonArray("requests")) {
                JsonObject request = element.getAsJsonObject();
                if (eventIds.contains(request.get("event_id").getAsLong()) && request.has("date")
                        && date.equals(request.get("date").getAsString())) {
                    JsonObject withGuest = request.deepCopy();
                    withGuest.add("user", ApiStandIn.publicUser(api.userById(request.get("user_id").getAsLong())));
                    requests.add(withGuest);
                    requestIds.add(request.get("id"));
                }
            }
            for (JsonElement id : opened) {
                if (seats < api.event(id.getAsLong()).get("max_seats").getAsInt()) bookable.add(id);
            }
            JsonObject dayOverrides = new JsonObject();
            for (long id : eventIds) {
                JsonObject override = overrides.get(date + "#" + id);
                if (override != null) dayOverrides.add(String.valueOf(id), override);
            }
            if (dayOverrides.size() + opened.size() + closed.size() + requestable.size() + bookingIds.size() + requestIds.size() == 0) continue;
            entry.addProperty("date", date);
            entry.add("opened_event_ids", opened);
            entry.add("closed_event_ids", closed);
            entry.add("bookable_event_ids", bookable);
            entry.add("requestable_event_ids", requestable);
            entry.add("booking_ids", bookingIds);
            entry.add("request_ids", requestIds);
            entry.add("instant_booking_event_ids", instantIds);
            JsonObject booked = new JsonObject();
            booked.addProperty("total", seats);
            entry.add("booked_seats", booked);
            entry.add("overrides", dayOverrides);
            schedule.add(entry);
        }
        JsonArray events = new JsonArray();
        for (long id : eventIds) events.add(api.event(id));
        JsonObject planning = new JsonObject();
        planning.add("schedule", schedule);
        planning.add("bookings", bookings);
        planning.add("requests", requests);
        planning.add("events", events);
        JsonObject result = new JsonObject();
        result.add("planning", planning);
        return result;
    }

    public String state(String date, long eventId) {
        return states.get(date + "#" + eventId);
    }
}
