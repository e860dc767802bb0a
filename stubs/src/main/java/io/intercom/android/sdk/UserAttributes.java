/* Stand-in for the Intercom SDK's UserAttributes (see Intercom). */
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    final Map<String, Object> values;

    private UserAttributes(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Sets only language, email and name; Intercom's builder also offers withUserId and others.
     */
    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder withLanguageOverride(String language) {
            values.put("language_override", language);
            return this;
        }

        public Builder withEmail(String email) {
            values.put("email", email);
            return this;
        }

        public Builder withName(String name) {
            values.put("name", name);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(values));
        }
    }
}
