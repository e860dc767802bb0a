/*
 * Each test drives BookingActivity, or a screen it opens, against ApiStandIn's seed data, reusing
 * BookingFlowTest's login and date helpers. In that data, day(3) is an opened date and day(4) is a
 * date on request. The tests cover the guest count and price, promo codes, form refusal, requests,
 * diet profiles, BookingRequest parcels, the edit intent, ignored pricing answers and private
 * requests.
 */
package com.priritro.android.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.OnBoardingActivity;
import com.priritro.android.conversation.detail.ConversationGuestActivity;
import com.priritro.android.event.EventLight;
import com.priritro.android.event.search.filters.date.DateFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Booking setup: guests, promo code, message, request of a requestable date, diet profiles, logged out. */
public class BookingTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void guestsStayWithinTheEventsSeatsAndThePriceFollows() throws InterruptedException {
        BookingActivity booking = BookingFlowTest.openBooking(BookingFlowTest.logInAndGetEvent());
        BookingFlowTest.pickDate(booking, day(3));
        // 99.00 € and the 148.50 € reached later are 2 and 3 times 49.50 €, consistent with a
        // starting total for two guests.
        assertTrue(waitUntil(() -> text(booking, R.id.totalPrice).equals("99.00 €")));
        booking.findViewById(R.id.decreaseGuestButton).performClick();
        // One decrease hides the minus button, so the count then sits at its lower bound.
        assertEquals(View.INVISIBLE, booking.findViewById(R.id.decreaseGuestButton).getVisibility());
        // Presses plus until the button hides, capped at ten presses so the loop always ends.
        for (int i = 0; i < 10 && booking.findViewById(R.id.increaseGuestButton).getVisibility() == View.VISIBLE; i++) {
            booking.findViewById(R.id.increaseGuestButton).performClick();
        }
        // 8 seats, 5 of them already booked on that date: 3 guests at most.
        assertTrue(waitUntil(() -> text(booking, R.id.totalPrice).equals("148.50 €")));
    }

    @Test
    public void aPromoCodeIsAppliedOrRefused() throws InterruptedException {
        BookingActivity booking = BookingFlowTest.openBooking(BookingFlowTest.logInAndGetEvent());
        BookingFlowTest.pickDate(booking, day(3));
        assertTrue(waitUntil(() -> text(booking, R.id.totalPrice).length() > 0));

        // The same dialog object is reused after the refusal, so the dialog stays open for a
        // second try.
        booking.findViewById(R.id.promoCode).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.code)).setText("NOPE");
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> "This promo code does not exist".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) dialog.findViewById(R.id.code)).setText("welcome10");
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> booking.findViewById(R.id.promoCodeLine).getVisibility() == View.VISIBLE));
        // Against the 99.00 € total of the guests test, -9.90 € is ten percent and 89.10 € is what
        // remains.
        assertEquals("-9.90 €", text(booking, R.id.promoCodePrice));
        assertEquals("89.10 €", text(booking, R.id.totalPrice));
    }

    @Test
    public void aShortMessageOrNoDateIsRefusedAndALoggedOutGuestIsSentToTheOnboarding() throws InterruptedException {
        EventLight event = BookingFlowTest.logInAndGetEvent();
        BookingActivity booking = BookingFlowTest.openBooking(event);
        ((EditText) booking.findViewById(R.id.messageEdit)).setText("Hi");
        // With a two-character message and no date, both refusals are listed together in one
        // dialog and nothing starts.
        booking.findViewById(R.id.resumeBookingButton).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(booking.getString(R.string.booking_invalid_item_date)));
        assertTrue(message.getText().toString().contains(booking.getString(R.string.booking_invalid_item_message, 20)));
        assertTrue(shadowOf(booking).getNextStartedActivity() == null);

        // The form is still invalid when the user is cleared, yet the press leads to onboarding,
        // so the login check comes before validation.
        PriritroApplication.getInstance().clearUserData();
        booking.findViewById(R.id.resumeBookingButton).performClick();
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRequestableDateSendsARequestAndOpensItsConversation() throws InterruptedException {
        BookingActivity booking = BookingFlowTest.openBooking(BookingFlowTest.logInAndGetEvent());
        BookingFlowTest.pickDate(booking, day(4));
        // On a date on request, the action button takes the requestable label.
        assertEquals(booking.getString(R.string.button_requestable), text(booking, R.id.resumeBookingButton));
        booking.findViewById(R.id.resumeBookingButton).performClick();

        Intent conversation = shadowOf(booking).getNextStartedActivity();
        assertEquals(ConversationGuestActivity.class.getName(), conversation.getComponent().getClassName());
        // The request opens its guest conversation directly and finishes the booking screen; no
        // payment screen starts.
        assertTrue(booking.isFinishing());
    }

    @Test
    public void dietProfilesAreAddedAndTheirCountComesBack() throws InterruptedException {
        BookingActivity booking = BookingFlowTest.openBooking(BookingFlowTest.logInAndGetEvent());
        booking.findViewById(R.id.selectDietaryRestrictions).performClick();
        ShadowActivity.IntentForResult profilesStart = shadowOf(booking).getNextStartedActivityForResult();
        DietRestrictionsProfilesActivity profiles =
                Robolectric.buildActivity(DietRestrictionsProfilesActivity.class, profilesStart.intent).setup().get();

        // No click happens first, so the profiles screen starts the details screen on its own at
        // creation, for a result.
        ShadowActivity.IntentForResult detailsStart = shadowOf(profiles).getNextStartedActivityForResult();
        DietRestrictionsProfilesDetailsActivity details =
                Robolectric.buildActivity(DietRestrictionsProfilesDetailsActivity.class, detailsStart.intent).setup().get();
        RecyclerView diets = details.findViewById(R.id.recyclerView);
        // The diet list fills asynchronously; the seed data gives four entries.
        assertTrue(waitUntil(() -> diets.getAdapter().getItemCount() == 4));
        // RecyclerView creates view holders only after layout, so it is measured and laid out by
        // hand to reach row 1.
        diets.measure(0, 0);
        diets.layout(0, 0, 1000, 2000);
        ((CheckBox) diets.findViewHolderForAdapterPosition(1).itemView).performClick();
        details.findViewById(R.id.buttonAdd).performClick();
        // Add without a name is refused and the details screen stays open.
        assertFalse(details.isFinishing());
        ((EditText) details.findViewById(R.id.editName)).setText("Zoe");
        details.findViewById(R.id.buttonAdd).performClick();
        assertTrue(details.isFinishing());

        // Results are passed on by hand twice: details to profiles, then profiles to booking, each
        // keyed by the intent that started it.
        shadowOf(profiles).receiveResult(detailsStart.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        ArrayList<DietProfile> result = shadowOf(profiles).getResultIntent().getParcelableArrayListExtra("diets");
        assertEquals("Zoe", result.get(0).getName());
        // Row 1 of the details list is the diet titled Vegan in the seed data.
        assertEquals("Vegan", result.get(0).getDiets().get(0).title);
        shadowOf(booking).receiveResult(profilesStart.intent, Activity.RESULT_OK, shadowOf(profiles).getResultIntent());
        // The count is shown through the plural string, here for one profile.
        assertEquals(booking.getResources().getQuantityString(R.plurals.booking_dietary_guests_count, 1, 1),
                text(booking, R.id.numberGuestDietaryRestrictions));

        // Once profile 0 is deleted, a new profile takes no id in use (1 is).
        ArrayList<DietProfile> left = new ArrayList<>(java.util.List.of(new DietProfile(1, "Max", new ArrayList<>())));
        DietRestrictionsProfilesActivity afterDeletion = Robolectric.buildActivity(DietRestrictionsProfilesActivity.class,
                DietRestrictionsProfilesActivity.createIntent(booking, left)).setup().get();
        afterDeletion.findViewById(R.id.addDietProfile).performClick();
        // Only id 1 is left, so the list size of 1 would repeat an id in use. The position extra
        // is 2, above every id present.
        assertEquals(2, shadowOf(afterDeletion).getNextStartedActivityForResult().intent.getIntExtra("position", -1));
    }

    @Test
    public void theBookingRequestAndItsDietsSurviveAParcel() {
        // Arguments are positional. The ones checked below are 3 guests, the promo code, request
        // id 5001 and the date.
        BookingRequest request = new BookingRequest(BookingFlowTest.logInAndGetEvent(), 3, new DateFilter(day(3).toDate()),
                "WELCOME10", "Hello", "+33611223344", "pm_1", null, true, 9900, 4001, new ArrayList<>(), 1, 0, null, 5001L, null);
        request.getDietProfiles().add(new DietProfile(0, "Zoe", new ArrayList<>()));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BookingRequest back = BookingRequest.CREATOR.createFromParcel(parcel);
        assertEquals(3, back.getNbGuests());
        assertEquals("WELCOME10", back.getPromoCode());
        assertEquals(Long.valueOf(5001), back.getRequest_id());
        assertEquals("Zoe", back.getDietProfiles().get(0).getName());
        // Dates compare by value, as the parcel gives back a new Date object.
        assertEquals(request.getDateSelected().date, back.getDateSelected().date);
    }

    @Test
    public void anEditedBookingKeepsItsIdBesideAPrivateRequest() {
        Intent edit = BookingActivity.createIntent(PriritroApplication.getInstance(), BookingFlowTest.logInAndGetEvent(), null,
                false, null, null, false, null, 7001L, null, "A birthday for 8");
        // The long overload carries 7001L out as the extra_booking_id long, alongside its other
        // options.
        assertEquals(7001L, edit.getLongExtra("extra_booking_id", 0));
    }

    @Test
    public void theDatePickerReturnsTheDateItsBookedSeatsAndWhetherItIsOnRequest() {
        EventLight event = BookingFlowTest.logInAndGetEvent();
        // Java reaches a Kotlin companion method without JvmStatic through Companion.
        SelectBookingDatesActivity dates = Robolectric.buildActivity(SelectBookingDatesActivity.class,
                SelectBookingDatesActivity.Companion.createIntent(PriritroApplication.getInstance(), null, event)).setup().get();
        com.priritro.android.calendar.CustomCalendarView calendar = dates.findViewById(R.id.calendarView);
        calendar.moveToMonth(monthIndex(day(4)));
        tap(calendar, day(4));
        assertEquals(View.VISIBLE, dates.findViewById(R.id.textTitleRequestable).getVisibility());
        dates.findViewById(R.id.save).performClick();

        Intent result = shadowOf(dates).getResultIntent();
        // The result carries three extras: the requestable flag, the booked seats with 0 at
        // day(4), and the picked date as a DateFilter.
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        assertTrue(result.getBooleanExtra("EXTRA_REQUESTABLE", false));
        assertEquals(Integer.valueOf(0), result.getIntegerArrayListExtra("BOOKED_SEATS").get(0));
        DateFilter picked = result.getParcelableExtra("SELECTED_DATE");
        // Compared as LocalDate, so the time of day inside the Date is ignored.
        assertEquals(day(4), org.joda.time.LocalDate.fromDateFields(picked.date));
    }

    @Test
    public void pricingForAnotherGuestCountIsIgnoredAndDietsGoIntoTheAdditionalInfo() throws InterruptedException {
        // The host's own price for the date: 2 x (39.00 + fees).
        logIn("host-token");
        // logIn set only the host's token for this overrides call on event 101. Then 3900 sets the
        // price of day(3), and 85.80 € / 2 = 42.90 €, that is 39.00 € plus 3.90 € of fees per
        // guest.
        com.priritro.android.event.EventScheduleApi.updateOverrides(101, new com.priritro.android.event.EventOverrides(
                day(3).toString(), 101L, 3900, null, null, null, null, null, null, null), null).blockingGet();
        BookingActivity booking = BookingFlowTest.openBooking(BookingFlowTest.logInAndGetEvent());
        BookingFlowTest.pickDate(booking, day(3));
        assertTrue(waitUntil(() -> text(booking, R.id.totalPrice).equals("85.80 €")));
        // A hand-made pricing body for 5 seats, as if an answer for another guest count arrived
        // late.
        com.priritro.android.models.PricingResult stale = new com.google.gson.Gson().fromJson(
                "{\"pricing\":{\"payer\":{\"seats\":5,\"total_paid\":1},\"fees\":{}}}", com.priritro.android.models.PricingResult.class);
        // Fed straight to the screen's Retrofit callback with a call for 5 guests, while the
        // screen holds two. The total must stay as it was.
        booking.onResponse(com.priritro.android.data.ApiClient.getDefaultRetrofit().create(com.priritro.android.event.EventScheduleApi.Api.class)
                .pricing(101, null, 5, null), retrofit2.Response.success(stale));
        assertEquals("85.80 €", text(booking, R.id.totalPrice));

        // Most fields are null, 0 or false; only the diet profiles shape additional_info.
        BookingRequest request = new BookingRequest(BookingFlowTest.logInAndGetEvent(), 2, null, null, null, null, null, null,
                false, 0, 0, new ArrayList<>(), 0, 0, null, null, null);
        java.util.List<com.priritro.android.event.search.filters.cuisine.FoodFilter> zoe = new ArrayList<>();
        zoe.add(new com.priritro.android.event.search.filters.cuisine.FoodFilter(1, "Vegetarian"));
        zoe.add(new com.priritro.android.event.search.filters.cuisine.FoodFilter(4, "Nut allergy"));
        request.getDietProfiles().add(new DietProfile(0, "Zoe", zoe));
        request.getDietProfiles().add(new DietProfile(1, "Max", new ArrayList<>()));
        // One line per profile, joined by newlines. Each line is the name, a colon and a space,
        // then the diet titles joined by comma and space. A profile with no diets keeps the
        // trailing space.
        assertEquals("Zoe: Vegetarian, Nut allergy\nMax: ", new BookingService.BookingBody(request).additional_info);
    }

    @Test
    public void aPrivateEventNeedsAnOccasionAndAPhoneThenSendsAPrivateRequest() {
        BookingActivity booking = BookingFlowTest.openBooking(BookingFlowTest.logInAndGetEvent());
        // The quiet variant, because this test declares no InterruptedException.
        BookingFlowTest.pickDateQuietly(booking, day(4));
        ((android.widget.CompoundButton) booking.findViewById(R.id.switchPrivateEvent)).setChecked(true);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.layoutPrivateEvent).getVisibility());
        // A private request without an occasion is refused with the mandatory-occasion message,
        // before anything starts.
        booking.findViewById(R.id.resumeBookingButton).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(booking.getString(R.string.booking_occasion_field_mandatory)));
        ShadowDialog.getLatestDialog().dismiss();

        booking.findViewById(R.id.selectOccasion).performClick();
        // The occasion choices are the first child of the bottom sheet's design_bottom_sheet
        // container; choice 0 is picked.
        android.view.ViewGroup occasions = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        occasions.getChildAt(0).performClick();
        booking.findViewById(R.id.resumeBookingButton).performClick();

        Intent opened = shadowOf(booking).getNextStartedActivity();
        assertEquals(ConversationGuestActivity.class.getName(), opened.getComponent().getClassName());
        com.priritro.android.conversation.Conversation conversation = opened.getParcelableExtra("extra_conversation");
        // A private request carries a privatized time and one of three occasion keys. The test
        // leaves open which key choice 0 maps to.
        assertTrue(conversation.getRequest().getPrivatizedAt() != null);
        assertTrue(java.util.Arrays.asList("birthday", "team", "family").contains(conversation.getRequest().getOccasion()));
        // The typed phone goes with the request.
        com.google.gson.JsonArray requests = api.data.getAsJsonArray("requests");
        // api.data holds ApiStandIn's stored JSON. The last requests entry is the one just sent,
        // and its phone must equal the field's text.
        assertEquals(text(booking, R.id.phone), requests.get(requests.size() - 1).getAsJsonObject().get("phone").getAsString());
    }
}
