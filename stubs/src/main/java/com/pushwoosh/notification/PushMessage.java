/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served): a push as it arrives (its data); "message" is the
 * text to show.
 */
package com.pushwoosh.notification;

import android.os.Bundle;

public class PushMessage {
    private final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data;
    }

    public String getMessage() {
        return data.getString("message");
    }
}
