/*
 * End-to-end guest booking. It loads Init, logs in through the API, fetches an event via a
 * conversation's view model, opens BookingActivity, picks a date in SelectBookingDatesActivity and
 * pays with a saved card. Robolectric records started activities but does not launch them, so each
 * screen is built by hand from the intent the previous one started. Its static helpers are shared
 * with BookingTest.
 */
package com.priritro.android.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.connection.LoginService;
import com.priritro.android.conversation.Conversation;
import com.priritro.android.conversation.detail.ConversationGuestActivity;
import com.priritro.android.conversation.detail.ConversationViewModel;
import com.priritro.android.event.EventLight;
import com.priritro.android.payment.PaymentActivity;
import com.priritro.android.services.InitService;
import com.stripe.android.StandInStripe;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Booking an opened date: setup, date picker, payment with a saved card, then the conversation. */
public class BookingFlowTest extends AppTestCase {

    public static EventLight logInAndGetEvent() {
        // Each step blocks, so the user is logged in and stored before the event is fetched.
        InitService.loadInit().blockingGet();
        LoginService.LoginResult login = LoginService.loginWithEmail("alice@example.com", "secret12").blockingGet();
        PriritroApplication.getInstance().onUserLoggedIn(login.user);
        // Conversation 4001 of the seed data carries the event. Only its id is set; every other
        // field is null or false.
        return new ConversationViewModel(new Conversation(4001, null, null, null, null, null, null, false, null, null)).load().blockingGet().getEvent();
    }

    static BookingActivity openBooking(EventLight event) {
        return Robolectric.buildActivity(BookingActivity.class,
                BookingActivity.createIntent(PriritroApplication.getInstance(), event, null)).setup().get();
    }

    /** Picks the date in the date picker the booking screen opens, and hands the result back. */
    static void pickDate(BookingActivity booking, LocalDate date) throws InterruptedException {
        booking.findViewById(R.id.chooseDates).performClick();
        // The picker is started for a result, so its intent comes from the for-result queue rather
        // than getNextStartedActivity.
        ShadowActivity.IntentForResult picker = shadowOf(booking).getNextStartedActivityForResult();
        SelectBookingDatesActivity dates = Robolectric.buildActivity(SelectBookingDatesActivity.class, picker.intent).setup().get();
        CustomCalendarView calendar = dates.findViewById(R.id.calendarView);
        // The calendar pages by month offsets from today's month. If today is the 30th, day(3)
        // falls in the next month, monthIndex gives 1, and that page is shown before the tap.
        calendar.moveToMonth(monthIndex(date));
        tap(calendar, date);
        dates.findViewById(R.id.save).performClick();
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to the booking by hand, keyed by the intent that started it.
        shadowOf(booking).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
    }

    /**
     * Turns InterruptedException into a test failure, for tests that do not declare it.
     */
    static void pickDateQuietly(BookingActivity booking, LocalDate date) {
        try {
            pickDate(booking, date);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anOpenedDateIsBookedAndPaidWithASavedCard() throws InterruptedException {
        EventLight event = logInAndGetEvent();
        BookingActivity booking = openBooking(event);
        pickDate(booking, day(3));
        // The total appears once the pricing answer has arrived on the main thread, hence the
        // wait.
        assertTrue(waitUntil(() -> ((TextView) booking.findViewById(R.id.totalPrice)).getText().length() > 0));

        booking.findViewById(R.id.resumeBookingButton).performClick();
        Intent paymentIntent = shadowOf(booking).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), paymentIntent.getComponent().getClassName());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
        // The loader hides when the payment screen's loading ends; validate is checked only after
        // that.
        assertTrue(waitUntil(() -> payment.findViewById(R.id.loader).getVisibility() != View.VISIBLE));
        ((TextView) payment.findViewById(R.id.terms_conditions_checkbox)).performClick();
        assertTrue(payment.findViewById(R.id.validate).isEnabled());
        // Unpaid by default: the saved card is charged only once the payment stand-in lets it.
        payment.findViewById(R.id.validate).performClick();
        // StandInStripe refuses the charge, so the first validate leaves the payment screen open.
        assertFalse(payment.isFinishing());
        StandInStripe.setSucceeds(true);
        payment.findViewById(R.id.validate).performClick();

        Intent conversation = shadowOf(payment).getNextStartedActivity();
        assertNotNull(conversation);
        assertEquals(ConversationGuestActivity.class.getName(), conversation.getComponent().getClassName());
        // A successful charge opens the guest conversation and finishes the payment screen.
        assertTrue(payment.isFinishing());
    }
}
