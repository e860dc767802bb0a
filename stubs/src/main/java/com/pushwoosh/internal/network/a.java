/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served), under the name the app calls: a request to the push
 * server (method, address, JSON body); a() is its id in the request storage.
 */
package com.pushwoosh.internal.network;

public class a {
    final String method;
    final String url;
    final String body;
    long id;

    public a(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public long a() {
        return id;
    }
}
