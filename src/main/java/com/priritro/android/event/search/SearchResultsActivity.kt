/*
 * Shows a paged list of event search results for one geographic query, with a bottom-sheet filter
 * panel, a guest-count dialog and a button that opens the results on a map. The query comes either
 * from a deep link, whose URL parameters also seed the filter, or from a serialized query in the
 * launching intent; with neither, the screen closes. Every filter change goes through resetSearch,
 * which empties the adapter and reloads from offset 0, while scrolling near the end raises the
 * offset by 20 and fetches the next page. Pages arrive through the view model's observed results
 * into handleResults, which appends them and can switch from "open" to "requestable" mode. The
 * mode, offset and endReached fields are shared state that each reload or mode switch resets.
 */
package com.priritro.android.event.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.activities.PlaylistEventsActivity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventDetailsActivity
import com.priritro.android.event.map.BaseMapActivity
import com.priritro.android.event.search.filters.GuestNumberDialog
import com.priritro.android.event.search.filters.QueryFilter
import com.priritro.android.event.search.filters.SearchFiltersView
import com.priritro.android.event.search.filters.cuisine.CuisineFiltersActivity
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.event.search.filters.diet.DietsFiltersActivity
import com.priritro.android.event.search.filters.language.LanguageFiltersActivity
import com.priritro.android.event.search.filters.price.PriceRange
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.ListUtils
import com.priritro.android.helpers.PlaylistListener
import com.priritro.android.helpers.setupHomeNavigation
import com.priritro.android.models.EventSearchResult
import com.priritro.android.models.Playlist
import com.priritro.android.models.SearchResults
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.livedata.observers.ResultObserver

import kotlinx.android.synthetic.main.activity_search_results.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.comparisons.compareValues

class SearchResultsActivity : BaseActivity(), View.OnClickListener, PlaylistListener, SearchFiltersView.SearchFiltersCallback, GuestNumberDialog.GuestNumberListener {

    private val viewModel: SearchViewModel by viewModel()
    /**
     * Built lazily, so it exists before first use in setupRecyclerView; reaching the carousel end
     * starts requestable mode, and an online item click opens the event details.
     */
    private val adapter: SearchResultAdapter by lazy {
        SearchResultAdapter(
            listener = this,
            onCarouselEnd = { switchToRequestableMode() },
            onOnlineClicked = { openEventDetails(it) }
        )
    }

    /**
     * Start index of the page sent to the search; grows by 20 per scroll-triggered page and
     * returns to 0 on a new search or mode switch, and handleResults treats 0 as the first page.
     */
    private var offset: Int = 0
    private lateinit var queryFilter: QueryFilter
    private lateinit var geoSearchEventsQuery: GeoSearchEventsQuery
    protected lateinit var behavior: BottomSheetBehavior<SearchFiltersView>
    /**
     * Once true, the scroll listener stops requesting pages until resetSearch or
     * switchToRequestableMode clears it.
     */
    private var endReached: Boolean = false
    /**
     * Either "open" or "requestable"; compared as a literal string in loadResults, handleResults
     * and updateResultsView.
     */
    private var searchMode: String = "open"

