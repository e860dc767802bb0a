/*
 * Exercises the booking payment screen with StandInStripe and the Wallet switch, both static flags
 * set per test. Each test builds a BookingRequest for a day offset, opens PaymentActivity with it
 * and waits for the loader to go away before clicking. A successful payment ends by starting
 * ConversationGuestActivity and finishing the screen. Failed attempts must leave Validate enabled
 * so the user can retry. The @After method resets both flags to failing and unavailable, so a test
 * that turns them on cannot leak into the next one.
 */
package com.priritro.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.wallet.Wallet;
import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.booking.BookingFlowTest;
import com.priritro.android.booking.BookingRequest;
import com.priritro.android.connection.LoginService;
import com.priritro.android.conversation.detail.ConversationGuestActivity;
import com.priritro.android.event.EventLight;
import com.priritro.android.event.search.filters.date.DateFilter;
import com.priritro.android.payment.alipay.AlipayConfirmationActivity;
import com.stripe.android.StandInStripe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The payment screen: what enables Validate, errors, a new card, 3-D Secure, Google Pay, the Alipay return. */
public class PaymentTest extends AppTestCase {

    /**
     * Both flags are static, so they are reset after every test whatever its outcome.
     */
    @After
    public void paymentsFailAgain() {
        StandInStripe.setSucceeds(false);
        Wallet.setStandInAvailable(false);
    }

    /**
     * Only the event and the date, taken from dayOffset, vary between tests; the other constructor
     * arguments stay fixed.
     */
    static BookingRequest request(EventLight event, int dayOffset) {
        return new BookingRequest(event, 2, new DateFilter(day(dayOffset).toDate()), null,
                "Hello, we would love to come to your dinner on the roof!", null, null, null, false, 0, 0,
                new ArrayList<>(), 0, 0, null, null, null);
    }

