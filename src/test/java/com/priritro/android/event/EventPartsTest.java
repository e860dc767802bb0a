/*
 * Robolectric tests follow what the event screen hands on to other screens: translation toggles,
 * the photo gallery and its returned position, paged reviews, the host's profile and the map. Most
 * screens are built from the intent the details screen started, as read from its shadow, so each
 * step checks both the launch and the screen it opens. Lists are laid out by hand with layOut
 * before their child views are read, and asynchronous loads are awaited with waitUntil and
 * idleMain from AppTestCase.
 */
package com.priritro.android.event;

import static com.priritro.android.event.EventDetailsTest.open;
import static com.priritro.android.event.EventDetailsTest.startedClass;
import static com.priritro.android.event.EventDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.priritro.android.AppTestCase;
import com.priritro.android.R;
import com.priritro.android.activities.PicturesGalleryActivity;
import com.priritro.android.activities.ReviewDetailActivity;
import com.priritro.android.user.profile.HostProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the event screen opens: translations, the gallery, the reviews, the host's profile, the map. */
public class EventPartsTest extends AppTestCase {

    /**
     * measure(0, 0) passes an unspecified size, and layout fixes 1000 by 2000 bounds, so the
     * RecyclerView binds the rows that fit; it is called again after each data change so the
     * rebound rows show the new text.
     */
    static void layOut(android.view.View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
    }

    @Test
    public void theDescriptionTheHostAndAReviewAreTranslatedAndBack() {
        EventDetailsActivity details = open(101);

        // The same button toggles both ways: the first click shows the "[en] " text, the second
        // brings the original back.
        details.findViewById(R.id.translateEventButton).performClick();
        assertEquals("[en] A dinner of the south-west under the stars.", text(details, R.id.mealDescription));
        details.findViewById(R.id.translateEventButton).performClick();
        assertEquals("A dinner of the south-west under the stars.", text(details, R.id.mealDescription));

        details.findViewById(R.id.translateHostButton).performClick();
        assertTrue(text(details, R.id.userDescription).startsWith("[en] I cook"));
        assertEquals("Show original", text(details, R.id.translateHostButton));
        details.findViewById(R.id.translateHostButton).performClick();
        assertTrue(text(details, R.id.userDescription).startsWith("I cook"));

        RecyclerView reviews = details.findViewById(R.id.recyclerViewReviews);
        // Laid out before the click and again after it, because the adapter's change reaches the
        // row views only on the next layout pass.
        layOut(reviews);
        details.findViewById(R.id.translateReviewsButton).performClick();
        layOut(reviews);
        assertEquals("[en] Review 1: a lovely evening.",
                ((android.widget.TextView) reviews.getChildAt(0).findViewById(R.id.reviewBody)).getText().toString());
        details.findViewById(R.id.translateReviewsButton).performClick();
        layOut(reviews);
        assertEquals("Review 1: a lovely evening.",
                ((android.widget.TextView) reviews.getChildAt(0).findViewById(R.id.reviewBody)).getText().toString());
    }

