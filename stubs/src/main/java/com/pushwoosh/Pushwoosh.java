/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served). Registers this device and its user
 * with the push server stand-in: POST <base>push/devices {hwid}, POST <base>push/users {hwid,
 * user_id}, DELETE <base>push/devices/<hwid>. The base URL is the manifest meta-data
 * "com.pushwoosh.base_url"; the context is the running application. Requests that cannot reach the server
 * are stored (com.pushwoosh.a.y) and sent again when the network returns.
 */
package com.pushwoosh;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pushwoosh.a.y;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.b;

public class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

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

    /**
     * Only the hwid is posted; no Firebase Cloud Messaging token is obtained, as the Pushwoosh SDK
     * does when it registers.
     */
    public void registerForPushNotifications() {
        send("POST", "push/devices", "{\"hwid\":\"" + getHwid() + "\"}");
    }

    public void unregisterForPushNotifications() {
        send("DELETE", "push/devices/" + getHwid(), null);
    }

    public void setUserId(String userId) {
        send("POST", "push/users", "{\"hwid\":\"" + getHwid() + "\",\"user_id\":\"" + userId + "\"}");
    }

    /** Sends the request; one the server could not get is stored, to be sent again (NetworkReceiver). */
    private void send(String method, String path, String body) {
        a request = new a(method, baseUrl() + path, body);
        NetworkModule.getRequestManager().sendRequest(request, result -> {
            if (result.getException() instanceof b) y.d().add(request);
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
