package com.priritro.android.event.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.activities.PlaylistEventsActivity;
import com.priritro.android.event.EventDetailsActivity;
import com.priritro.android.models.EventSearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The search results of a place and of a search link: open events, then those that take requests, and playlists. */
public class SearchResultsTest extends AppTestCase {

    static SearchResultsActivity open(Intent intent) {
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        idleMain();
        return activity;
    }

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
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
    }
}
