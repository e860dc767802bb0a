/*
 * Stand-in for the Intercom messenger SDK (a hosted service that cannot be reached from here).
 * Keeps the identity and attributes it is given; client() throws until initialize, as the SDK does.
 */
package io.intercom.android.sdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    private static Intercom client;

    private final String appId;
    private String userId;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean messengerShown;

    private Intercom(String appId) {
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) client = new Intercom(appId);
    }

    public static synchronized Intercom client() {
        if (client == null) throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        return client;
    }

    public void registerIdentifiedUser(String userId) {
        this.userId = userId;
    }

    public void registerUnidentifiedUser() {
        this.userId = null;
    }

    public void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.values);
    }

    public void reset() {
        userId = null;
        attributes.clear();
    }

    public void logEvent(String name) {
        // Only the latest event name is kept, as a user attribute; Intercom sends each event to
        // its servers.
        attributes.put("last_event", name);
    }

    public void displayMessenger() {
        // Nothing is shown; only the flag is set.
        messengerShown = true;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public boolean isMessengerShown() {
        return messengerShown;
    }
}
