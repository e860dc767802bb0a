/*
 * Covers MyCreditCardsActivity, which lists the user's saved cards and adds one through the
 * AddCardDialogs dialog, with StandInStripe deciding whether Stripe accepts. addCard is shared
 * with PaymentTest: it finds the shown dialog by tag, fills number, expiry and CVC, clicks add and
 * returns the dialog view so the caller can read the error text. The @After method sets Stripe
 * back to failing after each test.
 */
package com.priritro.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.payment.cards.AddCardDialogs;
import com.priritro.android.payment.cards.MyCreditCardsActivity;
import com.priritro.android.services.InitService;
import com.stripe.android.StandInStripe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The saved cards screen and adding a card through Stripe. */
public class SavedCardsTest extends AppTestCase {

    @After
    public void paymentsFailAgain() {
        StandInStripe.setSucceeds(false);
    }

    /**
     * Each call builds a fresh activity, so its list is loaded again from the server.
     */
    private static MyCreditCardsActivity open() {
        return Robolectric.buildActivity(MyCreditCardsActivity.class,
                MyCreditCardsActivity.newIntent(PriritroApplication.getInstance())).setup().get();
    }

    /**
     * The dialog must already be shown and its transaction executed; otherwise findFragmentByTag
     * returns null and the cast or requireView fails.
     */
    static View addCard(androidx.fragment.app.FragmentActivity activity, String number) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AddCardDialogs.TAG);
        View view = dialog.requireView();
        ((EditText) view.findViewById(R.id.cardNumber)).setText(number);
        ((EditText) view.findViewById(R.id.cardExpiry)).setText("08/39");
        ((EditText) view.findViewById(R.id.cardCvc)).setText("123");
        view.findViewById(R.id.addButton).performClick();
        return view;
    }

    @Test
    public void savedCardsAreListedAndANewCardIsAdded() {
        // Init data is loaded before the guest logs in; the guest starts with one saved card, so
        // the empty state stays hidden.
        InitService.loadInit().blockingGet();
        logIn("guest-token");
        MyCreditCardsActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.noResultsLayout).getVisibility());

        screen.findViewById(R.id.addCreditCardButton).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        // While Stripe fails the card is declined, and the dialog stays open with the error, so
        // addCard can be called on it again.
        View declined = addCard(screen, "4000 0566 5566 5556");
        assertEquals("Your card was declined.", ((TextView) declined.findViewById(R.id.cardError)).getText().toString());

        StandInStripe.setSucceeds(true);
        // With Stripe accepting, this number is still refused with the incorrect-details message,
        // while the first number is now added, making two cards.
        View invalid = addCard(screen, "4000 0566 5566 5557");
        assertEquals("Your card's details are incorrect.", ((TextView) invalid.findViewById(R.id.cardError)).getText().toString());
        addCard(screen, "4000 0566 5566 5556");
        assertEquals(2, list.getAdapter().getItemCount());

        // A new screen loads the list again, so the second card was stored, not only shown.
        MyCreditCardsActivity reopened = open();
        assertEquals(2, ((RecyclerView) reopened.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void noSavedCardShowsTheEmptyState() {
        // The host has no saved card, so the empty state and its text appear.
        logIn("host-token");
        MyCreditCardsActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noResultsLayout).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.noResultsText)).getText().length() > 0);
    }
}
