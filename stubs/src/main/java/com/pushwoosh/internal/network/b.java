/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served), under the name the app calls: the push server could
 * not be reached (the request may be sent again later).
 */
package com.pushwoosh.internal.network;

public class b extends Exception {
    public b(Throwable cause) {
        super(cause);
    }
}
