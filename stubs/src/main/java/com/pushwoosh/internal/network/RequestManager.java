/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served): sends requests to the push server one at a time, in
 * the background; the callback hears a failure b when the server cannot be reached, another when it refuses.
 */
package com.pushwoosh.internal.network;

import android.util.Log;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void sendRequest(a request, Callback callback) {
        executor.execute(() -> callback.process(send(request)));
    }

    private static Result send(a request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            Log.d("Pushwoosh", request.method + " " + request.url + ": " + status);
            return new Result(status < 400 ? null : new IOException("HTTP " + status));
        } catch (IOException e) {
            return new Result(new b(e));
        }
    }
}
