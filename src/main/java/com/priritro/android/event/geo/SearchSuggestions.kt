/*
 * Fetches grouped suggestions for typed text from the search/suggestions endpoint, sending the
 * text as q. It unwraps the groups, so a missing results field becomes an empty list.
 */
package com.priritro.android.event.geo

import com.priritro.android.data.ApiClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** Suggestions for a search box's text: places, events and hosts, in groups. */
object SearchSuggestions {
    interface Api {
        @GET("search/suggestions")
        fun suggestions(@Query("q") query: String): Single<SearchResult>
    }

    @JvmStatic
    fun search(query: String): Single<List<SearchGroup>> =
        ApiClient.getDefaultRetrofit().create(Api::class.java).suggestions(query).map { it.results.orEmpty() }
}
