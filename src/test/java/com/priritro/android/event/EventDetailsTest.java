package com.priritro.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.OnBoardingActivity;
import com.priritro.android.booking.BookingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The event screen: the event by id, its menu, reviews and next dates; booking and contacting the host. */
public class EventDetailsTest extends AppTestCase {

    static EventDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anEventOpensByIdWithItsMenuReviewsAndNextDates() {
        EventDetailsActivity details = open(EventDetailsActivity.Companion.createIntent(PriritroApplication.getInstance(), 101L));

        assertEquals("Dinner on the roof", text(details, R.id.title));
        assertEquals("45.00 €", text(details, R.id.price));
        assertEquals(View.GONE, details.findViewById(R.id.loaderContainer).getVisibility());
        assertEquals(4, ((LinearLayout) details.findViewById(R.id.layoutEventMenu)).getChildCount());
        assertEquals("A dinner of the south-west under the stars.", text(details, R.id.mealDescription));
        RecyclerView reviews = details.findViewById(R.id.recyclerViewReviews);
        assertEquals(12, reviews.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutNextEvents).getVisibility());

        details.findViewById(R.id.contactHost).performClick();
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        details.findViewById(R.id.book).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
    }
}
