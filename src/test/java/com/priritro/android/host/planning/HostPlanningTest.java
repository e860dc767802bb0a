/*
 * Drives the host planning views inside a plain Robolectric activity, then reads the resulting
 * server state from api.hostPlanning. Each test loads a month through planning(), which blocks on
 * MonthPlanningApi, and wraps one date in a HostDay with hostDay(). It then binds a calendar, the
 * day panel or PlanningActivity to that data and clicks through it. Any change the views send is
 * checked twice: once by the state the test API holds for a date and event id, and once by the
 * planning the views report back. setUp logs in as host before building the activity, and every
 * test relies on that order.
 */
package com.priritro.android.host.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.AppTestCase;
import com.priritro.android.R;
import com.priritro.android.calendar.CalendarListener;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.event.EventLight;
import com.priritro.android.host.planning.update.PlanningActivity;
import com.priritro.android.host.planning.update.PlanningUpdateLauncher;
import com.priritro.android.views.CircularTextView;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The host's planning: month calendar, day panel and the edit availabilities screen. */
public class HostPlanningTest extends AppTestCase {
    /**
     * Bare host activity, used only as the Context for the views under test and as the caller that
     * PlanningUpdateLauncher starts from.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Log in first, so that every planning request made later in a test runs with the host
        // token.
        logIn("host-token");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Builds the HostDay for one date from a whole month's planning; the Builder takes the
     * planning so the day can find its events and their states in it.
     */
    static HostDay hostDay(MonthPlanning planning, LocalDate date) {
        return new HostDay.Builder(planning).build(date.toDate());
    }

    /**
     * blockingGet makes the request synchronous, so assertions only run once the data has arrived;
     * any date inside the wanted month serves as the argument.
     */
    static MonthPlanning planning(LocalDate month) {
        return MonthPlanningApi.getMonthPlanning(month.toDate()).blockingGet();
    }

    /**
     * findViewById must find the id inside the cell, otherwise getVisibility throws a
     * NullPointerException instead of failing the assertion.
     */
    static boolean shown(View cell, int id) {
        return cell.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Turns selection and month callbacks into text such as "selected <yyyy-MM-dd> true" or "month
     * <yyyy-MM>", so tests can compare the last call with one expected string.
     */
    static class RecordingListener implements CalendarListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onDateSelected(@NotNull Date date, boolean selected) {
            calls.add("selected " + LocalDate.fromDateFields(date) + " " + selected);
        }

        @Override public void onMonthChanged(@NotNull Date date) {
            calls.add("month " + LocalDate.fromDateFields(date).toString("yyyy-MM"));
        }

        /**
         * The filter and clear callbacks are ignored because no test here checks them.
         */
        @Override public void onFilterDropdownToggled(boolean open) {
        }

        @Override public void onSelectionCleared() {
        }
    }

    @Test
    public void monthCalendarShowsTheDayStatesOfThePlanning() {
        HostCalendarView calendar = new HostCalendarView(activity);
        RecordingListener listener = new RecordingListener();
        calendar.setCalendarListener(listener);
        // The calendar must already show the month of day(3) when the model is set;
        // redrawCurrentMonth then fills that month's cells with the model's day states, which
        // cell() reads.
        calendar.moveToMonth(monthIndex(day(3)));
        calendar.setModel(new HostCalendarModel(new HostDay.Builder(planning(day(3)))));
        calendar.redrawCurrentMonth();

        View confirmedAndPending = cell(calendar, day(3));
        assertTrue(shown(confirmedAndPending, R.id.confirmedImageView));
        assertTrue(shown(confirmedAndPending, R.id.pendingImageView));
        // day(5) can fall into the next month, which is not drawn, so the lock icon is only
        // checked when both dates share a month.
        if (monthIndex(day(5)) == monthIndex(day(3))) {
            assertTrue(shown(cell(calendar, day(5)), R.id.lockImageView));
        }

        // Only the last recorded call is compared, so any earlier callbacks do not affect the
        // check.
        tap(calendar, day(3));
        assertEquals("selected " + day(3) + " true", listener.calls.get(listener.calls.size() - 1));

        // rightButton moves one month forward; the expected text is built with plusMonths(1) so it
        // holds across a year boundary, e.g. a December month gives the next year's January.
        calendar.findViewById(R.id.rightButton).performClick();
        assertEquals("month " + day(3).plusMonths(1).toString("yyyy-MM"), listener.calls.get(listener.calls.size() - 1));
    }

