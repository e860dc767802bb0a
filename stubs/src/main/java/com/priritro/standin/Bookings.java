/*
 * API stand-in (see ApiStandIn): an event's schedule and prices, diets, booking requests,
 * bookings (created with a saved or Google Pay payment method; a card ending in 3184 asks for
 * the card authentication step), reviews and the conversations between guests and hosts.
 */
package com.priritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.stripe.android.StandInStripe;

import java.time.YearMonth;

public class Bookings {
    private final ApiStandIn api;

    Bookings(ApiStandIn api) {
        this.api = api;
        api.route("GET", "events/(\\d+)/pricing", call -> pricing(call));
        api.route("GET", "events/(\\d+)/schedules", call -> {
            JsonObject event = api.event(call.longArg(1));
            JsonObject planning = api.hostPlanning.monthPlanning(api.userById(event.getAsJsonObject("user").get("id").getAsLong()),
                    YearMonth.parse(call.query.get("month")), event.get("id").getAsLong());
            JsonObject answer = new JsonObject();
            answer.add("schedule", planning.getAsJsonObject("planning").get("schedule"));
            return answer;
        });
        api.route("GET", "pricing", call -> {
            int price = Integer.parseInt(call.query.getOrDefault("price", "0"));
            JsonObject answer = new JsonObject();
            answer.addProperty("unit_price", price + price / 10);
            return answer;
        });
        api.route("PUT", "events/(\\d+)/overrides", call -> {
            JsonObject event = api.event(call.longArg(1));
            JsonObject host = api.host(call);
            if (event.getAsJsonObject("user").get("id").getAsLong() != host.get("id").getAsLong()) {
                return ApiStandIn.error(403, "Not your event");
            }
            JsonObject override = call.body.getAsJsonObject("overrides");
            api.hostPlanning.override(event.get("id").getAsLong(), override);
            JsonObject planning = api.hostPlanning.monthPlanning(host, YearMonth.from(java.time.LocalDate.parse(
                    override.get("date").getAsString().substring(0, 10))), event.get("id").getAsLong());
            return planning;
        });
        api.route("POST", "invites", call -> {
            api.host(call);
            JsonObject invite = call.body.deepCopy();
            invite.add("event", api.event(call.body.get("event_id").getAsLong()));
            invite.addProperty("invite_token", java.util.UUID.randomUUID().toString());
            if (!api.data.has("invites")) api.data.add("invites", new JsonArray());
            api.data.getAsJsonArray("invites").add(invite);
            return wrap("invite", invite);
        });
        // The cuisines and languages a search can be filtered by.
        for (String list : new String[]{"foods", "languages"}) {
            api.route("GET", list, call -> {
                JsonObject answer = new JsonObject();
                answer.add(list, api.data.get(list));
                return answer;
            });
        }
        api.route("GET", "diets", call -> {
            JsonObject answer = new JsonObject();
            answer.add("diets", api.data.get("diets"));
            return answer;
        });
        api.route("POST", "requests", call -> newRequest(call, api.event(call.body.get("event_id").getAsLong())));
        // A first message to a host about an event: a request without a date, in a new conversation.
        api.route("POST", "events/(\\d+)/messages", call -> newRequest(call, api.event(call.longArg(1))));
        api.route("PUT", "requests/(\\d+)", call -> {
            JsonObject request = request(call.longArg(1));
            fill(request, call.body);
            return wrap("request", withParts(request));
        });
        api.route("DELETE", "requests/(\\d+)", call -> {
            JsonObject user = api.user(call);
            JsonObject request = request(call.longArg(1));
            request.addProperty("canceled_at", ApiStandIn.now());
            request.addProperty("canceled_by", user.get("id").getAsLong());
            return wrap("request", withParts(request));
        });
        api.route("POST", "requests/(\\d+)/accept", call -> {
            JsonObject request = request(call.longArg(1));
            request.addProperty("approved_at", ApiStandIn.now());
            return wrap("request", withParts(request));
        });
        api.route("POST", "bookings", call -> saveBooking(call, null));
        api.route("PUT", "bookings/(\\d+)", call -> {
            JsonObject booking = booking(call.longArg(1));
            if (call.body.has("event_id")) return saveBooking(call, booking);
            // A body without the booking's fields confirms it (after the card authentication, or
            // the host's confirmation of a date).
            booking.addProperty("status", "confirmed");
            return bookingResult(booking, null);
        });
        api.route("DELETE", "bookings/(\\d+)", call -> {
            JsonObject user = api.user(call);
            JsonObject booking = booking(call.longArg(1));
            boolean guest = booking.getAsJsonObject("user").get("id").getAsLong() == user.get("id").getAsLong();
            booking.addProperty("status", guest ? "canceled_by_guest" : "canceled_by_host");
            return bookingResult(booking, null);
        });
        api.route("POST", "bookings/(\\d+)/reviews", call -> {
            JsonObject user = api.user(call);
            JsonObject booking = booking(call.longArg(1));
            JsonObject review = call.body.deepCopy();
            review.addProperty("user_id", user.get("id").getAsLong());
            if (!booking.has("reviews")) booking.add("reviews", new JsonArray());
            booking.getAsJsonArray("reviews").add(review);
            boolean guest = booking.getAsJsonObject("user").get("id").getAsLong() == user.get("id").getAsLong();
            booking.addProperty(guest ? "guest_already_left_review" : "host_already_left_review", true);
            // The review joins the reviewed user's reviews, newest first: the host's when the guest wrote it.
            JsonObject received = new JsonObject(), author = new JsonObject();
            received.addProperty("id", nextId("reviews", 700));
            received.add("booking_id", booking.get("id"));
            received.add("reviewed_id", guest ? api.event(booking.get("event_id").getAsLong()).getAsJsonObject("user").get("id")
                    : booking.getAsJsonObject("user").get("id"));
            double score = 0;
            for (JsonElement rating : call.body.getAsJsonArray("ratings")) score += rating.getAsJsonObject().get("score").getAsDouble();
            received.addProperty("score", score / Math.max(1, call.body.getAsJsonArray("ratings").size()));
            received.add("body", call.body.get("body"));
            author.add("id", user.get("id"));
            author.add("firstname", user.get("firstname"));
            received.add("user", author);
            received.addProperty("created_at", ApiStandIn.now());
            JsonArray reviews = new JsonArray();
            reviews.add(received);
            reviews.addAll(api.data.getAsJsonArray("reviews"));
            api.data.add("reviews", reviews);
            return bookingResult(booking, null);
        });
        // The user's conversations as guest (sender) or as host (recipient), newest first.
        api.route("GET", "conversations", call -> {
            long id = api.user(call).get("id").getAsLong();
            String side = "host".equals(call.query.get("role")) ? "recipient_id" : "sender_id";
            JsonArray conversations = new JsonArray();
            for (JsonElement element : api.data.getAsJsonArray("conversations")) {
                if (element.getAsJsonObject().get(side).getAsLong() == id) conversations.add(full(element.getAsJsonObject()));
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = conversations.size() - 1; i >= 0; i--) newestFirst.add(conversations.get(i));
            return wrap("conversations", newestFirst);
        });
        // A page of the user's bookings as guest or host: "confirmed" (to come), "demanded" (waiting), "passed".
        api.route("GET", "bookings", call -> {
            long id = api.user(call).get("id").getAsLong();
            boolean host = "host".equals(call.query.get("type"));
            String status = call.query.getOrDefault("status", "confirmed");
            String today = java.time.LocalDate.now().toString();
            JsonArray found = new JsonArray();
            for (JsonElement element : api.data.getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                JsonObject event = api.event(booking.get("event_id").getAsLong());
                long owner = host ? event.getAsJsonObject("user").get("id").getAsLong() : booking.getAsJsonObject("user").get("id").getAsLong();
                boolean passed = booking.has("date") && booking.get("date").getAsString().compareTo(today) < 0;
                boolean matches = "passed".equals(status) ? passed : !passed && status.equals(booking.get("status").getAsString());
                if (owner == id && matches) found.add(bookingResult(booking, null).get("booking"));
            }
            int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
            int size = Integer.parseInt(call.query.getOrDefault("size", "20"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(found.size(), offset + size); i++) page.add(found.get(i));
            JsonObject answer = wrap("bookings", page);
            answer.addProperty("offset", offset);
            answer.addProperty("size", size);
            answer.addProperty("total", found.size());
            return answer;
        });
        api.route("GET", "conversations/(\\d+)", call -> {
            JsonObject user = api.user(call);
            JsonObject conversation = find("conversations", call.longArg(1));
            long id = user.get("id").getAsLong();
            if (conversation.get("sender_id").getAsLong() != id && conversation.get("recipient_id").getAsLong() != id) {
                return ApiStandIn.error(403, "Not your conversation");
            }
            return wrap("conversation", full(conversation));
        });
        api.route("POST", "conversations/(\\d+)/replies", call -> {
            JsonObject user = api.user(call);
            JsonObject reply = addReply(find("conversations", call.longArg(1)), user, string(call.body, "body"));
            return wrap("reply", reply);
        });
    }

    private Object newRequest(ApiStandIn.Call call, JsonObject event) {
        JsonObject guest = api.user(call);
        JsonObject conversation = conversation(guest, event);
        JsonObject request = new JsonObject();
        request.addProperty("id", nextId("requests", 5000));
        request.addProperty("user_id", guest.get("id").getAsLong());
        request.addProperty("conversation_id", conversation.get("id").getAsLong());
        request.addProperty("event_id", event.get("id").getAsLong());
        request.addProperty("origination", "guest");
        request.addProperty("created_at", ApiStandIn.now());
        fill(request, call.body);
        api.data.getAsJsonArray("requests").add(request);
        addReply(conversation, guest, string(call.body, "body"));
        return wrap("request", withParts(request));
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }

    private long nextId(String list, long first) {
        long id = first;
        for (JsonElement element : api.data.getAsJsonArray(list)) id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        return id + 1;
    }

    JsonObject find(String list, long id) {
        for (JsonElement element : api.data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new ApiStandIn.Refusal(ApiStandIn.error(404, "Nothing with id " + id));
    }

    private JsonObject request(long id) {
        return find("requests", id);
    }

    private JsonObject booking(long id) {
        return find("bookings", id);
    }

    private void fill(JsonObject request, JsonObject body) {
        for (String key : new String[]{"date", "seats", "body", "additional_info", "begins_at", "occasion", "phone"}) {
            if (body.has(key)) request.add(key, body.get(key));
        }
        if (body.has("private") && body.get("private").getAsBoolean()) request.addProperty("privatized_at", ApiStandIn.now());
    }

    /** A request as the app reads it: with its guest and event. */
    private JsonObject withParts(JsonObject request) {
        JsonObject copy = request.deepCopy();
        copy.add("user", ApiStandIn.publicUser(api.userById(request.get("user_id").getAsLong())));
        copy.add("event", api.event(request.get("event_id").getAsLong()));
        return copy;
    }

    /** The guest's conversation with the host of the event, created if there is none. */
    private JsonObject conversation(JsonObject guest, JsonObject event) {
        long host = event.getAsJsonObject("user").get("id").getAsLong();
        for (JsonElement element : api.data.getAsJsonArray("conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (conversation.get("sender_id").getAsLong() == guest.get("id").getAsLong()
                    && conversation.get("recipient_id").getAsLong() == host
                    && conversation.get("event_id").getAsLong() == event.get("id").getAsLong()) {
                return conversation;
            }
        }
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", nextId("conversations", 4000));
        conversation.addProperty("sender_id", guest.get("id").getAsLong());
        conversation.addProperty("recipient_id", host);
        conversation.addProperty("event_id", event.get("id").getAsLong());
        conversation.add("replies", new JsonArray());
        api.data.getAsJsonArray("conversations").add(conversation);
        return conversation;
    }

    private JsonObject addReply(JsonObject conversation, JsonObject sender, String body) {
        JsonObject reply = new JsonObject();
        JsonArray replies = conversation.getAsJsonArray("replies");
        reply.addProperty("id", replies.size() + 1);
        reply.addProperty("sender_id", sender.get("id").getAsLong());
        reply.addProperty("body", body);
        reply.addProperty("read", false);
        reply.addProperty("created_at", ApiStandIn.now());
        reply.addProperty("updated_at", ApiStandIn.now());
        if (body != null && !body.isEmpty()) replies.add(reply);
        return reply;
    }

    /** A conversation as the app reads it: its people, event, bookings, request and messages. */
    private JsonObject full(JsonObject stored) {
        JsonObject conversation = new JsonObject();
        long id = stored.get("id").getAsLong();
        conversation.addProperty("id", id);
        conversation.add("sender", ApiStandIn.publicUser(api.userById(stored.get("sender_id").getAsLong())));
        conversation.add("recipient", ApiStandIn.publicUser(api.userById(stored.get("recipient_id").getAsLong())));
        JsonObject event = api.event(stored.get("event_id").getAsLong());
        conversation.add("event", event);
        conversation.add("title", event.get("title"));
        JsonArray bookings = new JsonArray();
        for (JsonElement element : api.data.getAsJsonArray("bookings")) {
            if (element.getAsJsonObject().get("conversation_id").getAsLong() == id) bookings.add(element);
        }
        conversation.add("bookings", bookings);
        for (JsonElement element : api.data.getAsJsonArray("requests")) {
            if (element.getAsJsonObject().get("conversation_id").getAsLong() == id) conversation.add("request", withParts(element.getAsJsonObject()));
        }
        JsonArray replies = stored.getAsJsonArray("replies");
        conversation.add("replies", replies);
        conversation.add("last_reply", replies.size() > 0 ? replies.get(replies.size() - 1) : JsonNull.INSTANCE);
        return conversation;
    }

    private Object pricing(ApiStandIn.Call call) {
        JsonObject event = api.event(call.longArg(1));
        int guests = Integer.parseInt(call.query.getOrDefault("guests", "1"));
        // A date's own price (the host's override) wins over the event's, as the app's date picker shows.
        JsonObject override = api.hostPlanning.overrides.get(call.query.get("date") + "#" + event.get("id").getAsLong());
        int unit = (override != null && override.has("price") && !override.get("price").isJsonNull() ? override : event).get("price").getAsInt();
        int unitWithFees = unit + unit / 10;
        int subTotal = unit * guests;
        int subTotalWithFees = unitWithFees * guests;
        int discount = 0;
        JsonObject answer = new JsonObject();
        String code = call.query.get("promo_code");
        if (code != null && !code.isEmpty()) {
            JsonObject campaign = null;
            for (JsonElement element : api.data.getAsJsonArray("campaigns")) {
                if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) campaign = element.getAsJsonObject();
            }
            if (campaign == null) return ApiStandIn.error(422, "This promo code does not exist");
            discount = subTotalWithFees * campaign.get("percent").getAsInt() / 100;
            answer.add("campaign", campaign);
        }
        JsonObject payer = new JsonObject();
        payer.addProperty("unit_price", unit);
        payer.addProperty("unit_price_with_fees", unitWithFees);
        payer.addProperty("seats", guests);
        payer.addProperty("sub_total", subTotal);
        payer.addProperty("fees", subTotalWithFees - subTotal);
        payer.addProperty("sub_total_with_fees", subTotalWithFees);
        payer.addProperty("discount", discount);
        payer.addProperty("total_paid", subTotalWithFees - discount);
        payer.add("currency", event.get("currency"));
        JsonObject pricing = new JsonObject();
        pricing.add("payer", payer);
        JsonObject fees = new JsonObject();
        fees.addProperty("total", subTotalWithFees - subTotal);
        pricing.add("fees", fees);
        JsonObject discountObject = new JsonObject();
        discountObject.addProperty("amount_in_guest_currency", discount);
        pricing.add("discount", discountObject);
        answer.add("pricing", pricing);
        return answer;
    }

    private Object saveBooking(ApiStandIn.Call call, JsonObject existing) {
        JsonObject guest = api.user(call);
        JsonObject event = api.event(call.body.get("event_id").getAsLong());
        String method = string(call.body, "payment_method_id");
        if (method == null || !(method.startsWith("pm_standin_"))) return ApiStandIn.error(402, "The payment method was refused");
        String date = string(call.body, "date");
        if (date == null || !"opened".equals(api.hostPlanning.state(date, event.get("id").getAsLong()))) {
            return ApiStandIn.error(409, "This date is not open for booking");
        }
        // The charge goes through the Stripe stand-in (after the card authentication step for a card
        // that asks for it): unpaid unless a test's own call lets it succeed.
        boolean authenticate = method.contains("_3184_");
        if (!authenticate && !StandInStripe.succeeds()) return ApiStandIn.error(402, "The payment was refused");
        JsonObject booking = existing != null ? existing : new JsonObject();
        if (existing == null) {
            long conversationId = call.body.has("conversation_id") && !call.body.get("conversation_id").isJsonNull()
                    ? call.body.get("conversation_id").getAsLong() : conversation(guest, event).get("id").getAsLong();
            booking.addProperty("id", nextId("bookings", 3000));
            booking.addProperty("conversation_id", conversationId);
            booking.addProperty("event_id", event.get("id").getAsLong());
            booking.addProperty("place_id", 1);
            booking.add("user", ApiStandIn.publicUser(guest));
            booking.addProperty("created_at", ApiStandIn.now());
            api.data.getAsJsonArray("bookings").add(booking);
            addReply(find("conversations", conversationId), guest, string(call.body, "body"));
        }
        booking.add("date", call.body.get("date"));
        booking.add("seats", call.body.get("seats"));
        booking.add("additional_info", call.body.get("additional_info"));
        booking.addProperty("payment_method_id", method);
        booking.addProperty("status", authenticate ? "schedule" : "confirmed");
        // The client secret is built from the booking id here, whereas a real Stripe
        // PaymentIntent's secret is issued by Stripe.
        return bookingResult(booking, authenticate ? "pi_standin_secret_" + booking.get("id").getAsLong() : null);
    }

    private JsonObject bookingResult(JsonObject booking, String clientSecret) {
        JsonObject withEvent = booking.deepCopy();
        withEvent.add("event", api.event(booking.get("event_id").getAsLong()));
        JsonObject answer = wrap("booking", withEvent);
        if (clientSecret != null) answer.addProperty("client_secret", clientSecret);
        return answer;
    }

}
