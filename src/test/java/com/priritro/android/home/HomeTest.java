/*
 * Runs the launcher's SplashActivity and HomeActivity under Robolectric against the test api
 * fixture and checks where each sends the user. The splash, start, home and tab helpers are shared
 * with HostHomeTest. Each builds an activity and then idles the main looper, so that queued Init
 * and list loads finish before anything is asserted. The tests cover routing by Init and the user
 * flag, the outdated-version dialog, the guest tabs and drawer, the become-host tile, and the
 * rating and onboarding prompts.
 */
package com.priritro.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.OnBoardingActivity;
import com.priritro.android.activities.SplashActivity;
import com.priritro.android.connection.LoginService;
import com.priritro.android.conversation.detail.ConversationGuestActivity;
import com.priritro.android.event.geo.GoogleLocationSearchActivity;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.helpers.SplashRouter;
import com.priritro.android.services.InitService;
import com.priritro.android.user.profile.ProfilEditionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The app's start (splash routing) and the guest's home. */
public class HomeTest extends AppTestCase {

    /** The launcher's screen, once Init has come. */
    static SplashActivity splash() {
        PriritroApplication app = PriritroApplication.getInstance();
        // The package's real launch intent is used, so the splash receives what the launcher would
        // give it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling delivers the Init result and the routing it triggers. Without it, no next
        // activity would be recorded yet.
        idleMain();
        return splash;
    }

    /** Where the launcher's screen goes. */
    static Intent start() {
        // Null when the splash routed nowhere, which the failed-Init check relies on.
        return shadowOf(splash()).getNextStartedActivity();
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(PriritroApplication.getInstance())).setup().get();
        idleMain();
        return home;
    }

    static RecyclerView tab(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(item);
        idleMain();
        assertBelowTheToolbar(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list is measured with unspecified specs and laid out at 480 by 800 so its rows get
        // bound. findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The tab's content starts below the toolbar drawn over it, where its rows can be tapped. */
    static void assertBelowTheToolbar(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        // The whole window is laid out at an exact 480 by 800 so that getTop and getBottom hold
        // real positions. Before layout, both the frame's top and the toolbar's bottom would be 0,
        // and the check below would pass trivially.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View frame = home.findViewById(R.id.frame);
        // The frame's top plus its top padding must reach the toolbar's bottom. Content under a
        // toolbar drawn over it then still starts where it is visible.
        assertTrue(frame.getTop() + frame.getPaddingTop() >= home.findViewById(R.id.toolbar).getBottom());
    }

    @Test
    public void theSplashOpensTheGuestOrTheHostHomeOnceInitHasCome() {
        SplashActivity splash = splash();
        Intent guest = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), guest.getComponent().getClassName());
        // Routed, the splash is done: back from the home does not land on it.
        assertTrue(splash.isFinishing());
        // Routing only happened once Init had arrived and been stored on the application.
        assertTrue(PriritroApplication.getInstance().getInit() != null);

        // With the user flag set, the same launch routes to the host home instead.
        SessionHelper.setUserFlag(PriritroApplication.getInstance(), true);
        assertEquals(HostHomeActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void aFailedInitOrAnOutdatedAppKeepsTheUserOffTheHome() {
        // Removing the init entry from the fixture makes the Init load fail, so the splash starts
        // nothing.
        api.data.remove("init");
        assertNull(start());

        // reset restores the fixture. Raising the latest version above the app's then makes the
        // splash show a dialog instead of routing.
        api.reset();
        api.data.getAsJsonObject("init").getAsJsonObject("app_settings").addProperty("latest_android_app_version", "1.0.1");
        SplashActivity splash = splash();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click starts the store intent and finishes the splash. Idling lets both
        // take effect before the checks.
        idleMain();
        assertTrue(shadowOf(splash).getNextStartedActivity().getDataString().startsWith("market://"));
        assertTrue(splash.isFinishing());

        // Version parts compare as numbers; missing ones count as 0.
        assertTrue(SplashRouter.isNewer("3.10", "3.9.9"));
        // 3.0 and 3.0.0 are equal once the missing part counts as 0, so neither is newer. 3.10
        // beats 3.9.9 because 10 > 9 as numbers, though "10" sorts before "9" as text.
        assertFalse(SplashRouter.isNewer("3.0", "3.0.0"));
        assertFalse(SplashRouter.isNewer("2.9", "3.0"));
    }

    @Test
    public void theGuestsMessagesAndBookingsOpenTheirConversationsAndTheSearchButtonThePlaceSearch() {
        // With a guest token, the home loads that account's messages and bookings from the
        // fixture.
        logIn("guest-token");
        HomeActivity home = home();
        home.findViewById(R.id.fab).performClick();
        assertEquals(GoogleLocationSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The drawer opens the profile edition.
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_mon_profil, 0);
        assertEquals(ProfilEditionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView messages = tab(home, R.id.action_messages);
        assertTrue(messages.getAdapter().getItemCount() > 0);
        // Row 0 has a view holder only because tab laid the list out.
        messages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ConversationGuestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Alice's confirmed booking and her waiting one.
        RecyclerView bookings = tab(home, R.id.action_bookings);
        assertEquals(2, bookings.getAdapter().getItemCount());
        bookings.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ConversationGuestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBecomeHostTileHidesForAHost() {
        // Logged out, no profile is asked for.
        assertEquals(View.VISIBLE, home().findViewById(R.id.becomeHostTile).getVisibility());
        // ShadowLog keeps the tag's messages. None mentioning a user profile shows the logged-out
        // home made no profile request.
        assertTrue(ShadowLog.getLogsForTag("Priritro").stream().noneMatch(log -> log.msg.contains("user profile")));

        // Logging in with a host account hides the tile. After clearUserData, logging in with a
        // non-host account shows it again, so the tile follows the current user rather than the
        // first one seen.
        PriritroApplication.getInstance().onUserLoggedIn(LoginService.loginWithEmail("hugo@example.com", "secret12").blockingGet().user);
        assertEquals(View.GONE, home().findViewById(R.id.becomeHostTile).getVisibility());
        PriritroApplication.getInstance().clearUserData();
        PriritroApplication.getInstance().onUserLoggedIn(LoginService.loginWithEmail("alice@example.com", "secret12").blockingGet().user);
        assertEquals(View.VISIBLE, home().findViewById(R.id.becomeHostTile).getVisibility());
    }

    @Test
    public void theRatingPromptComesAfterItsDaysAndLaunchesAndTheOnboardingAfterASignUp() {
        InitService.loadInit().blockingGet();
        PriritroApplication app = PriritroApplication.getInstance();
        // Init asks for 5 launches and the prompt for 7 days.
        app.getSharedPreferences("RateThisApp", Activity.MODE_PRIVATE).edit()
                .putLong("first", System.currentTimeMillis() - 8 * 86_400_000L).putInt("launches", 3).commit();
        // Three stored launches plus one per home created: the first home brings the count to 4,
        // below 5, so there is no prompt. The second brings it to 5, and with the first launch
        // eight days back, past the seven-day wait, the prompt appears.
        home();
        assertNull(ShadowDialog.getLatestDialog());
        home();
        // The rating prompt is a framework AlertDialog, unlike the appcompat one used by the
        // update dialog.
        assertEquals(app.getString(R.string.rate_title),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // The sign-up flag makes the next home start onboarding for a result and then clear the
        // flag, so onboarding shows only once.
        SessionHelper.setStartedAfterSignUp(app, true);
        HomeActivity home = home();
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(SessionHelper.isStartedAfterSignUp(app));
    }
}
