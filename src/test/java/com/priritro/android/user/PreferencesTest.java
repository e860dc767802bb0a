/*
 * Drives the preferences screen the way a user reaches it: fromTheDrawer logs in, stores the
 * current user, opens the home screen and picks the settings entry of its navigation drawer, then
 * builds the preferences activity from the very intent the home started for a result. The first
 * test changes the currency through the list dialog and follows the choice into the application,
 * the session, the stored user and an event's price. The second test checks the default on a fresh
 * install, then logs out and checks what is cleared, broadcast and started. idleMain and
 * waitUntil, from AppTestCase, are called wherever the screen's work lands after a click has
 * returned.
 */
package com.priritro.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.event.EventDetailsActivity;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.home.HomeActivity;
import com.priritro.android.models.Currency;
import com.priritro.android.payment.cards.MyCreditCardsActivity;
import com.priritro.android.user.preferences.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The preferences, from the home's drawer: currency, cards, version, log-out. */
public class PreferencesTest extends AppTestCase {

    /**
     * Each call builds a new home screen. The user fetched with UserService.currentUser is saved
     * in SessionHelper right after logIn, so both screens start from a stored user.
     */
    private static PreferencesActivity fromTheDrawer() {
        PriritroApplication app = PriritroApplication.getInstance();
        logIn("guest-token");
        SessionHelper.saveUser(app, UserService.currentUser().blockingGet().user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The drawer item must start the preferences for a result with request code 42. The screen
        // is then built from that same intent, so it gets whatever extras the home put in it.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);
        return Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
    }

    /**
     * Casts without checking, so the id must name a TextView in the screen's layout.
     */
    private static String text(PreferencesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenCurrencyIsKeptAndTheCardsAndVersionShow() throws InterruptedException {
        PreferencesActivity screen = fromTheDrawer();
        assertEquals(screen.getString(R.string.menu_my_preferences), screen.getSupportActionBar().getTitle().toString());
        // Before any change the currency is EUR, the same default the second test sees on a fresh
        // install.
        assertEquals("EUR", text(screen, R.id.currencyInfo));
        assertTrue(text(screen, R.id.versionInfo).startsWith("Version "));
        // The cards link only starts MyCreditCardsActivity, so the currency steps below still run
        // on this same screen.
        screen.findViewById(R.id.seeCards).performClick();
        assertEquals(MyCreditCardsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.currencyLine).performClick();
        // The currency list is an AlertDialog, and waitUntil allows it to appear after the click
        // has returned.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog currencies = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the dialog's list is the entry that the asserts below show to be USD.
        currencies.getListView().performItemClick(null, 1, 1);
        // idleMain runs the work that the choice posted, so the label is read only after it is
        // updated.
        idleMain();
        // The new currency is checked in three places: the label, the application and
        // SessionHelper.
        assertEquals("USD", text(screen, R.id.currencyInfo));
        assertEquals("USD", PriritroApplication.getInstance().getCurrency().iso3);
        assertEquals("USD", SessionHelper.getCurrency(screen).iso3);
        // Saved on the account: the API prices events in it.
        assertTrue(waitUntil(() -> "USD".equals(SessionHelper.getUser(screen).currency.iso3)));
        // Event 101 is opened after the change, and its price shows in the new currency: two
        // decimals, then the dollar sign.
        EventDetailsActivity event = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.Companion.createIntent(screen, 101L)).setup().get();
        assertEquals("49.50 $", ((TextView) event.findViewById(R.id.price)).getText().toString());

        // A currency without its code still compares and hashes.
        assertEquals(new Currency(), new Currency());
        assertEquals(new Currency().hashCode(), new Currency().hashCode());
    }

    @Test
    public void loggingOutClearsTheSessionTellsTheAppAndGoesBackToTheGuestHome() {
        // A fresh install, logged out, with no currency chosen: the euro.
        PreferencesActivity fresh = Robolectric.buildActivity(PreferencesActivity.class,
                PreferencesActivity.newIntent(PriritroApplication.getInstance())).setup().get();
        assertEquals("EUR", text(fresh, R.id.currencyInfo));

        PreferencesActivity screen = fromTheDrawer();
        List<Intent> told = new ArrayList<>();
        // The receiver is registered only after fromTheDrawer, so anything broadcast while logging
        // in is not counted and told holds only what the log-out sends.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.priritro.android.userstatuschanged"));

        // The log-out is an action-bar menu item, clicked through the activity's shadow.
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        idleMain();
        assertFalse(PriritroApplication.getInstance().hasSessionToken());
        assertNull(SessionHelper.getUser(screen));
        // Exactly one user-status broadcast; a second notice would fail the test.
        assertEquals(1, told.size());
        // The screen also leaves result 51 for the home that started it.
        assertEquals(51, shadowOf(screen).getResultCode());
        // The home is started from the application context, so it is read from the application's
        // shadow. FLAG_ACTIVITY_CLEAR_TASK drops the screens below it.
        Intent home = shadowOf(PriritroApplication.getInstance()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
