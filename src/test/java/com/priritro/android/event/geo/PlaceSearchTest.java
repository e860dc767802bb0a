/*
 * Robolectric tests type into GoogleLocationSearchActivity and move the main looper's clock by
 * hand, so that the search delay elapses exactly when the test chooses. Text typed within the
 * delay replaces earlier text, and only the latest text is searched. A picked place starts
 * SearchResultsActivity with a GeoSearchEventsQuery and is stored as history, which a newly opened
 * search screen shows before anything is typed.
 */
package com.priritro.android.event.geo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.event.search.GeoSearchEventsQuery;
import com.priritro.android.event.search.SearchResultsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The search box: suggestions for the latest text, a place opens its results, past picks come back. */
public class PlaceSearchTest extends AppTestCase {

    static GoogleLocationSearchActivity open() {
        return Robolectric.buildActivity(GoogleLocationSearchActivity.class,
                BaseSearchActivity.createIntent(PriritroApplication.getInstance())).setup().get();
    }

    /**
     * Rows are plain TextViews; findViewHolderForAdapterPosition returns null for a row that is
     * not laid out, and the test then fails.
     */
    static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void theLatestTextIsSearchedAndAPickedPlaceOpensItsResultsAndIsRemembered() {
        GoogleLocationSearchActivity activity = open();
        EditText search = activity.findViewById(R.id.search);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        search.setText("P");
        // Moving the clock 400 ms lets the delay elapse; "P" alone yields no rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, list.getAdapter().getItemCount());
        // "Pa" would also find the event "Pasta night"; only "Pari", typed within the delay, is sent.
        search.setText("Pa");
        search.setText("Pari");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the section header and row 1 is the place, with its name and country on two
        // lines.
        assertEquals("Places", row(list, 0));
        assertEquals("Paris\nFrance", row(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        // The query travels inside a bundle extra, and its title joins the name and the country
        // with a comma.
        GeoSearchEventsQuery query = (GeoSearchEventsQuery) results.getBundleExtra("QueryBundle").getSerializable("GeoSearchEventsQuery");
        assertEquals("Paris, France", query.getTitle());

        GoogleLocationSearchActivity again = open();
        // idleMain lets the stored history load before the empty-state group and its rows are
        // read.
        idleMain();
        RecyclerView history = again.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, again.findViewById(R.id.groupEmpty).getVisibility());
        assertEquals(again.getString(R.string.search_history), row(history, 0));
        assertEquals("Paris\nFrance", row(history, 1));
    }
}
