/*
 * Lists the events of one playlist, reusing the search-results layout with its filter bar, filter
 * bottom sheet and map button hidden. onCreate takes the playlist id from a deep link or from the
 * intent extras written by createIntent. It then wires the RecyclerView to a lazily built
 * EventsAdapter and passes itself, a Retrofit Callback<PlaylistResults>, to
 * DataLoader.loadPlaylist. onResponse and onFailure fill the adapter, hide the loader and show the
 * no-results view when the adapter is empty. A tapped row opens event details with the whole list
 * of ids.
 */
package com.priritro.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priritro.android.R
import com.priritro.android.adapters.EventsAdapter
import com.priritro.android.data.DataLoader
import com.priritro.android.event.EventDetailsActivity
import com.priritro.android.event.EventLight
import com.priritro.android.event.search.filters.SearchFiltersView
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.ListUtils
import com.priritro.android.models.PlaylistResults
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Shows events inside a playlist.
 * Overrides getSearchUrl() to return the playlist search URL.
 */
class PlaylistEventsActivity : BaseActivity(), EventsAdapter.OnEventClickListener,
    Callback<PlaylistResults> {
    protected lateinit var behavior: BottomSheetBehavior<SearchFiltersView>
    private var playlistId: Long = 0
    /**
     * Created on first use, which is the RecyclerView wiring in onCreate.
     */
    private val adapter: EventsAdapter by lazy {
        EventsAdapter(null, this, R.layout.item_event_row)
    }

    /**
     * Uses the id resolved in onCreate, so before onCreate runs the id is 0.
     */
    override fun getSearchUrl(): String {
        return buildSearchPath(this.playlistId)
    }

    /**
     * Closes this screen
     */
    override fun closeScreen() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)
        // A linked id takes precedence over the intent extra.
        val openedFromDeepLink = PriritroActivity.isOpenedFromDeepLink(this)
        if (openedFromDeepLink) {
            playlistId = PriritroActivity.getEntityIdFromDeepLink(this)
        } else {
            // Without the extra the id defaults to 0, and that 0 is still passed to DataLoader.
            playlistId = intent.getLongExtra(PlaylistEventsActivity.playlistIdKey, 0)
        }
        val playlistTitle = intent.getStringExtra(PlaylistEventsActivity.playlistTitleKey)
        val playlistSubtitle = intent.getStringExtra(PlaylistEventsActivity.playlistSubtitleKey)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = playlistTitle
        toolbar.subtitle = playlistSubtitle
        findViewById<View>(R.id.layoutFilters).visibility = View.GONE
        // The filters sheet comes with the shared layout but is set hidden here, since this screen
        // offers no filtering.
        behavior = BottomSheetBehavior.from(findViewById<SearchFiltersView>(R.id.bottomSheet))
        behavior.state = BottomSheetBehavior.STATE_HIDDEN

        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        ActivityHelper.setup(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).setPaddingRelative(0, 0, 0, 0)
        findViewById<View>(R.id.openMapButton).visibility = View.GONE
        DataLoader.loadPlaylist(this, playlistId)
    }

    override fun onFailure(call: Call<PlaylistResults>, t: Throwable) {
        // Error finding events
        showNoResults()
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        adapter.setLoading(false)
    }

    override fun onResponse(call: Call<PlaylistResults>, response: Response<PlaylistResults>) {
        if (response.isSuccessful) {
            // A successful response must carry a body; the !! throws on a null one.
            val results = response.body()!!
            adapter.setEvents(results.playlist.events)
            adapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
        // Runs after success too: an empty playlist still switches to the no-results layout, while
        // a non-empty one keeps the list shown.
        showNoResults()
        findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        adapter.setLoading(false)
    }

    override fun onEventClick(sharedView: View, event: EventLight, position: Int) {
        // Go to event details
        val eventIds = ArrayList<Long>()

        // Every loaded id is collected in adapter order, so position indexes the same event. For
        // example, tapping the third row passes position 2 along with all the ids.
        for (i in 0 until adapter.getEvents().size) {
            eventIds.add(adapter.getEvents()[i].id)
        }
        startActivity(EventDetailsActivity.createIntent(this, eventIds, position))
    }

    private fun showNoResults() {
        // Acts only when the list is empty; it never shows the list again or hides the no-results
        // layout.
        if (ListUtils.isEmpty(adapter.getEvents())) {
            val noResults = findViewById<LinearLayout>(R.id.noResultsLayout)
            noResults.visibility = View.VISIBLE
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.GONE
        }
    }


    /**
     * Example: playlist 42 gives /search?playlist=42.
     */
    private fun buildSearchPath(playlistId: Long): String {
        return "/search?playlist=$playlistId"
    }

    companion object {
        /**
         * createIntent writes the extras with these keys and onCreate reads them with the same
         * keys, so both sides must keep the same strings.
         */
        private var playlistIdKey = "PLAYLIST_ID"
        private var playlistTitleKey = "PLAYLIST_TITLE"
        private var playlistSubtitleKey = "PLAYLIST_SUBTITLE"

        fun getPlaylistIdKey(): String = playlistIdKey

        fun getPlaylistTitleKey(): String = playlistTitleKey

        fun getPlaylistSubtitleKey(): String = playlistSubtitleKey

        /**
         * Creates intents for this activity
         * @param context
         * @param playlistId
         * @param title
         * @param subtitle
         * @return Intent
         */
        fun createIntent(context: Context, playlistId: Long, title: String, subtitle: String): Intent {
            val intent = Intent(context, PlaylistEventsActivity::class.java)
            intent.putExtra(playlistIdKey, playlistId)
            intent.putExtra(playlistTitleKey, title)
            intent.putExtra(playlistSubtitleKey, subtitle)
            return intent
        }
    }
}
