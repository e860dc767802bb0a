/*
 * Checks the rules the host planning rests on: the JSON body each PlanningUpdate factory builds
 * from a list of HostDay, the state flags a HostDay derives from its events and the event filter,
 * and which buttons the edit screen offers for a closed date. The planning data comes from
 * HostPlanningTest's helpers, which need a logged-in host, so each test logs in before its first
 * planning call. The last test also drives PlanningActivity's clear button, help walkthrough and
 * back press.
 */
package com.priritro.android.host.planning;

import static com.priritro.android.host.planning.HostPlanningTest.hostDay;
import static com.priritro.android.host.planning.HostPlanningTest.planning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.priritro.android.AppTestCase;
import com.priritro.android.R;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.calendar.DayView;
import com.priritro.android.event.EventLight;
import com.priritro.android.host.planning.update.PlanningActivity;
import com.priritro.android.host.planning.update.PlanningUpdate;
import com.priritro.android.host.planning.update.PlanningUpdateLauncher;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Collections;

/** The rules the planning jobs rest on: update bodies, day states, the edit screen's buttons. */
public class PlanningRulesTest extends AppTestCase {

    /**
     * Gson serialization is exactly what the contains checks match, so field names and order in
     * PlanningUpdate decide whether they pass.
     */
    private static String json(PlanningUpdate update) {
        return new Gson().toJson(update);
    }

    @Test
    public void planningUpdatesSendTheIdsOfEachKindOfUpdate() {
        logIn("host-token");
        // Day +2: 101 opened with instant booking, 102 closed.
        HostDay day = hostDay(planning(day(2)), day(2));
        // Each update body names the day it applies to; this fragment is the start of the
        // substring matched first.
        String date = "\"date\":\"" + day(2) + "\"";

        // With no event selected, each update covers every event of the day that fits it: closing
        // takes the opened 101, opening takes the closed 102, requestable takes both, and instant
        // booking gets none.
        assertTrue(json(PlanningUpdate.closingUpdate(Collections.singletonList(day))).contains(date + ",\"open_event_ids\":[],"
                + "\"requestable_event_ids\":[],\"close_event_ids\":[101]"));
        assertTrue(json(PlanningUpdate.openingUpdate(Collections.singletonList(day))).contains("\"open_event_ids\":[102]"));
        assertTrue(json(PlanningUpdate.requestableUpdate(Collections.singletonList(day))).contains("\"requestable_event_ids\":[101,102]"));
        assertTrue(json(PlanningUpdate.enableInstantBooking(Collections.singletonList(day))).contains("\"instant_booking_event_ids\":[]"));

        // Once 101 is selected, updates only cover it: enabling instant booking also opens 101,
        // and requestable shrinks to [101].
        day.selectDay(day.getOpenedEventDays().get(0));
        String enable = json(PlanningUpdate.enableInstantBooking(Collections.singletonList(day)));
        assertTrue(enable.contains("\"open_event_ids\":[101]") && enable.contains("\"instant_booking_event_ids\":[101]"));
        assertTrue(json(PlanningUpdate.requestableUpdate(Collections.singletonList(day))).contains("\"requestable_event_ids\":[101]"));
    }

    @Test
    public void dayStatesFollowTheScheduleAndTheEventFilter() {
        logIn("host-token");
        HostDay day = hostDay(planning(day(2)), day(2));
        // With no event filter the day reads as opened with instant booking, because 101 is opened
        // with it.
        assertTrue(day.isOpened());
        assertTrue(day.isInstantBookingOn());
        assertFalse(day.isClosed());

        // Filtering on the closed event 102 makes the flags follow that event alone: closed,
        // locked and without instant booking.
        day.setEvent(day.getClosedEventDays().get(0));
        assertTrue(day.isClosed());
        assertFalse(day.isOpened());
        assertFalse(day.isInstantBookingOn());
        assertTrue(day.isLocked());

        // Day +3 has one booked event with both a confirmed and a pending request, booked by
        // single seats rather than as a party.
        HostDay booked = hostDay(planning(day(3)), day(3));
        assertTrue(booked.isConfirmed());
        assertTrue(booked.isPending());
        assertTrue(booked.isBookedWithSingleSeats());
        assertFalse(booked.isBookedWithParty());
        assertEquals(1, booked.getEventsWithBookings().size());

        // A past day that is not selected keeps its gray text.
        DayView past = new DayView(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // The listener argument may be null when nothing listens for taps.
        past.bind(hostDay(planning(day(-3)), day(-3)), null);
        assertEquals(Color.GRAY, ((TextView) past.findViewById(R.id.dayTextView)).getCurrentTextColor());
    }

    @Test
    public void closedDatesOfferOpeningAndTheRequestableButton() {
        logIn("host-token");
        LocalDate date = day(5);
        // The second event of the planning is used because it is closed on day +5, which is what
        // makes the screen offer Open.
        EventLight brunch = planning(date).planning.getEvents().get(1);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlanningUpdateLauncher.start(caller, new EventDay(brunch, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()), monthIndex(date));
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        PlanningActivity screen = Robolectric.buildActivity(PlanningActivity.class, intent).setup().get();
        CustomCalendarView calendar = screen.findViewById(R.id.calendarView);

        // For a closed date the screen shows the single primary button with the Open text, not the
        // composed button, plus a secondary button.
        tap(calendar, date);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.primaryButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.primaryComposedButton).getVisibility());
        assertEquals(screen.getString(R.string.open), ((TextView) screen.findViewById(R.id.primaryButtonText)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secondaryButton).getVisibility());

        // The secondary button marks the date requestable for this event in the test API.
        screen.findViewById(R.id.secondaryButton).performClick();
        assertEquals("requestable", api.hostPlanning.state(date.toString(), brunch.getId()));

        // The date is selected again, then the clear button empties the selection and hides
        // itself.
        tap(calendar, date);
        screen.findViewById(R.id.clearButton).performClick();
        assertTrue(calendar.getSelectedDays().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.clearButton).getVisibility());

        // The help item shows the walkthrough, and a back press first hides it again.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.walkthrough).getVisibility());
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.walkthrough).getVisibility());
    }
}
