/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served), under the name the app calls: the requests that could
 * not be sent, kept to be sent again; a() lists them, a(id) removes one.
 */
package com.pushwoosh.internal.network;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    private final List<a> requests = new ArrayList<>();
    private long lastId;

    public synchronized void add(a request) {
        request.id = ++lastId;
        requests.add(request);
    }

    public synchronized List<a> a() {
        return new ArrayList<>(requests);
    }

    public synchronized void a(long id) {
        requests.removeIf(request -> request.id == id);
    }
}
