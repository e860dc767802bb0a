/*
 * Runs the event search against the API and keeps the filter data the search screen needs.
 * initialize fetches event types and currency rates once in the background; until those answers
 * arrive the getters return an empty list and a scale of 1, and failures are ignored. search
 * builds a request from the query and the filters and posts each page's outcome, success or error,
 * into the results LiveData that the screen observes.
 */
package com.priritro.android.event.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.priritro.android.PriritroApplication
import com.priritro.android.common.models.NetworkError
import com.priritro.android.common.models.ResponseWrapper
import com.priritro.android.data.ApiClient
import com.priritro.android.event.search.filters.QueryFilter
import com.priritro.android.event.search.filters.price.RatesResults
import com.priritro.android.event.search.filters.type.EventType
import com.priritro.android.models.SearchResults
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Searches events for a query and its filters, page by page; the event types and the price scale
 * (the user's currency rate) that the filters offer.
 */
class SearchViewModel : ViewModel() {

    interface Api {
        @POST("search")
        fun search(@Body request: SearchRequest): Single<SearchResults>

        @GET("search/event_types")
        fun eventTypes(): Single<List<EventType>>

        @GET("rates")
        fun rates(): Single<RatesResults>
    }

    /**
     * Each page replaces the previous value, so the observer receives pages one at a time rather
     * than an accumulated list.
     */
    private val results = MutableLiveData<ResponseWrapper<SearchResults>>()
    private var eventTypes: List<EventType> = emptyList()
    private var rates: RatesResults? = null

    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    /**
     * The request runs on the io scheduler and the callbacks on the main thread, so done and
     * failed can update LiveData and views directly.
     */
    private fun <T> load(call: Single<T>, done: (T) -> Unit, failed: (Throwable) -> Unit) {
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ done(it) }, { failed(it) })
    }

    fun initialize() {
        // On failure the empty handler leaves eventTypes and rates at their defaults.
        load(api().eventTypes(), { eventTypes = it }, {})
        load(api().rates(), { rates = it }, {})
    }

    fun eventTypes(): List<EventType> = eventTypes

    /** Price bounds scale with the user's currency (1 where its rate is unknown). */
    fun maxPrice(): Float = rates?.getRate(PriritroApplication.instance.getCurrency()?.iso3 ?: "") ?: 1f

    fun searchResults(): LiveData<ResponseWrapper<SearchResults>> = results

    /** A page of the query's events in a phase ("open" or "requestable"), without the given events. */
    fun search(query: GeoSearchEventsQuery, offset: Int, filter: QueryFilter, mode: String, requestableProviders: ArrayList<Long>?) {
        // A picked place sends its stored search text and its place id; other queries send their
        // title (an empty title as null) and no id. Empty filter lists are sent as null. Playlists
        // are requested only for the first page of the open phase, so offset 20, or mode
        // "requestable", sends false.
        val request = SearchRequest(
                query = (query as? SearchParams)?.searchQuery() ?: query.getTitle().ifEmpty { null },
                gpid = (query as? SearchParams)?.id,
                priceMin = filter.priceMin,
                priceMax = filter.priceMax,
                start = filter.minDate,
                end = filter.maxDate,
                seats = filter.nbGuests,
                mealtypes = filter.eventTypes.map { it.key }.ifEmpty { null },
                diets = filter.dietaries.map { it.id.toString() }.ifEmpty { null },
                languages = filter.hostspeaks.map { it.id.toString() }.ifEmpty { null },
                foods = filter.foodtypes.map { it.id.toString() }.ifEmpty { null },
                offset = offset,
                excludeEventIds = requestableProviders,
                includePlaylists = offset == 0 && mode == "open",
                status = mode)
        search(request, false) { results.value = it }
    }

    /**
     * Every outcome reaches done as one wrapper. A failure becomes a NetworkError carrying the
     * HTTP status, or 0 when the failure is not an HTTP response, such as a lost connection.
     */
    fun search(request: SearchRequest, isReloading: Boolean, done: (ResponseWrapper<SearchResults>) -> Unit) =
            load(api().search(request), { done(ResponseWrapper(it)) },
                    { done(ResponseWrapper(error = NetworkError(it, (it as? HttpException)?.code() ?: 0, it.message))) })
}
