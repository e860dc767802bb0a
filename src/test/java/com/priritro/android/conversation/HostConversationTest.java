/*
 * Tests the host's side of conversations against the fake server. After an e-mail log-in, each
 * conversation screen is opened by id. The helpers lay out the list so the header row exists, tap
 * an action by its label and then run the posted main-thread work. Results are checked three ways:
 * on the header's status text, on the request's JSON as reloaded from the server, and on the state
 * of the host's planning.
 */
package com.priritro.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.booking.BookingService;
import com.priritro.android.connection.LoginService;
import com.priritro.android.conversation.detail.ConversationHostActivity;
import com.priritro.android.host.planning.update.PlanningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The host's conversation: bookings and requests handled from it, the private offer, opening dates. */
public class HostConversationTest extends AppTestCase {

    /**
     * Logs in with the blocking service and tells the application about the user. This leaves the
     * session in place before the screen loads the conversation by its id.
     */
    private ConversationHostActivity open(long id) {
        LoginService.LoginResult login = LoginService.loginWithEmail("hugo@example.com", "secret12").blockingGet();
        PriritroApplication.getInstance().onUserLoggedIn(login.user);
        return Robolectric.buildActivity(ConversationHostActivity.class,
                ConversationHostActivity.createIntent(PriritroApplication.getInstance(), id)).setup().get();
    }

    /**
     * Measuring and laying out the list makes the header at position 0 exist; without it the
     * view-holder lookup returns null.
     */
    private static View header(ConversationHostActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void action(ConversationHostActivity screen, int label) {
        ViewGroup actions = header(screen).findViewById(R.id.conversationActions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((TextView) actions.getChildAt(i)).getText().toString().equals(screen.getString(label))) {
                actions.getChildAt(i).performClick();
                // Runs the work the click posted, so the status and any opened dialog or fragment
                // can be seen right away.
                idleMain();
                return;
            }
        }
        throw new AssertionError("No action " + screen.getString(label));
    }

    private static String status(ConversationHostActivity screen) {
        return ((TextView) header(screen).findViewById(R.id.conversationStatus)).getText().toString();
    }

    /**
     * Reloads the conversation from the server and serialises its request with Gson. Tests then
     * look for the "approved_at" key to tell whether the request was accepted on the server.
     */
    private static String requestState(long id) {
        return new com.google.gson.Gson().toJson(new com.priritro.android.conversation.detail.ConversationViewModel(
                new Conversation(id, null, null, null, null, null, null, false, null, null)).load().blockingGet().getRequest());
    }

    @Test
    public void confirmsThenCancelsABooking() {
        // Conversation 4002 holds a booking. Confirming it sets the confirmed status, and
        // cancelling it after the dialog sets the status to cancelled by the host.
        ConversationHostActivity screen = open(4002);
        action(screen, R.string.conversation_confirm_booking);
        assertEquals(screen.getString(R.string.booking_status_confirmed), status(screen));

        action(screen, R.string.conversation_cancel_booking);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();
        assertEquals(screen.getString(R.string.booking_status_canceled_by_host), status(screen));
    }

