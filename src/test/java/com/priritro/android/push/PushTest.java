/*
 * Checks two push paths. NotificationFactory turns a PushMessage into a notification on the
 * "default" channel, with the app's name, icon and color, that opens SplashActivity when tapped.
 * The second test stores three push requests and replays them on connectivity broadcasts. It
 * expects all three to stay while there is no network. Once Wi-Fi connects, only the request whose
 * server cannot be reached should remain. Both tests go through the shadowed NotificationManager
 * and ConnectivityManager; the second then reads the test API's push devices to see what the
 * server received.
 */
package com.priritro.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.pushwoosh.a.y;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.notification.NotificationFactory;
import com.pushwoosh.notification.PushMessage;

import com.priritro.android.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Pushes shown as notifications; push requests that could not reach the server sent again when the network returns. */
public class PushTest extends AppTestCase {

    @Test
    public void aPushBecomesANotificationOnItsChannel() throws Exception {
        PriritroApplication app = PriritroApplication.getInstance();
        Bundle data = new Bundle();
        data.putString("message", "A table is free tonight");
        // The bundle's "message" string becomes the notification's text, while its title is the
        // app's name.
        NotificationFactory.show(app, new PushMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("A table is free tonight", shadowOf(notification).getContentText().toString());
        // The small icon and the color come from the app's resources, not from the push.
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), notification.color);
        assertNotNull(manager.getNotificationChannel("default"));
        // A tap opens the app's launcher screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void storedRequestsAreSentWhenTheNetworkReturnsUnlessTheServerCannotBeReached() throws InterruptedException {
        PriritroApplication app = PriritroApplication.getInstance();
        String base = app.getString(R.string.base_url);
        // The loop runs before the three requests are added, so the counts asserted below refer
        // only to the requests added here.
        for (a request : y.d().a()) y.d().a(request.a());
        y.d().add(new a("POST", base + "push/devices", "{\"hwid\":\"stored-device\"}"));
        y.d().add(new a("POST", base + "push/nowhere", "{}"));
        // Nothing listens on port 9 here: that request cannot reach its server.
        y.d().add(new a("POST", "http://127.0.0.1:9/push/devices", "{}"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the broadcast must send nothing, so all three requests are still
        // stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
        assertEquals(3, y.d().a().size());

        // A connected Wi-Fi network makes the next broadcast send the stored requests.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
        // Sent (and refused by the server: dropped too); only the unreachable one stays.
        assertTrue(waitUntil(() -> y.d().a().size() == 1));
        // The stored device's hwid reached the server through the replayed request.
        assertTrue(api.pushDevices().containsKey("stored-device"));
    }
}