    /**
     * setup runs the whole lifecycle; waitUntil then polls until the loader is hidden, so later
     * clicks act on loaded cards, and the assertion fails the test if it never hides.
     */
    private PaymentActivity open(BookingRequest request) throws InterruptedException {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.Companion.createIntent(PriritroApplication.getInstance(), request)).setup().get();
        assertTrue(waitUntil(() -> payment.findViewById(R.id.loader).getVisibility() != View.VISIBLE));
        return payment;
    }

    /**
     * A finished payment must start the guest conversation as the next activity and finish the
     * screen.
     */
    private static void assertOpensTheConversation(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConversationGuestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void validateNeedsTheTermsAndAPhoneAndAServerErrorLetsTheUserRetry() throws InterruptedException {
        PaymentActivity payment = open(request(BookingFlowTest.logInAndGetEvent(), 6));
        // Validate stays disabled until the terms are accepted, and emptying the phone field
        // disables it again.
        assertFalse(payment.findViewById(R.id.validate).isEnabled());
        ((TextView) payment.findViewById(R.id.terms_conditions_checkbox)).performClick();
        assertTrue(payment.findViewById(R.id.validate).isEnabled());
        EditText phone = payment.findViewById(R.id.phone);
        phone.setText("");
        assertFalse(payment.findViewById(R.id.validate).isEnabled());
        // The phone field formats as the user types, in pairs: "0611223344" becomes "06 11 22 33
        // 44".
        phone.setText("0611223344");
        assertEquals("06 11 22 33 44", phone.getText().toString());

        assertEquals(View.VISIBLE, payment.findViewById(R.id.layoutAcceptMails).getVisibility());
        ((TextView) payment.findViewById(R.id.acceptMails)).performClick();
        // Day +6 is not open, so the server refuses the booking with the toast's message; the
        // newsletter choice is saved anyway, and Validate is enabled again for a retry.
        payment.findViewById(R.id.validate).performClick();
        assertEquals("This date is not open for booking", ShadowToast.getTextOfLatestToast());
        // Logging in again reads the user back from the server, which now has the newsletter flag
        // set.
        assertTrue(LoginService.loginWithEmail("alice@example.com", "secret12").blockingGet().user.newsletter);
        assertTrue(payment.findViewById(R.id.validate).isEnabled());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void aNewCardIsListedSelectedAndAuthenticated() throws InterruptedException {
        PaymentActivity payment = open(request(BookingFlowTest.logInAndGetEvent(), 3));
        // Adding a card needs Stripe to succeed; the new card is appended after the saved one, at
        // index 1, and it alone is selected.
        StandInStripe.setSucceeds(true);
        payment.findViewById(R.id.add_credit_card).performClick();
        payment.getSupportFragmentManager().executePendingTransactions();
        SavedCardsTest.addCard(payment, "4000 0027 6000 3184");
        LinearLayout cards = payment.findViewById(R.id.cards_layout);
        assertEquals(2, cards.getChildCount());
        assertTrue(cards.getChildAt(1).isSelected());
        assertFalse(cards.getChildAt(0).isSelected());

        // With Stripe failing, the payment fails even after authentication returns RESULT_OK, and
        // Validate comes back enabled.
        StandInStripe.setSucceeds(false);
        ((TextView) payment.findViewById(R.id.terms_conditions_checkbox)).performClick();
        payment.findViewById(R.id.validate).performClick();
        ShadowActivity.IntentForResult authentication = shadowOf(payment).getNextStartedActivityForResult();
        shadowOf(payment).receiveResult(authentication.intent, Activity.RESULT_OK, new Intent());
        assertTrue(payment.findViewById(R.id.validate).isEnabled());

        // The second attempt succeeds after authentication and opens the conversation.
        StandInStripe.setSucceeds(true);
        payment.findViewById(R.id.validate).performClick();
        authentication = shadowOf(payment).getNextStartedActivityForResult();
        shadowOf(payment).receiveResult(authentication.intent, Activity.RESULT_OK, new Intent());
        assertOpensTheConversation(payment);
    }

    @Test
    public void googlePayIsOfferedOnlyWhenReadyAndPaysTheBooking() throws InterruptedException {
        EventLight event = BookingFlowTest.logInAndGetEvent();
        // Without Google Pay ready, the list holds only the saved card.
        assertEquals(1, ((LinearLayout) open(request(event, 3)).findViewById(R.id.cards_layout)).getChildCount());

        // With Google Pay ready, its view comes first and is selected; its sheet is started with
        // request code 422, and the sheet's intent is returned as the result data.
        Wallet.setStandInAvailable(true);
        StandInStripe.setSucceeds(true);
        PaymentActivity payment = open(request(event, 3));
        LinearLayout cards = payment.findViewById(R.id.cards_layout);
        assertTrue(cards.getChildAt(0) instanceof GooglePayView);
        assertTrue(cards.getChildAt(0).isSelected());
        ((TextView) payment.findViewById(R.id.terms_conditions_checkbox)).performClick();
        payment.findViewById(R.id.validate).performClick();
        ShadowActivity.IntentForResult sheet = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(422, sheet.requestCode);
        shadowOf(payment).receiveResult(sheet.intent, Activity.RESULT_OK, sheet.intent);
        assertOpensTheConversation(payment);
    }

    @Test
    public void googlePayReadyAfterTheSavedCardsIsTheOnlyOneSelected() throws Exception {
        PaymentActivity payment = open(request(BookingFlowTest.logInAndGetEvent(), 3));
        LinearLayout cards = payment.findViewById(R.id.cards_layout);
        assertTrue(cards.getChildAt(0).isSelected());
        // Google Pay answers late: its readiness is asked again once the cards are shown.
        Wallet.setStandInAvailable(true);
        // setupGooglePay is private, so reflection calls it to make Google Pay become ready after
        // the cards are listed; idleMain runs the work it posts.
        java.lang.reflect.Method setupGooglePay = PaymentActivity.class.getDeclaredMethod("setupGooglePay");
        setupGooglePay.setAccessible(true);
        setupGooglePay.invoke(payment);
        idleMain();
        // Google Pay is inserted first and becomes the only selected entry, so the saved card now
        // at index 1 is deselected.
        assertTrue(cards.getChildAt(0) instanceof GooglePayView);
        assertTrue(cards.getChildAt(0).isSelected());
        assertFalse(cards.getChildAt(1).isSelected());
    }

    @Test
    public void theCountryFlagWaitsForTheCountries() throws InterruptedException {
        // The countries cannot be read.
        api.data.addProperty("countries", "none");
        // With unreadable countries the flag click must do nothing harmful: the screen stays open.
        PaymentActivity payment = open(request(BookingFlowTest.logInAndGetEvent(), 3));
        payment.findViewById(R.id.flagContainer).performClick();
        assertFalse(payment.isFinishing());
    }

    @Test
    public void theAlipayReturnFinishesTheBookingInProgress() {
        BookingRequest request = request(BookingFlowTest.logInAndGetEvent(), 3);
        // The payment method id is set beforehand because the Alipay return completes the booking
        // with the request stored on the application, not with extras of the intent.
        request.setPaymentMethodId("pm_standin_visa_4242_12_2031");
        StandInStripe.setSucceeds(true);
        PriritroApplication.Companion.setBookingRequest(request);
        AlipayConfirmationActivity screen = Robolectric.buildActivity(AlipayConfirmationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("priritro://alipay/return"))).setup().get();
        assertOpensTheConversation(screen);
        // Once the booking is done, the stored request is cleared so it cannot be paid twice.
        assertEquals(null, PriritroApplication.Companion.getBookingRequest());
    }
}
