/*
 * API stand-in (see ApiStandIn): the user's saved payment methods (listed, attached from a Stripe
 * stand-in payment method id, which carries the card's brand, last digits and expiry) and the
 * countries of the phone pickers.
 */
package com.priritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Payments {
    Payments(ApiStandIn api) {
        api.route("GET", "payment_methods", call -> {
            JsonObject user = api.user(call);
            JsonObject answer = new JsonObject();
            answer.add("payment_methods", user.has("payment_methods") ? user.get("payment_methods") : new JsonArray());
            return answer;
        });
        api.route("POST", "payment_methods", call -> {
            JsonObject user = api.user(call);
            String id = call.body.get("payment_method_id").getAsString();
            String[] parts = id.split("_");
            if (!id.startsWith("pm_standin_") || parts.length != 6) return ApiStandIn.error(422, "Unknown payment method " + id);
            JsonObject card = new JsonObject();
            card.addProperty("brand", parts[2]);
            card.addProperty("last4", parts[3]);
            card.addProperty("exp_month", Integer.parseInt(parts[4]));
            card.addProperty("exp_year", Integer.parseInt(parts[5]));
            // Only id, object and card are filled in, whereas a Stripe PaymentMethod object also
            // carries fields such as type, created and billing_details; the card likewise has only
            // brand, last4, exp_month and exp_year.
            JsonObject method = new JsonObject();
            method.addProperty("id", id);
            method.addProperty("object", "payment_method");
            method.add("card", card);
            if (!user.has("payment_methods")) user.add("payment_methods", new JsonArray());
            user.getAsJsonArray("payment_methods").add(method);
            JsonObject answer = new JsonObject();
            answer.add("payment_method", method);
            return answer;
        });
        api.route("GET", "countries", call -> {
            JsonObject answer = new JsonObject();
            answer.add("countries", api.data.get("countries"));
            return answer;
        });
    }
}