    /**
     * Reads geoSearchEventsQuery, so it relies on onCreate having assigned it.
     */
    override fun getTrackingScreenName(): String {
        return getQueryBasedTrackingScreenName(geoSearchEventsQuery)
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Grows the button from the hidden half-size state set in setupOpenMapButton to full size,
     * starting after 500 ms and lasting 200 ms, with an overshoot bounce; runs after each handled
     * page.
     */
    private fun animateOpenMapButton() {
        openMapButton.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setStartDelay(500)
                .interpolator = OvershootInterpolator()
    }

    /**
     * Builds the three summary labels from queryFilter: dates, guests and a count of active filter
     * groups.
     */
    private fun updateFilterSummary() {
        val dateFilters = queryFilter.datesSelected.orEmpty()
        val sdf = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMdd"), Locale.getDefault())
        // One date shows as month and day, several go to formatDatesSummary, and none shows the
        // default text.
        textDates.text = when {
            dateFilters.size == 1 -> sdf.format(dateFilters.firstOrNull()?.date)
            dateFilters.size > 1 -> formatDatesSummary(dateFilters)
            else -> getString(R.string.booking_occasion_default_value)
        }
        textGuests.text = queryFilter.nbGuests?.toString() ?: "-"
        // Each non-empty group of event types, food types, diets and languages counts once, and a
        // price range counts once if either bound is set, so at most 5; two cuisines plus a
        // minimum price gives "2".
        var filtersCount = 0
        if (queryFilter.eventTypes.isNotEmpty()) {
            filtersCount++
        }
        if (queryFilter.foodtypes.isNotEmpty()) {
            filtersCount++
        }
        if (queryFilter.dietaries.isNotEmpty()) {
            filtersCount++
        }
        if (queryFilter.hostspeaks.isNotEmpty()) {
            filtersCount++
        }

        if (queryFilter.priceMin != null || queryFilter.priceMax != null) {
            filtersCount++
        }
        if (filtersCount > 0) {
            textFilters.text = filtersCount.toString()
        } else {
            textFilters.text = getString(R.string.search_filters_value_no_filters)
        }
    }

    /**
     * Requests the page at the current offset for the current mode and filter; hideNoResults marks
     * the adapter as loading first so the scroll listener does not fire a second request
     * meanwhile.
     */
    private fun loadResults() {
        hideNoResults()
        // A carousel count of 0 or more (set on the first requestable page) sends the ids of that
        // many leading events, which are the open results shown before the switch; with count -1
        // in requestable mode all current ids go, which is what the first requestable request
        // after a switch sends. Open mode after a reset sends null.
        val requestableProviders: ArrayList<Long>? = when {
            adapter.carouselCount() >= 0 -> ArrayList(adapter.getEvents().take(adapter.carouselCount()).map { it.id })
            searchMode == "requestable" -> ArrayList(adapter.getEvents().map { it.id })
            else -> null
        }
        viewModel.search(geoSearchEventsQuery, offset, queryFilter, searchMode, requestableProviders)
    }

    /**
     * Keeps the events already listed but restarts paging at offset 0 in requestable mode; the
     * loading flag stays set until the answer reaches hideLoader.
     */
    private fun switchToRequestableMode() {
        searchMode = "requestable"
        offset = 0
        endReached = false
        adapter.setEndReached(false)
        adapter.setLoading(true)
        adapter.notifyDataSetChanged()
        loadResults()
    }

    /**
     * Empties events and requestables and sets the carousel count back to -1 so the next
     * loadResults sends no provider ids; the full-screen loader replaces the list until
     * handleResults shows it again.
     */
    private fun resetSearch() {
        DateFormat.getLongDateFormat(applicationContext)
        updateFilterSummary()
        loader.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        adapter.getEvents().clear()
        adapter.getRequestables().clear()
        adapter.setCarouselCount(-1)
        adapter.setLoading(false)
        adapter.setEndReached(false)
        searchMode = "open"
        offset = 0
        endReached = false
        loadResults()
    }

    /**
     * Starts invisible at half scale so animateOpenMapButton has something to grow from.
     */
    private fun setupOpenMapButton() {
        openMapButton.setOnClickListener(this)
        openMapButton.apply {
            alpha = 0f
            scaleY = .5f
            scaleX = .5f
        }
    }

    /**
     * Clearing the loading flag re-enables scroll paging.
     */
    private fun hideLoader() {
        loader.visibility = View.GONE
        adapter.setLoading(false)
    }

    /**
     * Sets the loading flag, not just hides the empty state; the scroll listener checks this flag
     * before paging.
     */
    private fun hideNoResults() {
        adapter.setLoading(true)
        noResultsLayout.visibility = View.GONE
    }

    /**
     * Request code 42 with result code 1 replaces the whole filter from the returned extra and
     * restarts the search at the top.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 42 && resultCode == 1 && data != null) {
            queryFilter = data.getParcelableExtra("QueryFilter")
            resetSearch()
            recyclerView.scrollToPosition(0)
        }

        // Codes 3, 4 and 5 match the cuisine, diet and language pickers started below; their
        // checked items go to the sheet, which is shown collapsed again. The result code is not
        // checked, and null data passes null on.
        when (requestCode) {
            5 -> {
                bottomSheet.setLanguages(data?.getParcelableArrayListExtra("CHECKED_IDS"))
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            3 -> {
                bottomSheet.setFoodTypes(data?.getParcelableArrayListExtra("CHECKED_IDS"))
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            4 -> {
                bottomSheet.setDietaries(data?.getParcelableArrayListExtra("CHECKED_IDS"))
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * Back first closes the filter sheet and only leaves the screen when it is already hidden.
     */
    override fun onBackPressed() {
        if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The map needs at least one event; otherwise a toast is shown instead.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.openMapButton) {
            val events = adapter.getEvents()
            if (events.isNullOrEmpty()) {
                Toast.makeText(this, R.string.search_no_result, Toast.LENGTH_SHORT).show()
                return
            }
            val mapIntent = BaseMapActivity.createIntent(this, toolbar.title.toString(), events, queryFilter)
            startActivity(mapIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)
        // Created before applyDeepLink, which writes its parsed values into this filter.
        queryFilter = QueryFilter()

        if (isOpenedFromDeeplink()) {
            Log.d(tag, "Search opened from deeplink")
            val queryString = deeplinkQuery
            queryString?.let { applyDeepLink(it) }
            geoSearchEventsQuery = DeepLinkSearchQuery(queryString)
            AnalyticsTracker.trackDeepLink(this, queryString)
        } else {
            Log.d(tag, "Search opened from intent")
            // The query travels in a nested bundle, matching createIntent; without it there is
            // nothing to search, so the screen finishes before any view setup.
            val query = intent.getBundleExtra("QueryBundle")?.getSerializable("GeoSearchEventsQuery") as GeoSearchEventsQuery?
            if (query != null) {
                geoSearchEventsQuery = query
            } else {
                finish()
                return
            }
        }

        // Views that use geoSearchEventsQuery are set up only after one of the branches above has
        // assigned it.
        behavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheet.callback = this
        // The dimmed background is shown whenever the sheet is in any state other than hidden.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    backgroundFilter.visibility = View.INVISIBLE
                } else {
                    backgroundFilter.visibility = View.VISIBLE
                }
            }
        })
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        backgroundFilter.setOnClickListener { behavior.state = BottomSheetBehavior.STATE_HIDDEN }
        // A result with data goes to handleResults; otherwise the error, possibly null, goes to
        // updateResultsView and the loader is hidden.
        ResultObserver.observe(ResultObserver.map(viewModel.searchResults()), this) {
            it.result?.let {
                handleResults(it)
            } ?: run {
                updateResultsView(null, it.error?.throwable)
                hideLoader()
            }
        }

        setupToolbar(geoSearchEventsQuery)
        setupRecyclerView(geoSearchEventsQuery)
        setupOpenMapButton()
        updateFilterSummary()
        // Initialized before the first loadResults so the first search runs on a ready view model.
        viewModel.initialize()
        loadResults()

        ActivityHelper.setOnClickAction(groupDate) {
            bottomSheet.showDateFilters(queryFilter.datesSelected.orEmpty())
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        ActivityHelper.setOnClickAction(groupGuests) {
            val dialog = GuestNumberDialog()
            val arg = Bundle()
            // The dialog opens at 2 guests when no number has been chosen yet.
            arg.putInt("number", queryFilter.nbGuests ?: 2)
            dialog.arguments = arg
            dialog.show(supportFragmentManager, "GuestNumberDialog")
        }

        ActivityHelper.setOnClickAction(groupFilters) {
            bottomSheet.showFilters(queryFilter, viewModel.eventTypes(), viewModel.maxPrice())
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Code 3 routes the picker's answer to the food-type branch of onActivityResult.
     */
    override fun onCuisineClicked() {
        startActivityForResult(
                CuisineFiltersActivity.createIntent(this, queryFilter.foodtypes as ArrayList<out Parcelable>),
                3
        )
    }

    /**
     * Code 4 routes the answer to the diet branch.
     */
    override fun onDietsLabelClicked() {
        startActivityForResult(
                DietsFiltersActivity.createIntent(this, queryFilter.dietaries as ArrayList<out Parcelable>),
                4
        )
    }

    /**
     * Code 5 routes the answer to the language branch.
     */
    override fun onLanguageClicked() {
        startActivityForResult(
                LanguageFiltersActivity.createIntent(this, queryFilter.hostspeaks as ArrayList<out Parcelable>),
                5
        )
    }

    override fun onCloseClicked() {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Replaces only the dates in a copy of the filter, restarts the search, then hides the sheet.
     */
    override fun onDatesSaved(datesFilter: List<DateFilter>) {
        queryFilter = queryFilter.copy(datesSelected = datesFilter.toMutableList())
        resetSearch()
        onCloseClicked()
    }

    /**
     * Stores the new guest count in a copy of the filter and restarts the search.
     */
    override fun onGuestsSelected(numberGuests: Int) {
        queryFilter = queryFilter.copy(nbGuests = numberGuests)
        updateFilterSummary()
        resetSearch()
    }

    /**
     * Takes the whole filter from the sheet, restarts the search, then hides the sheet.
     */
    override fun onFiltersSaved(queryFilter: QueryFilter) {
        this.queryFilter = queryFilter
        updateFilterSummary()
        resetSearch()
        onCloseClicked()
    }

    private fun setupRecyclerView(query: GeoSearchEventsQuery) {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Only queries that are SearchParams carry search text; any other query gives the adapter
        // an empty string.
        val searchQuery = (query as? SearchParams)?.searchQuery() ?: ""
        adapter.setSearchQuery(searchQuery)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (endReached || adapter.isLoading()) return

                // Load the next page when the end of the list comes close
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Pages when the last visible position is within the final two rows: with 40 rows,
                // position 38 or 39 raises offset from 20 to 40 and loads.
                if (layoutManager.findLastVisibleItemPosition() > adapter.itemCount - 3) {
                    offset += 20
                    loadResults()
                }
            }
        })
    }

    private fun setupToolbar(query: GeoSearchEventsQuery) {
        // A query of type AroundMeSearchQuery gets a fixed title; others supply their own.
        val toolbarTitle = if (query is AroundMeSearchQuery) getString(R.string.search_around_me) else query.getTitle()
        toolbar.title = toolbarTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupHomeNavigation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_filters) {
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Order matters: an error wins; then an empty adapter shows the no-results layout; then an
     * empty page after earlier events marks the end, and only open mode shows the end footer.
     */
    private fun updateResultsView(items: List<EventSearchResult>?, error: Throwable?) {
        if (error != null) {
            ErrorHandler.handle(this, error)
        } else if (ListUtils.isEmpty(adapter.getEvents())) {
            noResultsLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else if (ListUtils.isEmpty(items)) {
            endReached = true
            if (searchMode == "open") {
                adapter.setEndReached(true)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles one page; in requestable mode the first page first records how many events are
     * already listed, so a list holding 7 open results gets a carousel count of 7 before the new
     * ones are appended.
     */
    private fun handleResults(results: SearchResults) {
        if (searchMode == "requestable" && offset == 0) {
            adapter.setCarouselCount(adapter.getEvents().size)
        }
        adapter.getEvents().addAll(results.events)
        // Playlists come only with the first open page.
        if (offset == 0 && searchMode == "open") adapter.setPlaylists(results.playlists.orEmpty())
        // Open mode with nothing listed falls straight through to requestable mode, without
        // showing an empty state.
        if (searchMode == "open" && adapter.getEvents().isEmpty()) {
            endReached = true
            switchToRequestableMode()
            // The requestable page is loading now; its own answer ends the loading.
            return
        } else {
            updateResultsView(results.events, null)
        }
        adapter.notifyDataSetChanged()

        // The list is made visible only on a first page that has events; later pages just refresh
        // it.
        if (adapter.getEvents().isNotEmpty() && offset == 0) {
            recyclerView.visibility = View.VISIBLE
        }
        animateOpenMapButton()
        hideLoader()
    }

    /**
     * Passes every listed id plus the index of the tapped one; indexOfFirst gives -1 if the id is
     * not in the list.
     */
    private fun openEventDetails(searchResults: EventSearchResult) {
        startActivity(
                EventDetailsActivity.createIntent(
                        this,
                        ArrayList(adapter.getEvents().map { it.id }),
                        adapter.getEvents().indexOfFirst { it.id == searchResults.id }
                )
        )
    }

    /**
     * Opens the playlist's own event list and records the choice for analytics.
     */
    override fun onPlaylistSelected(playlist: Playlist, position: Int) {
        val id = playlist.id
        val title = playlist.title
        val description = playlist.body
        startActivity(
                PlaylistEventsActivity.createIntent(this, id, title, description)
        )
        AnalyticsTracker.trackEvent(this, "Destination", "choose inspiration", playlist.title)
    }

    private fun formatDatesSummary(dates: List<DateFilter>): String {
        // Sorting by time lets each date be compared only with the next one.
        val dateFilters: List<DateFilter> = dates.sortedWith(Comparator { o1, o2 -> compareValues(o1.date.time, o2.date.time) })
        var consecutiveDates = true
        dateFilters.forEachIndexed { index, dateFilter ->
            if (index != dates.lastIndex) {
                val calendarOne = Calendar.getInstance()
                calendarOne.time = dateFilter.date
                val calendarTwo = Calendar.getInstance()
                calendarTwo.time = dateFilters[index + 1].date
                if (!isConsecutiveDay(calendarOne, calendarTwo)) {
                    consecutiveDates = false
                }
            }
        }

        // An unbroken run shows as a first-to-last range in a locale month-day pattern; any gap
        // shows a plural count of dates instead.
        return if (consecutiveDates) {
            val sdf = SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd"), Locale.getDefault())
            sdf.format(dateFilters.first().date) + " - " + sdf.format(dateFilters.last().date)
        } else {
            resources.getQuantityString(R.plurals.search_dates_count, dates.size, dates.size)
        }
    }

    /**
     * Two days are consecutive only in the same era and year: within a month the day rises by one,
     * and across months the first must be its month's last day and the second the 1st, so Jan 31
     * then Feb 1 passes.
     */
    private fun isConsecutiveDay(calendarOne: Calendar?, calendarTwo: Calendar?) =
            calendarOne != null &&
                    calendarTwo != null &&
                    calendarOne[Calendar.ERA] == calendarTwo[Calendar.ERA] &&
                    calendarOne[Calendar.YEAR] == calendarTwo[Calendar.YEAR] &&

                    if (calendarOne[Calendar.MONTH] == calendarTwo[Calendar.MONTH])
                        calendarOne[Calendar.DAY_OF_MONTH] == calendarTwo[Calendar.DAY_OF_MONTH] - 1
                    else
                        calendarOne[Calendar.MONTH] == calendarTwo[Calendar.MONTH] - 1 &&
                                calendarOne[Calendar.DAY_OF_MONTH] == calendarOne.getActualMaximum(Calendar.DAY_OF_MONTH) &&
                                calendarTwo[Calendar.DAY_OF_MONTH] == 1

    /**
     * Only a VIEW intent with a data string is parsed; other launches leave the filter as created.
     */
    private fun applyDeepLink(deepLink: String) {
        val appLinkIntent = intent
        val appLinkAction = appLinkIntent.action
        if (appLinkAction == Intent.ACTION_VIEW) {
            if (null != appLinkIntent.dataString) {
                // Undo the URL encoding of spaces, '&' and '='
                var textData = appLinkIntent.dataString
                // Decodes encoded spaces, '&' and '=' so the parameter scan below sees plain
                // separators.
                textData = textData!!.replace("%20".toRegex(), " ")
                textData = textData.replace("%26".toRegex(), "&")
                textData = textData.replace("%3D".toRegex(), "=")
                // Drops everything before the deep-link text, so parameters are read only from
                // that point on.
                if (textData.contains(deepLink)) {
                    textData = textData.substring(textData.indexOf(deepLink))
                }

                val dateFrom = extractQueryParam(textData, "datefrom=")
                val dateTo = extractQueryParam(textData, "dateto=")
                // A number that does not parse counts as absent.
                val nbGuests = extractQueryParam(textData, "nbguests=")?.toIntOrNull()
                val priceMin = extractQueryParam(textData, "pricemin=")?.toIntOrNull()
                val priceMax = extractQueryParam(textData, "pricemax=")?.toIntOrNull()

                // Dates are read as yyyy-MM-dd; a parse failure on the start date skips the end
                // date too, and whatever was added before the failure is kept.
                var dateAsDate: Date
                var formatter: SimpleDateFormat
                val dates = ArrayList<DateFilter>()
                try {
                    if (null != dateFrom) {

                        formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        dateAsDate = formatter.parse(dateFrom)
                        dates.add(DateFilter(dateAsDate))
                    }
                    if (null != dateTo) {

                        formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        dateAsDate = formatter.parse(dateTo)
                        dates.add(DateFilter(dateAsDate))
                    }
                } catch (exception: ParseException) {
                    // Unparseable dates are ignored
                }

                // The dates list is always assigned, so a link with no valid dates leaves the
                // filter without dates.
                queryFilter.datesSelected = dates
                if (null != nbGuests) {
                    queryFilter.nbGuests = nbGuests
                }
                // Price is applied only when both bounds are present, so "nbguests=4&pricemin=10"
                // sets 4 guests and leaves price alone.
                if (null != priceMin && null != priceMax) {
                    queryFilter.priceRange = PriceRange.MAX_50(priceMin, priceMax)
                    queryFilter.priceMin = priceMin
                    queryFilter.priceMax = priceMax
                }

            }
        }
    }

    /**
     * Returns the text after the key up to the next '&' or the end, or null when the key is
     * absent; for "nbguests=4&pricemin=10" and "nbguests=" it returns "4".
     */
    private fun extractQueryParam(deepLink: String, queryParam: String): String? {
        var result: String? = null
        if (deepLink.contains(queryParam)) {
            val fromIndex = deepLink.indexOf(queryParam)
            val nextIndex = deepLink.indexOf("&", fromIndex)
            result = deepLink.substring(
                    fromIndex + queryParam.length,
                    if (nextIndex > 0) nextIndex else deepLink.length)
        }

        return result
    }

    /**
     * createIntent stores the query under the same bundle and key names that onCreate reads back.
     */
    companion object {
        private val tag = SearchResultsActivity::class.java.simpleName

        @JvmStatic
        fun createIntent(context: Context, query: GeoSearchEventsQuery): Intent {
            val intent = Intent(context, SearchResultsActivity::class.java)
            val queryBundle = Bundle()
            queryBundle.putSerializable("GeoSearchEventsQuery", query)
            intent.putExtra("QueryBundle", queryBundle)
            return intent
        }
    }
}
