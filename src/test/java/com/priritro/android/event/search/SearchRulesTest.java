/*
 * Checks QueryFilter's derived summaries and PriceRange's display text against the running
 * application. The dates are added out of order, so the minimum and maximum have to come from
 * comparing the dates rather than from the order they were added. The food and event lists check
 * two joins: labels are joined with a comma and a space, and query values with a bare comma.
 */
package com.priritro.android.event.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.event.search.filters.QueryFilter;
import com.priritro.android.event.search.filters.cuisine.FoodFilter;
import com.priritro.android.event.search.filters.date.DateFilter;
import com.priritro.android.event.search.filters.price.PriceRange;
import com.priritro.android.event.search.filters.type.EventType;

import org.junit.Test;

/** The search filter's summary: its date range, its lists as labels and query values, its price ranges. */
public class SearchRulesTest extends AppTestCase {

    @Test
    public void theDatesGiveTheirRangeAndTheListsTheirLabelsAndValues() {
        QueryFilter filter = new QueryFilter();
        // With no dates selected, the minimum is null rather than some default date.
        assertNull(filter.getMinDate());
        // The days are added as 9, 3 and 5, so the minimum (3) is neither the first nor the last
        // one added. A first-or-last shortcut would therefore fail here.
        filter.getDatesSelected().add(new DateFilter(day(9).toDate()));
        filter.getDatesSelected().add(new DateFilter(day(3).toDate()));
        filter.getDatesSelected().add(new DateFilter(day(5).toDate()));
        assertEquals(day(3).toString(), filter.getMinDate());
        assertEquals(day(9).toString(), filter.getMaxDate());

        filter.getFoodtypes().add(new FoodFilter(3, "French"));
        filter.getFoodtypes().add(new FoodFilter(7, "Italian"));
        assertEquals("French, Italian", filter.getFoodTypesLabels());
        // The value string uses the ids, not the names, joined without spaces: ids 3 and 7 give
        // "3,7".
        assertEquals("3,7", filter.getFoodTypesValue());
        filter.getEventTypes().add(new EventType("dinner", "Dinner"));
        assertEquals("dinner", filter.getEventTypesValues());
        // A list that was never filled yields null, not an empty string.
        assertNull(filter.getLanguagesValue());
    }

    @Test
    public void priceRangesShowTheirBounds() {
        PriritroApplication app = PriritroApplication.getInstance();
        // The amounts are followed by the user's currency.
        assertTrue(new PriceRange.MAX_50(20, 50).display(app).startsWith("20 to 50 "));
        // A null lower bound switches the text to the "Less than" form and shows only the upper
        // bound.
        assertTrue(new PriceRange.MAX_20(null, 20).display(app).startsWith("Less than 20 "));
        assertTrue(new PriceRange.MORE_THAN_50(50).display(app).startsWith("More than 50 "));
        assertEquals("All prices", new PriceRange.ALL().display(app));
    }
}
