/*
 * API stand-in (see ApiStandIn): log-in by e-mail or by a sign-in provider's token, sign-up,
 * password renewal and the city search of the sign-up form. A provider token seen for the first
 * time creates an account.
 */
package com.priritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    private final ApiStandIn api;
    /** "provider:token" to user id. */
    private final Map<String, Long> socialAccounts = new HashMap<>();
    /** The e-mail addresses that asked for a new password. */
    public final java.util.List<String> passwordRenewals = new java.util.ArrayList<>();

    Accounts(ApiStandIn api) {
        this.api = api;
        api.route("POST", "login", call -> {
            JsonObject user = byEmail(string(call.body, "email"));
            if (user == null || !user.get("password").getAsString().equals(string(call.body, "password"))) {
                return ApiStandIn.error(401, "Wrong e-mail or password");
            }
            return loginResult(user, false);
        });
        route("facebook");
        route("google");
        route("wechat_new");
        route("weibo");
        api.route("POST", "register", call -> {
            String email = string(call.body, "email");
            if (email == null || email.isEmpty()) return ApiStandIn.error(422, "An e-mail address is needed");
            if (byEmail(email) != null) return ApiStandIn.error(409, "An account already uses this e-mail address");
            JsonObject user = newUser(email, string(call.body, "firstname"), string(call.body, "lastname"));
            user.addProperty("civility", string(call.body, "civility"));
            user.addProperty("password", string(call.body, "password"));
            user.addProperty("newsletter", call.body.get("newsletter").getAsBoolean());
            JsonObject place = call.body.getAsJsonObject("place");
            if (place != null) user.add("place", place);
            return loginResult(user, true);
        });
        api.route("POST", "password_renewal", call -> {
            String email = string(call.body, "email");
            if (byEmail(email) == null) return ApiStandIn.error(404, "No account uses this e-mail address");
            passwordRenewals.add(email);
            return new ApiStandIn.Reply(204, null);
        });
        api.route("GET", "user", call -> {
            JsonObject answer = new JsonObject();
            answer.add("user", ApiStandIn.publicUser(api.user(call)));
            return answer;
        });
        api.route("PUT", "user", call -> {
            JsonObject user = api.user(call);
            for (String field : new String[]{"firstname", "lastname", "email"}) {
                String value = string(call.body, field);
                if (value == null || value.trim().isEmpty()) return ApiStandIn.error(422, "The " + field + " is required");
            }
            for (String field : call.body.keySet()) user.add(field, call.body.get(field));
            JsonObject answer = new JsonObject();
            answer.add("user", ApiStandIn.publicUser(user));
            return answer;
        });
        api.route("POST", "user/avatar", call -> {
            JsonObject user = api.user(call);
            JsonObject file = new JsonObject();
            file.addProperty("id", 7000 + user.get("id").getAsLong());
            file.addProperty("show", true);
            user.add("avatar", file);
            JsonArray files = new JsonArray();
            files.add(file);
            JsonObject answer = new JsonObject();
            answer.add("files", files);
            return answer;
        });
        api.route("GET", "places", call -> {
            String query = call.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (JsonElement element : api.data.getAsJsonArray("places")) {
                if (element.getAsJsonObject().get("description").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(element);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            return answer;
        });
    }

    void reset() {
        socialAccounts.clear();
        passwordRenewals.clear();
    }

    private void route(String provider) {
        api.route("POST", "login/" + provider, call -> {
            String token = string(call.body, "access_token");
            if (token == null || token.isEmpty()) return ApiStandIn.error(401, "The sign-in was refused");
            Long id = socialAccounts.get(provider + ":" + token);
            if (id != null) return loginResult(api.userById(id), false);
            String email = string(call.body, "email");
            JsonObject user = newUser(email != null ? email : provider + "-" + socialAccounts.size() + "@example.com",
                    provider, "user");
            socialAccounts.put(provider + ":" + token, user.get("id").getAsLong());
            return loginResult(user, true);
        });
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject byEmail(String email) {
        for (JsonElement element : api.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) return user;
        }
        return null;
    }

    private JsonObject newUser(String email, String firstname, String lastname) {
        JsonObject user = new JsonObject();
        long id = 1;
        for (JsonElement element : api.data.getAsJsonArray("users")) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsLong() + 1);
        }
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("firstname", firstname);
        user.addProperty("lastname", lastname);
        user.addProperty("is_host", false);
        user.add("currency", api.data.getAsJsonArray("currencies").get(0).deepCopy());
        api.data.getAsJsonArray("users").add(user);
        return user;
    }

    /** A new session token for the user, and the user as the app sees it. */
    private JsonObject loginResult(JsonObject user, boolean created) {
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("user", ApiStandIn.publicUser(user));
        result.addProperty("created", created);
        return result;
    }
}
