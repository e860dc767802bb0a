/*
 * Drives GeofencingService directly with a hand-built enter-transition intent and reads what it
 * posts through the shadow NotificationManager. The entered helper builds the payload. The
 * notified helper clears earlier notifications and then runs one handleIntent, so each call sees
 * only its own result. The test walks through the mute rule kept in the geofencing_sent
 * preferences, an unknown destination, and the notification's content intent into
 * SearchResultsActivity.
 */
package com.priritro.android.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.Geofence;
import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.event.search.SearchResultsActivity;
import com.priritro.android.services.InitService;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Entering a destination's area: one notification per mute period, which opens the destination's search. */
public class GeofencingTest extends AppTestCase {

    /** What Play services hand the service when the device enters the destination's geofence. */
    private static Intent entered(String destination) {
        // The request id is the destination key the service looks up, as "paris" and "nowhere"
        // below show. Only an enter transition is set, matching the transition extra.
        Geofence fence = new Geofence.Builder().setRequestId(destination).setCircularRegion(48.8566, 2.3522, 5000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The geofence is parceled and marshalled to bytes because the intent extras carry
        // geofences as a list of byte arrays, under the Play services extra names.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        return new Intent(PriritroApplication.getInstance(), GeofencingService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    private static Notification notified(Intent event) {
        NotificationManager manager = (NotificationManager) PriritroApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so a notification left from an earlier call is not taken for a new one.
        manager.cancelAll();
        Robolectric.buildIntentService(GeofencingService.class, event).create().handleIntent();
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Returns null when the service posted nothing, which the mute and unknown-destination
        // checks rely on.
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void enteringADestinationNotifiesOncePerMutePeriodAndOpensItsSearch() {
        // Init is loaded first because the mute period is read from it.
        InitService.loadInit().blockingGet();
        Notification notification = notified(entered("paris"));
        assertEquals("Dinner in Paris?", shadowOf(notification).getContentTitle().toString());

        // Muted for the Init's 2 days; a send 3 days ago no longer mutes it.
        assertNull(notified(entered("paris")));
        // Back-dating the stored send to three days before today puts it past the two-day mute.
        // commit writes it synchronously, so the service sees it on the next entry and notifies
        // again.
        PriritroApplication.getInstance().getSharedPreferences("geofencing_sent", Context.MODE_PRIVATE).edit()
                .putString("paris", LocalDate.now().minusDays(3).toString()).commit();
        notification = notified(entered("paris"));
        // A request id that matches no destination posts nothing.
        assertNull(notified(entered("nowhere")));

        // The notification opens the search (over its parent screens).
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The pending intent holds a stack of intents. The last one is the screen shown on top,
        // with its parents beneath it.
        Intent search = opened[opened.length - 1];
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        // Building the activity from that intent shows its extras are enough to open and title the
        // search.
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        assertEquals("Paris", ((Toolbar) results.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
