/*
 * Robolectric tests open each filter screen through its own createIntent, change the selection and
 * read back the result intent it sets. The date, type and price screens work on what they are
 * given; the cuisine, diet and language screens fill their lists from the API, so loadedList waits
 * for the adapter before laying the list out. Results are read from the shadow's result intent
 * under the extra keys the screens use.
 */
package com.priritro.android.event.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.event.search.filters.cuisine.CuisineFiltersActivity;
import com.priritro.android.event.search.filters.cuisine.FoodFilter;
import com.priritro.android.event.search.filters.date.DateFilter;
import com.priritro.android.event.search.filters.diet.DietsFiltersActivity;
import com.priritro.android.event.search.filters.language.LanguageFilter;
import com.priritro.android.event.search.filters.language.LanguageFiltersActivity;
import com.priritro.android.event.search.filters.date.DateFilterActivity;
import com.priritro.android.event.search.filters.price.PriceFiltersActivity;
import com.priritro.android.event.search.filters.type.EventTypeFilterActivity;
import com.priritro.android.event.search.filters.type.SelectableEventType;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The filter screens started with their createIntent: dates, event types, cuisines, diets, languages, price. */
public class FilterScreensTest extends AppTestCase {

    @Test
    public void theDatePickerHandsBackThePickedDayAndShowsTheWayBackFromALaterMonth() {
        // Opens with no preselected dates.
        DateFilterActivity dates = Robolectric.buildActivity(DateFilterActivity.class,
                DateFilterActivity.createIntent(PriritroApplication.getInstance(), new ArrayList<DateFilter>())).setup().get();
        CustomCalendarView calendar = dates.findViewById(R.id.calendar_view);
        View back = dates.findViewById(R.id.leftButton);
        // The back button is hidden on the first month shown and appears once the calendar has
        // moved one month ahead.
        assertEquals(View.INVISIBLE, back.getVisibility());
        calendar.moveToMonth(1);
        assertEquals(View.VISIBLE, back.getVisibility());

        // Day 15 of next month lies in the month the calendar has just moved to, so tap reaches
        // it.
        LocalDate day = day(0).plusMonths(1).withDayOfMonth(15);
        tap(calendar, day);
        dates.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        List<DateFilter> picked = shadowOf(dates).getResultIntent().getParcelableArrayListExtra("SELECTED_DATES");
        assertEquals(1, picked.size());
        // DateFilter carries a java.util.Date, so it is turned back into a LocalDate for the
        // comparison.
        assertEquals(day, LocalDate.fromDateFields(picked.get(0).date));
    }

    @Test
    public void theEventTypePickerHandsBackTheCheckedTypes() {
        // Dinner starts checked; clicking rows 0 and 2 unchecks dinner and checks the cooking
        // class, leaving only "class".
        List<SelectableEventType> types = Arrays.asList(new SelectableEventType("dinner", "Dinner", true),
                new SelectableEventType("brunch", "Brunch", false), new SelectableEventType("class", "Cooking class", false));
        EventTypeFilterActivity picker = Robolectric.buildActivity(EventTypeFilterActivity.class,
                EventTypeFilterActivity.Companion.createIntent(PriritroApplication.getInstance(), types)).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The 2000-pixel height fits all three rows, so each has a child view.
        assertEquals(3, list.getChildCount());
        ((CheckBox) list.getChildAt(0)).performClick();
        ((CheckBox) list.getChildAt(2)).performClick();

        shadowOf(picker).clickMenuItem(R.id.action_save);
        Intent result = shadowOf(picker).getResultIntent();
        List<SelectableEventType> checked = result.getParcelableArrayListExtra("CHECKED_EVENT_TYPES");
        assertEquals(1, checked.size());
        assertEquals("class", checked.get(0).getKey());
    }

    /**
     * Waits until the API's items have set an adapter, then lays the list out so its rows exist.
     */
    static RecyclerView loadedList(Activity picker) throws InterruptedException {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void thePickersLoadTheirItemsFromTheApiAndHandBackTheCheckedOnes() throws InterruptedException {
        // French, with id 3, is preselected and appears as the third row, already checked.
        ArrayList<FoodFilter> french = new ArrayList<>();
        french.add(new FoodFilter(3, "French"));
        CuisineFiltersActivity cuisines = Robolectric.buildActivity(CuisineFiltersActivity.class,
                CuisineFiltersActivity.createIntent(PriritroApplication.getInstance(), french)).setup().get();
        RecyclerView list = loadedList(cuisines);
        assertEquals(3, list.getChildCount());
        assertTrue(((CheckBox) list.getChildAt(2)).isChecked());
        ((CheckBox) list.getChildAt(0)).performClick();
        shadowOf(cuisines).clickMenuItem(R.id.action_save);
        List<FoodFilter> checked = shadowOf(cuisines).getResultIntent().getParcelableArrayListExtra("CHECKED_IDS");
        // The preselected id comes first and the newly checked id 1 follows it: [3, 1].
        assertEquals(Arrays.asList(3, 1), Arrays.asList(checked.get(0).id, checked.get(1).id));

        DietsFiltersActivity diets = Robolectric.buildActivity(DietsFiltersActivity.class,
                DietsFiltersActivity.createIntent(PriritroApplication.getInstance(), new ArrayList<FoodFilter>())).setup().get();
        // The diet and language lists load 4 and 2 items.
        assertEquals(4, loadedList(diets).getAdapter().getItemCount());
        LanguageFiltersActivity languages = Robolectric.buildActivity(LanguageFiltersActivity.class,
                LanguageFiltersActivity.createIntent(PriritroApplication.getInstance(), new ArrayList<LanguageFilter>())).setup().get();
        assertEquals(2, loadedList(languages).getAdapter().getItemCount());
    }

    @Test
    public void thePriceScreenOpens() {
        PriceFiltersActivity price = Robolectric.buildActivity(PriceFiltersActivity.class,
                PriceFiltersActivity.Companion.createIntent(PriritroApplication.getInstance())).setup().get();
        assertEquals("Price per guest", ((Toolbar) price.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
