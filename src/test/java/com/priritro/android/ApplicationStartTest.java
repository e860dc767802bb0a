/*
 * Checks application start-up against ApiStandIn. Init is loaded and stored on the application,
 * and it survives a parcel round trip. Logging in stores the user and registers its push device.
 * Logging out clears the user and token, broadcasts a status change and removes the device. A
 * second login then takes over cleanly.
 */
package com.priritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.models.Init;
import com.priritro.android.user.UserLight;
import com.priritro.android.services.InitService;

import org.junit.Test;

public class ApplicationStartTest extends AppTestCase {

    @Test
    public void applicationStartsAndLoadsInitFromTheApi() {
        PriritroApplication app = PriritroApplication.getInstance();

        Pair<?, Init> loaded = InitService.loadInit().blockingGet();

        // assertSame proves the application holds the very object loadInit emitted, not a copy.
        // The values checked after it come from ApiStandIn's seed Init.
        assertSame(loaded.second, app.getInit());
        assertEquals(12, app.getInit().mealsConditions.maxGuests);
        assertEquals("1.0", app.getInit().appSettings.latest_android_app_version);
        assertEquals(2, app.getInit().geofencing.getDestinations().size());
        assertNotNull(app.getInit().webPagesUrl.termsOfUse);

        // The settings come back whole from a parcel; a missing version reads as 0.
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before reading; otherwise reading would start after
        // the written data.
        app.getInit().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Init restored = Init.CREATOR.createFromParcel(parcel);
        assertEquals("1.0", restored.appSettings.latest_android_app_version);
        assertEquals("http://127.0.0.1:8765/site/become-host", restored.webPagesUrl.becomeHost);
        restored.appSettings.latest_android_app_version = null;
        assertEquals(0, restored.appSettings.getLatestAndroidAppVersion());
    }

    @Test
    public void loginStoresTheUserAndLinksPushesAndLogoutUndoesIt() throws InterruptedException {
        PriritroApplication app = PriritroApplication.getInstance();
        UserLight user = new UserLight();
        user.id = 42;
        user.firstname = "Ada";
        user.lastname = "Lovelace";
        app.setSessionToken("token-42");

        app.onUserLoggedIn(user);

        assertEquals(42, SessionHelper.getUser(app).id);
        assertEquals(42, app.getUserId());
        // Push registration reaches ApiStandIn asynchronously, so the test polls until the first
        // recorded device carries the id as the string "42".
        assertTrue(waitFor(() -> "42".equals(firstPushUser())));

        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards.
        boolean[] broadcast = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("com.priritro.android.userstatuschanged"));

        app.logout();
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the flag is checked.
        idleMain();

        assertNull(SessionHelper.getUser(app));
        assertFalse(app.hasSessionToken());
        assertTrue(broadcast[0]);
        // Unregistering is also asynchronous and is polled until no push device is left.
        assertTrue(waitFor(() -> api.pushDevices().isEmpty()));

        UserLight next = new UserLight();
        next.id = 43;
        // A login right after logout must replace the user id, so logout left no user that would
        // block the next one.
        app.onUserLoggedIn(next);
        assertEquals(43, app.getUserId());
    }

    private String firstPushUser() {
        // The first value of the device-to-user map, in the map's own order. The result is null
        // when no device is registered.
        return api.pushDevices().values().stream().findFirst().orElse(null);
    }

    /**
     * Polls without idling the looper, for work that is not delivered through the main thread. It
     * makes up to 100 checks 50 ms apart, about 5 seconds, then one final check whose result is
     * returned.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        return condition.getAsBoolean();
    }
}