    @Test
    public void acceptsARequestThroughThePlanningUpdateOrDeclinesIt() {
        ConversationHostActivity screen = open(4003);
        // Accepting a request opens the planning-update fragment and does not accept directly.
        // Only saving that fragment approves the request and opens the date.
        action(screen, R.string.conversation_accept_request);
        Fragment update = screen.getSupportFragmentManager().findFragmentByTag("HostEventUpdate");
        assertNotNull(update);
        ((EditText) update.requireView().findViewById(R.id.updatePrice)).setText("38.00");
        update.requireView().findViewById(R.id.updateSave).performClick();
        assertTrue(requestState(4003).contains("\"approved_at\""));
        // Saving must also open event 101 on day 4 in the host's planning, so accepting the
        // request makes that date bookable.
        assertEquals("opened", api.hostPlanning.state(day(4).toString(), 101));

        // Declining conversation 4005 needs a confirmation, and then reads as cancelled by the
        // host.
        ConversationHostActivity second = open(4005);
        action(second, R.string.conversation_decline_request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();
        assertEquals(second.getString(R.string.booking_status_canceled_by_host), status(second));
    }

    @Test
    public void thePrivateOfferFollowsTheInputAndIsSent() throws InterruptedException {
        // The event has its own times: the request's start (20:00) is shown and sent, with the event's end.
        for (com.google.gson.JsonElement event : api.data.getAsJsonArray("events")) {
            // Gives event 101 its own start and end times, so the test can check that the sheet
            // takes its start from the request and its end from the event.
            if (event.getAsJsonObject().get("id").getAsLong() == 101) event.getAsJsonObject().add("overrides",
                    com.google.gson.JsonParser.parseString("{\"begins_at\":\"21:00\",\"ends_at\":\"23:30\"}"));
        }
        ConversationHostActivity screen = open(4006);
        action(screen, R.string.conversation_private_offer);
        View sheet = screen.findViewById(R.id.bottomSheet);
        assertEquals("20:00", ((TextView) sheet.findViewById(R.id.textHourBeginsAt)).getText().toString());
        // The guest count starts at 6, and the plus button makes it 7.
        assertTrue(((TextView) sheet.findViewById(R.id.guestsNumber)).getText().toString().startsWith("6"));
        sheet.findViewById(R.id.imagePlus).performClick();
        EditText price = sheet.findViewById(R.id.textPricePerSeat);
        // A cleared price, or one that is not yet a number, computes and sends nothing.
        price.setText("");
        sheet.findViewById(R.id.imageMinus).performClick();
        sheet.findViewById(R.id.imagePlus).performClick();
        sheet.findViewById(R.id.buttonSubmit).performClick();
        assertFalse(requestState(4006).contains("\"approved_at\""));
        // A lone comma is not yet a number. "30,00" is read with a comma as the decimal separator:
        // 30 × 7 guests gives a total of 210.00, and "30.00" gives the same total.
        price.setText(",");
        price.setText("30,00");
        assertTrue(((TextView) sheet.findViewById(R.id.textTotal)).getText().toString().contains("210.00"));
        price.setText("30.00");
        assertTrue(((TextView) sheet.findViewById(R.id.textTotal)).getText().toString().contains("210.00"));
        // The per-guest price is updated asynchronously, so the test waits for it.
        assertTrue(waitUntil(() -> ((TextView) sheet.findViewById(R.id.textPricePerGuest)).getText().toString().contains("33.00")));

        // A valid offer opens event 101 on day 6 and approves the request. The times stored for
        // that day keep the request's start of 20:00 and the event's own end of 23:30.
        sheet.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("opened", api.hostPlanning.state(day(6).toString(), 101));
        assertTrue(requestState(4006).contains("\"approved_at\""));
        com.priritro.android.event.EventOverrides sent = new com.priritro.android.host.planning.HostDay.Builder(
                com.priritro.android.host.planning.MonthPlanningApi.getMonthPlanning(day(6).toDate()).blockingGet())
                .build(day(6).toDate()).getEventOverrides(101);
        assertEquals("20:00", sent.getBeginsAt());
        assertEquals("23:30", sent.getEndsAt());
    }

    @Test
    public void reviewsAGuestAndOpensDates() throws InterruptedException {
        ConversationHostActivity screen = open(4004);
        action(screen, R.string.conversation_review_guest);
        View review = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("HostReviewDialogs")).requireView();
        // The review dialog for a guest shows a third rating.
        assertEquals(View.VISIBLE, review.findViewById(R.id.ratingThird).getVisibility());
        ((EditText) review.findViewById(R.id.reviewText)).setText("Charming guests, on time.");
        review.findViewById(R.id.reviewSend).performClick();
        // Sending the review is asynchronous, so the test waits until the header has a single
        // action left.
        assertTrue(waitUntil(() -> ((ViewGroup) header(screen).findViewById(R.id.conversationActions)).getChildCount() == 1));

        ConversationHostActivity requests = open(4003);
        action(requests, R.string.conversation_open_dates);
        // Opening dates starts the planning screen with request code 42. Its OK result makes the
        // conversation screen confirm with a toast.
        ShadowActivity.IntentForResult planning = shadowOf(requests).getNextStartedActivityForResult();
        assertEquals(PlanningActivity.class.getName(), planning.intent.getComponent().getClassName());
        assertEquals(42, planning.requestCode);
        shadowOf(requests).receiveResult(planning.intent, Activity.RESULT_OK, null);
        assertEquals(requests.getString(R.string.open_dates_completed_message), ShadowToast.getTextOfLatestToast());
    }
}
