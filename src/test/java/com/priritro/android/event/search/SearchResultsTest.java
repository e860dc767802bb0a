/*
 * Robolectric tests open SearchResultsActivity for a place, for a search link or with filters
 * applied, and compare the ordered event ids its adapter holds. Every screen change is followed by
 * settle, which relays the list and advances the main looper so new pages and posted work are
 * shown. The filter sheet, the date calendar and the guest dialog change the search, and the
 * textFilters count tracks how many filter groups are set. Further tests cover the map pager, a
 * Place parcel round trip and a playlist opened by id or by link.
 */
package com.priritro.android.event.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.PlaylistEventsActivity;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.event.EventDetailsActivity;
import com.priritro.android.event.map.GoogleEventsMapActivity;
import com.priritro.android.event.search.filters.cuisine.CuisineFiltersActivity;
import com.priritro.android.event.search.filters.cuisine.FoodFilter;
import com.priritro.android.models.EventSearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The search results of a place and of a search link: open events, then those that take requests, and playlists. */
public class SearchResultsTest extends AppTestCase {

    /**
     * Results load asynchronously, so the screen is settled before it is returned.
     */
    static SearchResultsActivity open(Intent intent) {
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Runs the main looper through a few frames in which the results list lays out again (as when its images
     * arrive): a page that came in during a layout is shown, and what the list posts runs.
     */
    static void settle(Activity activity) {
        for (int i = 0; i < 5; i++) {
            // Looked up each round and null-checked, because settle also runs on screens without
            // this list, such as the map.
            View list = activity.findViewById(R.id.recyclerView);
            if (list != null) list.requestLayout();
            // Advances the main looper's clock by 20 ms, running what became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Reads the adapter's events rather than the row views, so rows off screen count too and the
     * order is the adapter's.
     */
    static List<Long> shownIds(SearchResultsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<Long> ids = new ArrayList<>();
        for (EventSearchResult event : ((SearchResultAdapter) list.getAdapter()).getEvents()) ids.add(event.getId());
        return ids;
    }

    static String text(SearchResultsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlaceShowsItsOpenEventsThenTheRequestableOnesAndItsPlaylists() {
        SearchResultsActivity activity = open(SearchResultsActivity.createIntent(PriritroApplication.getInstance(),
                new SearchParams("gp-paris", "Paris, France", "Paris, France")));
        // 101 and 201 have opened dates; 102 takes requests only.
        assertEquals(List.of(101L, 201L, 102L), shownIds(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());

        // The playlist comes first, then the events.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent playlist = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistEventsActivity.class.getName(), playlist.getComponent().getClassName());
        // The click at position 2 lands on an event row and starts the details screen.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    static SearchResultsActivity paris() {
        return open(SearchResultsActivity.createIntent(PriritroApplication.getInstance(),
                new SearchParams("gp-paris", "Paris, France", "Paris, France")));
    }

    @Test
    public void theSheetsPriceTypesAndCuisinesNarrowTheSearchAndAreCounted() {
        SearchResultsActivity activity = paris();
        // The price bar runs from 1 to 100 (the euro's rate is 1); a touch moves the nearer thumb: the top
        // one to 70, then to 40.
        activity.findViewById(R.id.groupFilters).performClick();
        settle(activity);
        // The open sheet covers the map button.
        assertTrue(activity.findViewById(R.id.bottomSheet).getZ() > activity.findViewById(R.id.openMapButton).getZ());
        View price = activity.findViewById(R.id.seekbarGuestNumber);
        // The x position sets the value 1 + 99 × fraction: 69/99 of the width gives 70, and 39/99
        // gives 40, each moving the thumb nearer to the touch.
        price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, price.getWidth() * 69 / 99f, 1, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, price.getWidth() * 39 / 99f, 1, 0));
        assertTrue(text(activity, R.id.textPriceRange).endsWith(" - €40"));
        activity.findViewById(R.id.buttonSaveFilters).performClick();
        settle(activity);
        // 101 (45) is over the price.
        assertEquals(List.of(201L, 102L), shownIds(activity));
        // One filter group is active: the price. It becomes "2" with the meal type, then "3" with
        // the cuisine.
        assertEquals("1", text(activity, R.id.textFilters));

        activity.findViewById(R.id.groupFilters).performClick();
        ViewGroup types = activity.findViewById(R.id.layoutMealTypes);
        // Three meal types are shown; only the one labelled "Brunch" is clicked.
        assertEquals(3, types.getChildCount());
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((TextView) types.getChildAt(i)).getText().toString().equals("Brunch")) types.getChildAt(i).performClick();
        }
        activity.findViewById(R.id.buttonSaveFilters).performClick();
        settle(activity);
        assertEquals(List.of(102L), shownIds(activity));
        assertEquals("2", text(activity, R.id.textFilters));

        // The cuisine picker's choice comes back into the sheet, and saving searches with it.
        activity.findViewById(R.id.groupFilters).performClick();
        activity.findViewById(R.id.labelCuisine).performClick();
        // The cuisine picker is not run; its result is delivered by hand with the same extra key
        // the picker sets.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CuisineFiltersActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<FoodFilter> italian = new ArrayList<>(List.of(new FoodFilter(1, "Italian")));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("CHECKED_IDS", italian));
        assertEquals("Italian", text(activity, R.id.cuisineInfo));
        activity.findViewById(R.id.buttonSaveFilters).performClick();
        settle(activity);
        // No event matches the price, the type and Italian together.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultsLayout).getVisibility());
        assertEquals("3", text(activity, R.id.textFilters));
    }

    @Test
    public void aPickedDateAndTheGuestNumberGoIntoTheSearch() {
        SearchResultsActivity activity = paris();
        activity.findViewById(R.id.groupDate).performClick();
        // tap selects a day on the sheet's calendar; day(3) is three days ahead.
        tap((CustomCalendarView) activity.findViewById(R.id.calendarView), day(3));
        activity.findViewById(R.id.buttonSaveDate).performClick();
        settle(activity);
        // Only 101 is open on that day; the others follow as requestable.
        assertEquals(List.of(101L, 102L, 201L), shownIds(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, ((SearchResultAdapter) list.getAdapter()).carouselCount());
        // The picked date stays in the sheet: saved again unchanged, or moved away and back by a second tap.
        activity.findViewById(R.id.groupDate).performClick();
        activity.findViewById(R.id.buttonSaveDate).performClick();
        settle(activity);
        assertEquals(List.of(101L, 102L, 201L), shownIds(activity));
        activity.findViewById(R.id.groupDate).performClick();
        // Tapping day 2 and then day 3 ends with day 3 picked, so the search is unchanged.
        tap((CustomCalendarView) activity.findViewById(R.id.calendarView), day(2));
        tap((CustomCalendarView) activity.findViewById(R.id.calendarView), day(3));
        activity.findViewById(R.id.buttonSaveDate).performClick();
        settle(activity);
        assertEquals(List.of(101L, 102L, 201L), shownIds(activity));

        activity.findViewById(R.id.groupGuests).performClick();
        settle(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        // The guest dialog starts on 2.
        assertEquals(2, picker.getValue());
        picker.setValue(10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
        assertEquals("10", text(activity, R.id.textGuests));
        // No event takes 10 guests.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResultsLayout).getVisibility());
    }

    /**
     * Searches the views depth-first and returns the first NumberPicker found, or null when there
     * is none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aSearchLinkCarriesItsDatesGuestsAndPrice() {
        // day(2) and day(3) print as ISO dates in the link's query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/site/search?q=Paris&datefrom=" + day(2)
                + "&dateto=" + day(3) + "&nbguests=4&pricemin=10&pricemax=40"));
        SearchResultsActivity activity = open(link);
        assertEquals("Paris", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The summary shows the link's values as the screen opens.
        assertEquals("4", text(activity, R.id.textGuests));
        // Only the price range counts as a filter; guests and dates are shown in their own fields.
        assertEquals("1", text(activity, R.id.textFilters));
        // The dates text is checked only when both days fall in the same year.
        if (day(2).getYear() == day(3).getYear()) assertTrue(text(activity, R.id.textDates).contains(" - "));
        // 201 (35) is open on those days and under 40; 101 (45) is too dear; 102 (30) takes requests.
        assertEquals(List.of(201L, 102L), shownIds(activity));
        // The guest picker starts on the link's number.
        activity.findViewById(R.id.groupGuests).performClick();
        settle(activity);
        assertEquals(4, findPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getValue());
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

        // The filter sheet starts on the link's prices and keeps them.
        activity.findViewById(R.id.groupFilters).performClick();
        settle(activity);
        assertEquals("€10 - €40", text(activity, R.id.textPriceRange));
        activity.findViewById(R.id.buttonSaveFilters).performClick();
        settle(activity);
        assertEquals(List.of(201L, 102L), shownIds(activity));

        // Numbers that do not parse are left out; a search without its query closes.
        SearchResultsActivity odd = open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://127.0.0.1:8765/site/search?q=Paris&nbguests=four&pricemin=10&pricemax=4O")));
        assertEquals(List.of(101L, 201L, 102L), shownIds(odd));
        // An intent with no link data or query finishes the screen during create().
        assertTrue(Robolectric.buildActivity(SearchResultsActivity.class, new Intent(PriritroApplication.getInstance(),
                SearchResultsActivity.class)).create().get().isFinishing());
    }

    @Test
    public void theMapPagesThroughTheResultsAndOpensOne() {
        SearchResultsActivity activity = paris();
        activity.findViewById(R.id.openMapButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleEventsMapActivity.class.getName(), intent.getComponent().getClassName());
        GoogleEventsMapActivity map = Robolectric.buildActivity(GoogleEventsMapActivity.class, intent).setup().get();
        ViewPager pager = map.findViewById(R.id.eventsPager);
        // The map pages through the same three results.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Settling after moving lets the pager lay out the pages around item 1.
        settle(map);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the laid-out pages are searched, and the page titled "Pasta night" is clicked.
            if (((TextView) page.findViewById(R.id.eventTitle)).getText().toString().equals("Pasta night")) page.performClick();
        }
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the list position of the clicked result, 1.
        assertEquals(1, details.getIntExtra("EVENT_LIST_POSITION", -1));

        // The results' places go to the map in a parcel, whole.
        com.priritro.android.models.Place place = new com.priritro.android.models.Place();
        place.additionalInfo = "Third floor, left";
        // The place is written to a parcel, rewound with setDataPosition(0), and read back through
        // CREATOR; without rewinding, reading would start at the end of the data.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        place.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("Third floor, left", com.priritro.android.models.Place.CREATOR.createFromParcel(parcel).additionalInfo);
    }

    @Test
    public void aPlaylistShowsItsEventsByIdOrByLink() throws InterruptedException {
        // The playlist is opened by id 1 with a title and a subtitle.
        PlaylistEventsActivity playlist = Robolectric.buildActivity(PlaylistEventsActivity.class, PlaylistEventsActivity.Companion
                .createIntent(PriritroApplication.getInstance(), 1, "Rooftop dinners", "Paris from above")).setup().get();
        RecyclerView list = playlist.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 2));
        // A playlist shows no map button.
        assertEquals(View.GONE, playlist.findViewById(R.id.openMapButton).getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(playlist).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());

        // The link path /site/playlists/1 opens the same playlist as the id did.
        PlaylistEventsActivity linked = Robolectric.buildActivity(PlaylistEventsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/site/playlists/1"))).setup().get();
        RecyclerView linkedList = linked.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> linkedList.getAdapter().getItemCount() == 2));
    }
}
