/*
 * Robolectric tests build EventDetailsActivity from an event id, a list of ids with a start
 * position, or a view link, then check its views and the activities its buttons start. The three
 * static helpers, open, text and startedClass, are shared with EventPartsTest through static
 * imports. Some tests first change the schedule as the host, through logIn and
 * EventScheduleApi.updateOverrides, and then call clearUserData so the screen opens as a guest.
 * getNextStartedActivity hands out each started intent once, so each test reads the target right
 * after its click.
 */
package com.priritro.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.OnBoardingActivity;
import com.priritro.android.booking.BookingActivity;
import com.priritro.android.booking.BookingFlowTest;
import com.priritro.android.conversation.detail.ConversationGuestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The event screen: by id, by a list, by an invitation link; booking, contacting the host, sharing. */
public class EventDetailsTest extends AppTestCase {

    /**
     * setup() drives the activity through create, start and resume, so its views are filled before
     * any assertion runs.
     */
    static EventDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
    }

    /**
     * Goes through the app's own Companion factory, so the screen gets the same extras it gets in
     * the app.
     */
    static EventDetailsActivity open(long eventId) {
        return open(EventDetailsActivity.Companion.createIntent(PriritroApplication.getInstance(), eventId));
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Throws a NullPointerException, failing the test, when the last click started nothing.
     */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void anEventOpensByIdWithItsMenuReviewsAndNextDates() {
        EventDetailsActivity details = open(101);

        assertEquals("Dinner on the roof", text(details, R.id.title));
        assertEquals("45.00 €", text(details, R.id.price));
        // A gone loader shows that the event's data was bound before setup returned.
        assertEquals(View.GONE, details.findViewById(R.id.loaderContainer).getVisibility());
        // Two menu sections of one dish each: a title and a body view a section.
        assertEquals(4, ((LinearLayout) details.findViewById(R.id.layoutEventMenu)).getChildCount());
        assertEquals("A dinner of the south-west under the stars.", text(details, R.id.mealDescription));
        // The event's first two reviews, then the page from offset 2.
        assertEquals(12, ((RecyclerView) details.findViewById(R.id.recyclerViewReviews)).getAdapter().getItemCount());
        // The paging bar stays hidden because a single id, not a list, opened the screen.
        assertEquals(View.GONE, details.findViewById(R.id.layoutEventNavigation).getVisibility());

        details.findViewById(R.id.contactHost).performClick();
        // No user is logged in here, so contacting the host starts onboarding rather than a
        // conversation.
        assertEquals(OnBoardingActivity.class.getName(), startedClass(details));

        details.findViewById(R.id.book).performClick();
        assertEquals(BookingActivity.class.getName(), startedClass(details));

        // The share action wraps its ACTION_SEND intent in a chooser, so the real intent is read
        // from the chooser's EXTRA_INTENT.
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8765/site/events/101"));
    }

    @Test
    public void theNextDatesAreTheOpenedDatesWithSeatsLeftUpToTwoMonthsAheadThenAnOtherDate() {
        // The host opens the first day of the month after next, and of the month after it.
        logIn("host-token");
        // Runs for months 2 and 3 and opens day 1 of each at 4000. The list below keeps the first
        // of these dates and leaves out the second.
        for (int months = 2; months <= 3; months++) {
            String date = day(0).plusMonths(months).withDayOfMonth(1).toString();
            EventScheduleApi.updateOverrides(101, new EventOverrides(date, 101L, 4000, null, null, null, null, null, null, null), null)
                    .blockingGet();
        }
        // Drops the host's login so the screen is opened as a guest would see it.
        PriritroApplication.getInstance().clearUserData();
        EventDetailsActivity details = open(101);

        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutNextEvents).getVisibility());
        RecyclerView next = details.findViewById(R.id.recyclerViewNextEvents);
        // Day 2, day 3 and the month after next; day 4 is only requestable, the third month is too far.
        assertEquals(4, next.getAdapter().getItemCount());
        // Measuring and laying out the list makes it create child views; without this,
        // getChildAt(0) returns null.
        next.measure(0, 0);
        next.layout(0, 0, 2000, 300);
        next.getChildAt(0).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
        // A chosen next date reaches the booking screen in the SELECTED_DATE extra.
        assertTrue(booking.hasExtra("SELECTED_DATE"));
    }

    @Test
    public void aListOfEventsPagesToTheNextAndThePrevious() {
        // Position 0 of the list [101, 102] opens first, so there is nothing before it.
        EventDetailsActivity details = open(EventDetailsActivity.Companion.createIntent(
                PriritroApplication.getInstance(), Arrays.asList(101L, 102L), 0));
        assertEquals("Dinner on the roof", text(details, R.id.title));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.textPreviousEvent).getVisibility());

        // Translating the first event before paging checks that the translated state is not
        // carried over to the next event.
        details.findViewById(R.id.translateEventButton).performClick();
        details.findViewById(R.id.textNextEvent).performClick();
        assertEquals("Sunday brunch", text(details, R.id.title));
        // The next event starts untranslated, and its own translation shows.
        assertEquals(details.getString(R.string.translate_with_google), text(details, R.id.translateEventButton));
        details.findViewById(R.id.translateEventButton).performClick();
        assertTrue(text(details, R.id.mealDescription).startsWith("[en] "));
        assertFalse(text(details, R.id.mealDescription).contains("south-west"));
        // On the last id of the list the next link is hidden, as the previous link was on the
        // first.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.textNextEvent).getVisibility());
        // The reviews are the new event's host's only, not added to the first event's.
        assertEquals(12, ((RecyclerView) details.findViewById(R.id.recyclerViewReviews)).getAdapter().getItemCount());
        // The screen name follows the event now shown, not the one that opened the screen.
        assertEquals("/events/102", details.getScreenName());

        details.findViewById(R.id.textPreviousEvent).performClick();
        assertEquals("Dinner on the roof", text(details, R.id.title));
    }

    @Test
    public void anInvitationLinkShowsTheDatesPriceAndBooksWithItsToken() {
        logIn("host-token");
        // An override of 3900 for day 5 is shown below as "39.00 €", so amounts are held in
        // hundredths.
        String date = day(5).toString();
        EventScheduleApi.updateOverrides(101, new EventOverrides(date, 101L, 3900, null, null, null, null, null, null, null), null)
                .blockingGet();
        BookingFlowTest.logInAndGetEvent();

        // The token travels as a query parameter of an ACTION_VIEW link, and setClass points the
        // intent straight at the details screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/site/events/101?token=invite-101"));
        link.setClass(PriritroApplication.getInstance(), EventDetailsActivity.class);
        EventDetailsActivity details = open(link);

        assertEquals("Dinner on the roof", text(details, R.id.title));
        assertEquals("39.00 €", text(details, R.id.price));
        // An invitation shows no list of next dates.
        assertEquals(View.GONE, details.findViewById(R.id.layoutNextEvents).getVisibility());

        details.findViewById(R.id.book).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        // The booking screen receives both the link's token and the overridden price, not the
        // event's usual 45.00.
        assertEquals("invite-101", booking.getStringExtra("extra_invite_token"));
        assertEquals(Integer.valueOf(3900), ((EventOverrides) booking.getParcelableExtra("extra_overrides")).getPrice());
    }

    @Test
    public void contactingTheHostOpensTheConversationOrSendsAFirstMessage() {
        // After this login and booking, event 101 opens the existing conversation directly.
        BookingFlowTest.logInAndGetEvent();
        EventDetailsActivity booked = open(101);
        booked.findViewById(R.id.contactHost).performClick();
        assertEquals(ConversationGuestActivity.class.getName(), startedClass(booked));

        EventDetailsActivity other = open(102);
        other.findViewById(R.id.contactHost).performClick();
        // For event 102 there is no conversation yet, so a dialog asks for a first message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editMessage)).setText("Is the brunch vegetarian?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the sent message's response can start the
        // conversation.
        idleMain();
        assertEquals(ConversationGuestActivity.class.getName(), startedClass(other));
    }
}
