/*
 * Searches events, places and users as the user types, shows grouped suggestions, and keeps a
 * history of picked items in the private file saved_search_items. Text changes go through
 * scheduleSearch, which debounces them and runs SearchSuggestions.search off the main thread. The
 * returned groups are then flattened by showSearchResults into the adapter. A tap reaches
 * selectSearchItem, which opens a screen chosen by the item type and writes the item into the
 * history file that loadSavedSearchResults shows when the screen starts. Once location permission
 * is granted, either through the permission callback or an activity result with code 12,
 * initClients and buildGoogleApiClient run. The watcher and the delayed search share lastQuery and
 * pendingSearch, and both run on the main thread.
 */
package com.priritro.android.event.geo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.Gson
import com.priritro.android.R
import com.priritro.android.event.EventDetailsActivity
import com.priritro.android.event.search.SearchParams
import com.priritro.android.event.search.SearchResultsActivity
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.user.profile.HostProfileActivity
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.intercom.android.sdk.utilities.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_search.*
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.nio.charset.Charset

class GoogleLocationSearchActivity : BaseSearchActivity(), GoogleApiClient.OnConnectionFailedListener {

    /**
     * True while a delayed search is queued, so further keystrokes only update lastQuery instead
     * of posting more timers.
     */
    private var pendingSearch = false
    /**
     * The adapter is built on first access in onCreate, with taps routed to selectSearchItem.
     */
    private val adapterDelegate = lazy {
        SearchAdapter(listener = { selectSearchItem(it) })
    }
    private val searchAdapter: SearchAdapter by adapterDelegate
    /**
     * Holds the newest query, which the delayed search reads when it fires, not the query that
     * started the timer.
     */
    private var lastQuery: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The literal 12 matches locationRequestCode in the companion.
        if (requestCode == 12
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initClients()
            buildGoogleApiClient()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)
        setUpToolbar()
        initLocationViews()
        checkLocationPermission()

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = searchAdapter
        loadSavedSearchResults()