    @Test
    public void theGalleryShowsThePicturesAndHandsBackItsPosition() {
        EventDetailsActivity details = open(101);
        ViewPager pager = details.findViewById(R.id.photoGallery);
        // Finds the first picture inside the pager, the page it shows first.
        pager.findViewById(R.id.picture).performClick();
        // The gallery is started for a result, so launch.intent is kept to route the result back
        // to the same request.
        ShadowActivity.IntentForResult launch = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(PicturesGalleryActivity.class.getName(), launch.intent.getComponent().getClassName());

        PicturesGalleryActivity gallery = Robolectric.buildActivity(PicturesGalleryActivity.class, launch.intent).setup().get();
        ViewPager pages = gallery.findViewById(R.id.photoGallery);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        // Going back hands over RESULT_OK together with the page the gallery was on, here 1.
        gallery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // receiveResult matches the intent to the recorded request and calls the details screen's
        // onActivityResult, which moves its own pager to page 1.
        shadowOf(details).receiveResult(launch.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void reviewsLoadPageByPageAsTheListScrollsAndOpenInFull() {
        EventDetailsActivity details = open(101);
        RecyclerView reviews = details.findViewById(R.id.recyclerViewReviews);
        // 12 = the event's first 2 reviews plus a page of 10 fetched from offset 2.
        assertEquals(12, reviews.getAdapter().getItemCount());

        reviews.scrollToPosition(11);
        layOut(reviews);
        // The next page starts at offset 12: the thirteenth and last review.
        assertEquals(13, reviews.getAdapter().getItemCount());
        // Scrolling to the end again adds nothing, so the last page is not requested twice or
        // appended twice.
        reviews.scrollToPosition(12);
        layOut(reviews);
        assertEquals(13, reviews.getAdapter().getItemCount());

        reviews.scrollToPosition(0);
        layOut(reviews);
        // Row 0 is the first review, which opens in full in ReviewDetailActivity.
        reviews.getChildAt(0).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        ReviewDetailActivity review = Robolectric.buildActivity(ReviewDetailActivity.class, intent).setup().get();
        assertEquals("Alice", text(review, R.id.name));
        assertEquals("Review 1: a lovely evening.", text(review, R.id.review));
        // A review without its date shows none.
        assertNull(new com.google.gson.Gson().fromJson("{\"body\":\"Lovely.\"}", com.priritro.android.models.Review.class)
                .getDateString(review));
    }

    @Test
    public void theHostsProfileShowsDetailsReviewsAndEventsThatOpen() throws InterruptedException {
        EventDetailsActivity details = open(101);
        details.findViewById(R.id.profile_image).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        HostProfileActivity profile = Robolectric.buildActivity(HostProfileActivity.class, intent).setup().get();

        RecyclerView reviews = profile.findViewById(R.id.reviewsRecycler);
        // The profile's reviews arrive asynchronously, so the test polls until the adapter holds
        // 12 before reading the profile's fields.
        assertTrue(waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getItemCount() == 12));
        assertEquals("Hugo", text(profile, R.id.name));
        assertEquals("Architect", text(profile, R.id.userJob));
        assertEquals("Chocolate mousse", text(profile, R.id.guiltyPleasures));
        assertEquals("French, English", text(profile, R.id.userLanguages));
        RecyclerView events = profile.findViewById(R.id.sameBlockRecycler);
        assertEquals(2, events.getAdapter().getItemCount());

        layOut(events);
        events.getChildAt(1).performClick();
        // The intent the profile started is opened directly as a new details screen.
        EventDetailsActivity second = open(shadowOf(profile).getNextStartedActivity());
        assertEquals("Sunday brunch", text(second, R.id.title));

        // Opened by the host's id (the place search's host suggestion): each review once.
        RecyclerView byId = Robolectric.buildActivity(HostProfileActivity.class,
                HostProfileActivity.newIntentForUserId(profile, 7)).setup().get().findViewById(R.id.reviewsRecycler);
        // The 25 rounds of 20 ms that follow let any second load of the same reviews arrive; the
        // count must still be 12, so no review is shown twice.
        assertTrue(waitUntil(() -> byId.getAdapter() != null && byId.getAdapter().getItemCount() >= 12));
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idleMain();
        }
        assertEquals(12, byId.getAdapter().getItemCount());

        // An id the API does not know closes the screen.
        HostProfileActivity unknown = Robolectric.buildActivity(HostProfileActivity.class,
                HostProfileActivity.newIntentForUserId(profile, 999)).setup().get();
        // An id the API does not know ends with the screen finishing, so the test polls
        // isFinishing.
        assertTrue(waitUntil(unknown::isFinishing));
    }

    @Test
    public void theLocationOpensTheEventMap() {
        EventDetailsActivity details = open(101);
        ((android.view.ViewGroup) details.findViewById(R.id.locationSection)).getChildAt(1).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(EventDetailsMapActivity.class.getName(), intent.getComponent().getClassName());
        EventDetailsMapActivity map = Robolectric.buildActivity(EventDetailsMapActivity.class, intent).setup().get();
        assertEquals("Map", ((androidx.appcompat.widget.Toolbar) map.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
