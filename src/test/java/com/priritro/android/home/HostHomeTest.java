/*
 * Opens HostHomeActivity for a logged-in host before every test and drives its planning calendar,
 * day panel, bottom tabs and drawer under Robolectric. The api fixture supplies plannings,
 * bookings and conversations. The calendarOn helper moves the calendar to a day's month and taps
 * that day, which opens the day panel that the tests then read and click. Other tests cover a
 * recreated activity receiving planning updates, the timed mode splashes, and switching between
 * host and guest mode in both directions.
 */
package com.priritro.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.SplashGuestModeActivity;
import com.priritro.android.activities.SplashHostModeActivity;
import com.priritro.android.conversation.detail.ConversationHostActivity;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.host.planning.HostCalendarView;
import com.priritro.android.host.planning.MonthPlanningApi;
import com.priritro.android.user.UserService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The host's home: planning (calendar, day panel, update sheet, invitations), messages, bookings, mode switch. */
public class HostHomeTest extends AppTestCase {
    /**
     * Built afresh by openHostHome before each test.
     */
    private HostHomeActivity host;

    @Before
    public void openHostHome() {
        logIn("host-token");
        // The current user is fetched and saved to the session before the activity starts, so the
        // home opens with the host already stored.
        SessionHelper.saveUser(PriritroApplication.getInstance(), UserService.currentUser().blockingGet().user);
        host = Robolectric.buildActivity(HostHomeActivity.class, HostHomeActivity.Companion.createIntent(PriritroApplication.getInstance()))
                .setup().get();
        idleMain();
    }

    private HostCalendarView calendarOn(int dayOffset) {
        HostCalendarView calendar = host.findViewById(R.id.hostCalendar);
        // The month change is idled before the tap so that the month's days are laid out and can
        // receive it.
        calendar.moveToMonth(monthIndex(day(dayOffset)));
        idleMain();
        tap(calendar, day(dayOffset));
        return calendar;
    }

    @Test
    public void aDayOfThePlanningOpensItsUpdateSheetAndSharesAnInvitation() {
        assertEquals(host.getString(R.string.calendar_title), host.getSupportActionBar().getTitle().toString());
        // Reuses the guest home's check that the content starts below the toolbar.
        HomeTest.assertBelowTheToolbar(host);
        calendarOn(2);
        View panel = host.findViewById(R.id.dayPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((ViewGroup) panel.findViewById(R.id.layoutOpenEvents)).getChildAt(0).performClick();
        // Tapping the first open event posts the update sheet's fragment transaction. Idling
        // commits it before the lookup by tag.
        idleMain();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("HostEventUpdate"));
        // Back removes the update sheet instead of leaving the home.
        host.onBackPressed();
        idleMain();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("HostEventUpdate"));

