/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served). Registers this device and its user
 * with the push server stand-in: POST <base>push/devices {hwid}, POST <base>push/users {hwid,
 * user_id}, DELETE <base>push/devices/<hwid>. The base URL is the manifest meta-data
 * "com.pushwoosh.base_url"; the context is the running application.
 */
package com.pushwoosh;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Pushwoosh {
    private static final String TAG = "Pushwoosh";
    private static final Pushwoosh INSTANCE = new Pushwoosh();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getHwid() {
        Context context = context();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : context.getPackageName();
    }

    public void registerForPushNotifications() {
        send("POST", "push/devices", "{\"hwid\":\"" + getHwid() + "\"}");
    }

    public void unregisterForPushNotifications() {
        send("DELETE", "push/devices/" + getHwid(), null);
    }

    public void setUserId(String userId) {
        send("POST", "push/users", "{\"hwid\":\"" + getHwid() + "\",\"user_id\":\"" + userId + "\"}");
    }

    private void send(String method, String path, String body) {
        String url = baseUrl() + path;
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                Log.d(TAG, method + " " + url + ": " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Log.w(TAG, method + " " + url + " failed", e);
            }
        });
    }

    private String baseUrl() {
        Context context = context();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get("com.pushwoosh.base_url");
            return value instanceof Integer ? context.getString((Integer) value) : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
