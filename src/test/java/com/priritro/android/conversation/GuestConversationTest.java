/*
 * Tests the guest's side of a conversation, which is loaded from the fake server by id. The screen
 * is a RecyclerView whose row 0 is a header holding the booking or request status and a row of
 * action buttons. The helpers lay out that list, tap a header action by its label, read back the
 * status and confirm dialogs. Each test then checks the status text, the server's state or the
 * next screen that was started.
 */
package com.priritro.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.booking.BookingActivity;
import com.priritro.android.booking.BookingRequest;
import com.priritro.android.payment.PaymentActivity;
import com.priritro.android.user.UserService;
import com.priritro.android.booking.BookingFlowTest;
import com.priritro.android.conversation.detail.ConversationGuestActivity;
import com.priritro.android.conversation.detail.ConversationViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The guest's conversation: messages, and the actions on its booking or request. */
public class GuestConversationTest extends AppTestCase {

    /**
     * Logs in first, because the conversation is fetched as the logged-in guest. A Conversation
     * carrying only the id is enough for ConversationViewModel.load() to fetch the full one, which
     * the screen intent then needs.
     */
    private ConversationGuestActivity open(long id) {
        BookingFlowTest.logInAndGetEvent();
        Conversation conversation = new ConversationViewModel(new Conversation(id, null, null, null, null, null, null, false, null, null))
                .load().blockingGet();
        return Robolectric.buildActivity(ConversationGuestActivity.class,
                ConversationGuestActivity.Companion.createIntent(PriritroApplication.getInstance(), conversation)).setup().get();
    }

    /**
     * A RecyclerView with no measure and layout creates no view holders, and
     * findViewHolderForAdapterPosition would return null. The 1000 × 3000 box is large enough to
     * bind the header and the first messages.
     */
    private static RecyclerView list(ConversationGuestActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Taps the header's action with this label. */
    private static void action(ConversationGuestActivity screen, int label) {
        // Row 0 is the header, where the available actions are added as labelled children.
        ViewGroup actions = list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.conversationActions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((TextView) actions.getChildAt(i)).getText().toString().equals(screen.getString(label))) {
                actions.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the missing label, so a test that asks for an action the current status hides
        // says which one.
        throw new AssertionError("No action " + screen.getString(label));
    }

    private static String status(ConversationGuestActivity screen) {
        return ((TextView) list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.conversationStatus)).getText().toString();
    }

    /**
     * Clicks the positive button of the newest AlertDialog. It then runs the main-thread tasks
     * that were posted, so the status has been updated before the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();
    }

    /**
     * Conversation 4001 first shows 2 rows. After one reply it shows 3, and the new row at
     * position 2 carries today's date.
     */
    @Test
    public void showsTheMessagesSendsOneAndCancelsTheBooking() {
        ConversationGuestActivity screen = open(4001);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.replyText)).setText("See you on Friday!");
        screen.findViewById(R.id.sendReply).performClick();
        assertEquals(3, list(screen).getAdapter().getItemCount());
        // The new message shows today's date.
        String sent = ((TextView) list(screen).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.replyDate)).getText().toString();
        assertTrue(sent, sent.contains(android.text.format.DateUtils.formatDateTime(screen, System.currentTimeMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE)));

        // Cancelling goes through a confirmation dialog. The status then reads as cancelled by the
        // guest, and the loader is hidden again.
        action(screen, R.string.conversation_cancel_booking);
        confirm();
        assertEquals(screen.getString(R.string.booking_status_canceled_by_guest), status(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void cancelsAPendingRequest() {
        // Conversation 4003 is a pending request, so its header offers cancelling the request
        // instead of cancelling a booking.
        ConversationGuestActivity screen = open(4003);
        assertEquals(screen.getString(R.string.message_status_pending_request), status(screen));
        action(screen, R.string.conversation_cancel_request);
        confirm();
        assertEquals(screen.getString(R.string.booking_status_canceled_by_guest), status(screen));
    }

    @Test
    public void reviewsAPastBooking() {
        // Conversation 4004 is a past booking, so it offers a review. The review dialog is found
        // by the tag the screen shows it under.
        ConversationGuestActivity screen = open(4004);
        action(screen, R.string.conversation_leave_review);
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("GuestReviewDialogs");
        View review = dialog.requireView();
        ((RatingBar) review.findViewById(R.id.ratingFood)).setRating(5);
        ((RatingBar) review.findViewById(R.id.ratingHost)).setRating(4);
        ((EditText) review.findViewById(R.id.reviewText)).setText("A lovely evening on the roof.");
        review.findViewById(R.id.reviewSend).performClick();
        // Sending the review completes asynchronously, so the test waits for the dialog to be
        // removed. After that the header offers no action at all.
        assertTrue(waitUntilQuietly(() -> !dialog.isAdded()));
        ViewGroup actions = list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.conversationActions);
        assertEquals(0, actions.getChildCount());
        // The review is the host's newest.
        assertEquals("A lovely evening on the roof.", UserService.getReviews(7, 0, 1).blockingGet().getReviews().get(0).getBody());
    }

    @Test
    public void booksTheDateOfAnAcceptedRequest() {
        // Conversation 4005 is an accepted request. Booking it starts the booking screen with the
        // request as an extra and closes the conversation.
        ConversationGuestActivity screen = open(4005);
        action(screen, R.string.conversation_book);
        Intent booking = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
        assertTrue(booking.hasExtra("extra_request"));
        assertTrue(screen.isFinishing());
        // It goes on to the payment with the request's date and guests.
        BookingActivity setup = Robolectric.buildActivity(BookingActivity.class, booking).setup().get();
        setup.findViewById(R.id.resumeBookingButton).performClick();
        Intent payment = shadowOf(setup).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The request's 3 guests are carried through the booking screen and into the payment
        // request.
        assertEquals(3, ((BookingRequest) payment.getParcelableExtra("extra_booking_request")).getNbGuests());
    }

    /**
     * Wraps waitUntil and turns its InterruptedException into an AssertionError, so a test that
     * declares no checked exceptions can still wait.
     */
    private static boolean waitUntilQuietly(java.util.function.BooleanSupplier condition) {
        try {
            return waitUntil(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