        // A second guest on day 3.
        com.google.gson.JsonObject second = api.data.getAsJsonArray("bookings").get(0).getAsJsonObject().deepCopy();
        // The copy gets its own id and conversation, so the booked event on day 3 has two guests,
        // reached through conversations 4001 and 4002.
        second.addProperty("id", 3009);
        second.addProperty("conversation_id", 4002);
        api.data.getAsJsonArray("bookings").add(second);
        // Day 3 is tapped after the fixture changed, so the panel is filled from the bookings that
        // include the copy.
        calendarOn(3);
        ((ViewGroup) panel.findViewById(R.id.layoutBookedEvents)).getChildAt(0).performClick();
        // The guest's diets are behind a labelled toggle.
        assertEquals(host.getString(R.string.booking_dietary_profiles_title), ((android.widget.TextView) ((ViewGroup) panel
                .findViewById(R.id.layoutConfirmedRequests)).getChildAt(0).findViewById(R.id.textDietGroup)).getText().toString());
        // Share starts a chooser. The intent it wraps carries the invitation link for event 101
        // with a token.
        panel.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The text sits in the intent wrapped by the chooser, under EXTRA_INTENT, not on the
        // chooser itself.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("http://127.0.0.1:8765/site/events/101?token="));
        // Each guest's conversation is reached.
        panel.findViewById(R.id.buttonMessagesAllUsers).performClick();
        java.util.Set<Long> written = new java.util.HashSet<>();
        // Every started activity is drained, one per guest. The set ignores order, but two clicks
        // into one conversation, or a missing extra read as 0, would make the equality fail.
        for (Intent started; (started = shadowOf(host).getNextStartedActivity()) != null; ) {
            written.add(started.getLongExtra("extra_conversation_id", 0));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(4001L, 4002L)), written);
        // Back leaves the booked event's page first.
        host.onBackPressed();
        // Back here returns the panel to its first page instead of finishing the activity.
        assertFalse(host.isFinishing());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.layoutFirstPage).getVisibility());
    }

    @Test
    public void aRequestOfTheDayShowsItsGuest() {
        calendarOn(4);
        View panel = host.findViewById(R.id.dayPanel);
        ((ViewGroup) panel.findViewById(R.id.layoutBookedEvents)).getChildAt(0).performClick();
        // On day 4 the booked event holds a pending request, whose row shows the guest's full
        // name.
        assertEquals("Alice Martin", ((android.widget.TextView) ((ViewGroup) panel.findViewById(R.id.layoutPendingRequests))
                .getChildAt(0).findViewById(R.id.textNameRequest)).getText().toString());
    }

    @Test
    public void aRecreatedHostHomeStillHandsPlanningUpdatesToThePlanning() {
        ActivityController<HostHomeActivity> controller = Robolectric.buildActivity(HostHomeActivity.class,
                HostHomeActivity.Companion.createIntent(PriritroApplication.getInstance())).setup();
        // recreate destroys and rebuilds the activity, so the call below goes to the rebuilt
        // instance. That instance must still show the day panel for the update.
        controller.recreate();
        idleMain();
        // The month planning for day 2 is fetched blocking and handed in directly, with a null
        // last argument.
        controller.get().onPlanningUpdated(MonthPlanningApi.getMonthPlanning(day(2).toDate()).blockingGet(), day(2).toDate(), null);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.dayPanel).getVisibility());
    }

    @Test
    public void aModeSplashLeftBeforeItsTimeOpensNothingUntilItIsBack() {
        ActivityController<SplashHostModeActivity> splash = Robolectric.buildActivity(SplashHostModeActivity.class,
                SplashHostModeActivity.createIntent(PriritroApplication.getInstance())).setup();
        // Stopped before two seconds have passed, the splash must start nothing while it is in the
        // background.
        splash.pause().stop();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // After restart and resume, idling another two seconds lets the splash start the host
        // home.
        splash.restart().start().resume();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(HostHomeActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHostsMessagesAndBookingsList() {
        RecyclerView messages = HomeTest.tab(host, R.id.action_messages);
        assertTrue(messages.getAdapter().getItemCount() > 0);
        messages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ConversationHostActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        assertEquals(2, HomeTest.tab(host, R.id.action_bookings).getAdapter().getItemCount());
    }

    @Test
    public void aHostSwitchesToGuestModeAndBack() {
        NavigationView drawer = host.findViewById(R.id.navigationView);
        // The mode-switch item is visible for a host.
        assertTrue(drawer.getMenu().findItem(R.id.nav_switch_mode).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_switch_mode, 0);
        // The switch goes through the guest-mode splash and finishes the host home, so back does
        // not return to it.
        Intent guestSplash = shadowOf(host).getNextStartedActivity();
        assertEquals(SplashGuestModeActivity.class.getName(), guestSplash.getComponent().getClassName());
        assertTrue(host.isFinishing());

        SplashGuestModeActivity splash = Robolectric.buildActivity(SplashGuestModeActivity.class, guestSplash).setup().get();
        // Idling two seconds lets the splash's delay pass, so it starts the guest home.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent guestHome = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, guestHome).setup().get();
        // Host mode is off once the guest home is open.
        assertFalse(SessionHelper.isHostMode(home));

        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_switch_mode, 0);
        Intent hostSplash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashHostModeActivity.class.getName(), hostSplash.getComponent().getClassName());
        assertTrue(home.isFinishing());
        SplashHostModeActivity toHost = Robolectric.buildActivity(SplashHostModeActivity.class, hostSplash).setup().get();
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent hostHome = shadowOf(toHost).getNextStartedActivity();
        assertEquals(HostHomeActivity.class.getName(), hostHome.getComponent().getClassName());
        Robolectric.buildActivity(HostHomeActivity.class, hostHome).setup();
        // The mode is read through the guest home's context after the host home is built, which
        // shows the session holds host mode again.
        assertTrue(SessionHelper.isHostMode(home));
    }
}
