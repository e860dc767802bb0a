/*
 * Models the kinds of query a results screen can run, each supplying a title. Being Serializable,
 * they can travel in intent extras or saved state. SearchViewModel.search sends a SearchParams's
 * query and id; for the other kinds it sends the title as the search text, and an empty title as
 * none.
 */
package com.priritro.android.event.search

import java.io.Serializable

/** What a search results screen searches: a place, a link's query, or around the user. */
interface GeoSearchEventsQuery : Serializable {
    fun getTitle(): String
}

/** A picked place: its id, the title shown and the text searched. */
class SearchParams(val id: String?, private val title: String, private val query: String) : GeoSearchEventsQuery {
    override fun getTitle() = title

    fun searchQuery() = query
}

/** The query of a search link ("q=Paris&datefrom=..."); its title is the searched text. */
class DeepLinkSearchQuery(val query: String?) : GeoSearchEventsQuery {
    /**
     * Splits on ? and & and returns the value of the first q= part as is, without URL decoding.
     * "q=Paris&datefrom=x" gives "Paris", while a null query or one with no q= part gives "".
     */
    override fun getTitle() = query?.split('?', '&')?.firstOrNull { it.startsWith("q=") }?.substring(2) ?: ""
}

/** Events around the user, under a title of its own. */
class AroundMeSearchQuery : GeoSearchEventsQuery {
    override fun getTitle() = ""
}