        search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Texts shorter than two characters start no search and leave the current results
                // on screen.
                if (editable != null && editable.length >= 2) {
                    scheduleSearch(editable.toString())
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            locationRequestCode -> when {
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    initClients()
                    buildGoogleApiClient()
                }
                permissions.isEmpty() || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ->
                    ActivityHelper.showErrorDialog(this, getString(R.string.unexpected_error), getString(R.string.location_services_permission_denied))
                else -> ActivityHelper.showErrorDialog(this, getString(R.string.unexpected_error), getString(R.string.location_services_permission_denied))
            }
        }
    }

    override fun closeScreen() {
        finish()
    }

    override fun getTrackingScreenName(): String {
        return "AddressSuggestion"
    }

    override fun onConnectionFailed(result: ConnectionResult) {

    }

    private fun loadSavedSearchResults() {
        // When no history file exists, the emitter is never signalled, so nothing is shown. A
        // parse failure thrown inside create reaches onError instead.
        Single.create<SearchGroup>(SingleOnSubscribe<SearchGroup> {
            val savedGroup = readSavedSearchGroup()
            if (savedGroup != null) {
                it.onSuccess(savedGroup)
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<SearchGroup> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(t: SearchGroup) {
                        // Passing true marks these as history, which shows groupEmpty and puts the
                        // adapter in history mode.
                        showSearchResults(SearchResult(listOf(t)), true)
                    }

                    override fun onError(e: Throwable) {

                    }
                })
    }

    private fun readSavedSearchGroup(): SearchGroup? {
        return try {
            application.openFileInput("saved_search_items").use {
                // Reads the whole file as one JSON SearchGroup. Only a missing file is caught here
                // and turned into null.
                Gson().fromJson(InputStreamReader(it, Charset.defaultCharset()).readText(), SearchGroup::class.java)
            }
        } catch (e: FileNotFoundException) {
            Log.d("Search", "No search saved " + e.message)
            null
        }
    }

    private fun setUpToolbar() {
        ActivityHelper.setup(this)
        toolbar.setTitle(R.string.search_field_placeholder)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun scheduleSearch(query: String) {
        // A repeated identical query is dropped. For example, retyping the same text after a
        // change that left it unchanged sends nothing.
        if (lastQuery == query) return
        lastQuery = query
        if (!pendingSearch) {
            pendingSearch = true
            // Only the latest query is sent once the delay has passed.
            Handler().postDelayed({
                pendingSearch = false
                SearchSuggestions.search(lastQuery)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleObserver<List<SearchGroup>> {

                            override fun onSubscribe(d: Disposable) {}

                            override fun onSuccess(t: List<SearchGroup>) {
                                showSearchResults(SearchResult(t))
                            }

                            override fun onError(e: Throwable) {
                                Log.e("Search", "Error parsing search", e)
                            }
                        })
            }, 300)
        }
    }

    private fun openUserProfile(searchable: Searchable) {
        // A null id throws here because of the !! operator.
        startActivity(HostProfileActivity.newIntentForUserId(applicationContext, searchable.id!!.toInt()))
    }

    private fun saveRecentSearch(searchable: Searchable) {
        Single.create<Boolean>(SingleOnSubscribe<Boolean> { emitter ->
            val searchGroup = readSavedSearchGroup() ?: SearchGroup(getString(R.string.search_history), arrayListOf())
            // Keep at most 15 recent searches, newest first, without duplicates.
            val otherItems = searchGroup.items.filter {
                !(it.id == searchable.id && it.type == searchable.type)
            }.take(14).toMutableList()
            otherItems.add(0, searchable)
            searchGroup.items.clear()
            searchGroup.items.addAll(otherItems)
            // MODE_PRIVATE replaces the whole file with the new JSON each time.
            application.openFileOutput("saved_search_items", MODE_PRIVATE).use {
                val json = Gson().toJson(searchGroup)
                it.write(json.toByteArray())
                emitter.onSuccess(true)
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    private fun openEventDetails(searchable: Searchable) {
        startActivity(EventDetailsActivity.createIntent(applicationContext, searchable.id!!.toLong()))
    }

    private fun openPlaceResults(searchable: Searchable) {
        // Title Paris with subtitle France gives Paris, France. A null or empty subtitle gives
        // just Paris.
        val subtitle = searchable.subtitle?.let { if (it.isEmpty()) "" else ", ${searchable.subtitle}" } ?: ""
        val query = searchable.title + subtitle
        // The same combined text is passed as both the second and third SearchParams values and is
        // also sent to analytics.
        startActivity(SearchResultsActivity.createIntent(this, SearchParams(searchable.id, query, query)))
        AnalyticsTracker.trackSearch(this, query)
    }

    private fun showSearchResults(result: SearchResult?, recent: Boolean = false) {
        result ?: return
        with(groupEmpty) { visibility = if (recent) View.VISIBLE else View.GONE }
        recyclerView.visibility = View.VISIBLE
        // Each non-empty group becomes a header item followed by one item per entry. For example,
        // groups Places with a and b, and Users with none, give Places, a, b.
        val collection: MutableList<SearchItem> = arrayListOf()
        for ((group_name, items) in result.results.orEmpty()) {
            if (!items.isEmpty()) {
                collection.add(SearchItem(group_name))
                for (item in items) {
                    collection.add(SearchItem(null, item))
                }
                // This is only reached when some group has items, so an all-empty result leaves
                // the adapter mode unchanged.
                searchAdapter.setHistoryMode(recent)
            }
        }
        searchAdapter.setItems(collection)
    }

    private fun selectSearchItem(item: Searchable) {
        // Types other than these three open nothing, but the item is still saved to history.
        when (item.type) {
            "events" -> openEventDetails(item)
            "places" -> openPlaceResults(item)
            "users" -> openUserProfile(item)
        }
        saveRecentSearch(item)
    }

    companion object {
        /**
         * Shared with the permission callback and exposed through getLocationRequestCode.
         */
        private var locationRequestCode = 12

        fun getLocationRequestCode(): Int {
            return locationRequestCode
        }
    }
}
