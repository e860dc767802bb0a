package com.priritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's event pages: an event with the visitor's bookings and request, an invitation by
 * its token, a host's details and reviews (paged), an event's next dates, and translation.
 */
public class Events {
    private final ApiStandIn api;

    Events(ApiStandIn api) {
        this.api = api;
        api.route("GET", "events/(\\d+)", call -> {
            JsonObject event = api.priced(details(api.event(call.longArg(1))), call);
            JsonObject answer = new JsonObject();
            answer.add("event", event);
            JsonArray bookings = new JsonArray();
            JsonObject visitor = api.visitor(call);
            if (visitor != null) {
                for (JsonElement element : api.data.getAsJsonArray("bookings")) {
                    JsonObject booking = element.getAsJsonObject();
                    if (sameId(booking, "event_id", event) && booking.getAsJsonObject("user").get("id").equals(visitor.get("id"))) {
                        bookings.add(booking);
                    }
                }
                for (JsonElement element : api.data.getAsJsonArray("requests")) {
                    JsonObject request = element.getAsJsonObject();
                    if (sameId(request, "event_id", event) && request.get("user_id").equals(visitor.get("id"))) {
                        answer.add("request", request);
                    }
                }
            }
            answer.add("bookings", bookings);
            return answer;
        });
        api.route("GET", "invites/([^/]+)", call -> {
            if (api.data.has("invites")) {
                for (JsonElement element : api.data.getAsJsonArray("invites")) {
                    JsonObject invite = element.getAsJsonObject();
                    if (invite.get("invite_token").getAsString().equals(call.path.group(1))) {
                        JsonObject full = invite.deepCopy();
                        JsonObject event = api.event(invite.get("event_id").getAsLong());
                        full.add("event", details(event));
                        // The invitation's date as the host's planning has it (with the date's overrides).
                        String date = invite.get("date").getAsString();
                        JsonObject host = api.userById(event.getAsJsonObject("user").get("id").getAsLong());
                        for (JsonElement day : api.hostPlanning.monthPlanning(host, YearMonth.from(LocalDate.parse(date)),
                                event.get("id").getAsLong()).getAsJsonObject("planning").getAsJsonArray("schedule")) {
                            if (day.getAsJsonObject().get("date").getAsString().equals(date)) full.add("schedule", day);
                        }
                        JsonObject answer = new JsonObject();
                        answer.add("invite", full);
                        return answer;
                    }
                }
            }
            return ApiStandIn.error(404, "No invitation " + call.path.group(1));
        });
        api.route("GET", "users/(\\d+)", call -> {
            JsonObject user = host(call.longArg(1));
            user.add("reviews", firstReviews(user.get("id").getAsLong()));
            JsonObject answer = new JsonObject();
            answer.add("user", user);
            return answer;
        });
        api.route("GET", "users/(\\d+)/reviews", call -> {
            JsonArray reviews = reviews(call.longArg(1));
            int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
            int size = Integer.parseInt(call.query.getOrDefault("size", "10"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(offset + size, reviews.size()); i++) page.add(reviews.get(i));
            JsonObject answer = new JsonObject();
            answer.add("reviews", page);
            answer.addProperty("offset", offset);
            answer.addProperty("size", page.size());
            answer.addProperty("total", reviews.size());
            return answer;
        });
        api.route("GET", "events/(\\d+)/planning", call -> {
            JsonObject event = api.event(call.longArg(1));
            JsonObject host = api.userById(event.getAsJsonObject("user").get("id").getAsLong());
            String from = call.query.get("from");
            JsonArray schedule = new JsonArray();
            JsonArray bookings = new JsonArray();
            for (YearMonth month = YearMonth.from(LocalDate.parse(from)); !month.isAfter(YearMonth.parse(call.query.get("to")));
                 month = month.plusMonths(1)) {
                JsonObject planning = api.hostPlanning.monthPlanning(host, month, event.get("id").getAsLong()).getAsJsonObject("planning");
                for (JsonElement day : planning.getAsJsonArray("schedule")) {
                    if (day.getAsJsonObject().get("date").getAsString().compareTo(from) >= 0) schedule.add(day);
                }
                bookings.addAll(planning.getAsJsonArray("bookings"));
            }
            JsonObject planning = new JsonObject();
            planning.add("schedule", schedule);
            planning.add("bookings", bookings);
            JsonObject answer = new JsonObject();
            answer.add("planning", planning);
            return answer;
        });
        // The stand-in's translation marks the text with the target language. Markup (the app sends
        // a description as Html.toHtml gives it) comes back as its plain text.
        api.route("POST", "translate", call -> {
            Matcher entity = Pattern.compile("&(#(\\d+)|lt|gt|amp|quot|nbsp);").matcher(call.body.get("text").getAsString()
                    .replaceAll("<br>", "\n").replaceAll("<[^>]*>", "").trim());
            StringBuilder text = new StringBuilder();
            while (entity.find()) {
                entity.appendReplacement(text, Matcher.quoteReplacement(entity.group(2) != null
                        ? new String(Character.toChars(Integer.parseInt(entity.group(2))))
                        : Map.of("lt", "<", "gt", ">", "amp", "&", "quot", "\"", "nbsp", " ").get(entity.group(1))));
            }
            entity.appendTail(text);
            JsonObject answer = new JsonObject();
            answer.addProperty("translation", "[" + call.body.get("target").getAsString() + "] " + text);
            return answer;
        });
    }

    private static boolean sameId(JsonObject entry, String key, JsonObject event) {
        return entry.get(key).getAsLong() == event.get("id").getAsLong();
    }

    /** A host's public details with the host's events, and the rating of the reviews the host received. */
    private JsonObject host(long id) {
        JsonObject user = ApiStandIn.publicUser(api.userById(id));
        JsonArray reviews = reviews(id);
        double sum = 0;
        for (JsonElement review : reviews) sum += review.getAsJsonObject().get("score").getAsDouble();
        JsonObject rating = new JsonObject();
        rating.addProperty("average", reviews.size() == 0 ? 0 : sum / reviews.size());
        rating.addProperty("count", reviews.size());
        user.add("rating", rating);
        JsonArray events = new JsonArray();
        for (long eventId : api.hostEventIds(user)) events.add(api.event(eventId));
        user.add("events", events);
        return user;
    }

    /** The event with its host's details and first reviews. */
    private JsonObject details(JsonObject stored) {
        JsonObject event = stored.deepCopy();
        JsonObject host = host(event.getAsJsonObject("user").get("id").getAsLong());
        event.add("user", host);
        event.add("reviews", firstReviews(host.get("id").getAsLong()));
        return event;
    }

    /** The first two reviews, which come with a host's details; the others come page by page. */
    private JsonArray firstReviews(long userId) {
        JsonArray reviews = reviews(userId);
        JsonArray first = new JsonArray();
        for (int i = 0; i < Math.min(2, reviews.size()); i++) first.add(reviews.get(i));
        return first;
    }

    /** The reviews a user received, newest first as stored. */
    private JsonArray reviews(long userId) {
        JsonArray reviews = new JsonArray();
        for (JsonElement element : api.data.getAsJsonArray("reviews")) {
            if (element.getAsJsonObject().get("reviewed_id").getAsLong() == userId) reviews.add(element);
        }
        return reviews;
    }
}