    @Test
    public void dayPanelListsTheEventsAndClosesOrOpensOne() {
        HostCalendarDetailView panel = new HostCalendarDetailView(activity);
        PanelListener listener = new PanelListener();
        panel.bind(hostDay(planning(day(2)), day(2)), listener);

        LinearLayout open = panel.findViewById(R.id.layoutOpenEvents);
        assertEquals(1, open.getChildCount());
        assertEquals(1, ((LinearLayout) panel.findViewById(R.id.layoutClosedEvents)).getChildCount());

        // textAction1 on the first open event sends the close; the test API then records event 101
        // on day +2 as "closed".
        open.getChildAt(0).findViewById(R.id.textAction1).performClick();

        // The panel hands the reloaded planning to showMonthPlanning, and PanelListener keeps it;
        // a HostDay rebuilt from it must show 101 moved from the opened list to the closed list.
        assertNotNull(listener.planning);
        assertEquals("closed", api.hostPlanning.state(day(2).toString(), 101));
        HostDay updated = hostDay(listener.planning, day(2));
        assertEquals(101, updated.getClosedEventDays().get(0).getEvent().getId());
        assertTrue(updated.getOpenedEventDays().isEmpty());

        // The same panel is rebound to day +4, where 101 is listed as requestable; its
        // buttonAction2 opens it.
        panel.bind(hostDay(planning(day(4)), day(4)), listener);
        ((ViewGroup) panel.findViewById(R.id.layoutRequestableEvents)).getChildAt(0)
                .findViewById(R.id.buttonAction2).performClick();
        assertEquals("opened", api.hostPlanning.state(day(4).toString(), 101));
    }

    @Test
    public void dayPanelOpensTheBookedEventWithItsGuests() {
        HostCalendarDetailView panel = new HostCalendarDetailView(activity);
        panel.bind(hostDay(planning(day(3)), day(3)), new PanelListener());

        ((ViewGroup) panel.findViewById(R.id.layoutBookedEvents)).getChildAt(0).performClick();

        assertEquals(View.VISIBLE, panel.findViewById(R.id.layoutSecondPage).getVisibility());
        assertEquals(1, ((ViewGroup) panel.findViewById(R.id.layoutConfirmedRequests)).getChildCount());
        assertEquals(1, ((ViewGroup) panel.findViewById(R.id.layoutPendingRequests)).getChildCount());

        // The seats circle is square, and drawing it asks for no new layout.
        CircularTextView seats = ((ViewGroup) panel.findViewById(R.id.layoutPendingRequests)).getChildAt(0).findViewById(R.id.textNumberSeats);
        // UNSPECIFIED lets the circle choose its own size, so the width and height compared next
        // are the view's own choice.
        seats.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        seats.layout(0, 0, seats.getMeasuredWidth(), seats.getMeasuredHeight());
        assertEquals(seats.getMeasuredWidth(), seats.getMeasuredHeight());
        seats.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        assertFalse(seats.isLayoutRequested());
        // hideSecondPage returns true here because the second page is still open.
        assertTrue(panel.hideSecondPage());
    }

    @Test
    public void editAvailabilitiesOpensADayThenTurnsInstantBookingOn() {
        LocalDate date = day(9);
        EventLight event = planning(date).planning.getEvents().get(0);
        // The EventDay carries only the event, with three empty lists; start opens
        // PlanningActivity for a result, and the test expects request code 42.
        PlanningUpdateLauncher.start(activity, new EventDay(event, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()),
                monthIndex(date));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, started.requestCode);

        // Builds the edit screen from the intent that was captured, as the system would have
        // launched it.
        PlanningActivity screen = Robolectric.buildActivity(PlanningActivity.class, started.intent).setup().get();
        CustomCalendarView calendar = screen.findViewById(R.id.calendarView);

        // Tapping the date selects it; for this open event the composed button appears, and its
        // left half sends the opening.
        tap(calendar, date);
        assertTrue(screen.findViewById(R.id.primaryComposedButton).isShown());
        screen.findViewById(R.id.buttonComposedLeftText).performClick();

        assertEquals("opened", api.hostPlanning.state(date.toString(), event.getId()));
        // The screen sets RESULT_OK once an update succeeds, so the caller knows to reload its
        // planning.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The date is tapped again so it is selected for the next action, the right half, which
        // turns instant booking on.
        tap(calendar, date);
        screen.findViewById(R.id.buttonComposedRightText).performClick();
        // The test API keys instant booking by "<date>#<event id>".
        assertTrue(api.hostPlanning.instant.get(date + "#" + event.getId()));
        tap(calendar, date);
        // After the update, the calendar's model holds a HostDay for the date whose instant
        // booking is on.
        assertTrue(((HostDay) calendar.getModel().get(date.toDate())).isInstantBookingOn());
    }

    /**
     * Keeps only the planning given to showMonthPlanning; all other callbacks do nothing, since
     * the tests check their effects through the test API instead.
     */
    static class PanelListener implements HostCalendarDetailView.Listener {
        MonthPlanning planning;

        @Override public void showLoading() {
        }

        @Override public void showMonthPlanning(@NotNull MonthPlanning monthPlanning, @NotNull Date date) {
            planning = monthPlanning;
        }

        @Override public void updateEvent(@NotNull EventUpdate eventUpdate) {
        }

        @Override public void shareEvent(@NotNull EventLight event, String date) {
        }

        @Override public void messageUsers(@NotNull long[] conversationIds) {
        }

        @Override public void callPhone(@NotNull String phone) {
        }

        @Override public void openConversation(long conversationId) {
        }
    }
}
