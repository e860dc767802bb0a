/*
 * Lays out a search's results in one list: playlist rows first, then event rows, with an optional
 * title row after carouselCount events and an optional footer at the end. Callers fill the mutable
 * lists returned by getEvents and getRequestables and set the flags through the setters. None of
 * the setters notify the RecyclerView, so the caller must call a notify method afterwards. The
 * footer shows a spinner while loading. When it is bound with endReached set, not loading and no
 * title position, it fires onCarouselEnd once so the caller can start the next phase.
 */
package com.priritro.android.event.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.helpers.ImageLoader
import com.priritro.android.helpers.PlaylistListener
import com.priritro.android.helpers.Utils
import com.priritro.android.models.EventSearchResult
import com.priritro.android.models.ImagedObject
import com.priritro.android.models.Playlist

/**
 * A search's results: the place's playlists, the events open on the dates (the first carouselCount
 * events once requestable ones follow), a title, then the events that take requests. At the end of
 * the open events the end row asks for the requestable ones; a loading row shows while a page loads.
 */
class SearchResultAdapter(
        private val listener: PlaylistListener,
        private val onCarouselEnd: () -> Unit,
        private val onOnlineClicked: (EventSearchResult) -> Unit
) : RecyclerView.Adapter<SearchResultAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val events = mutableListOf<EventSearchResult>()
    private val requestables = mutableListOf<EventSearchResult>()
    private val playlists = mutableListOf<Playlist>()
    /**
     * -1 means there is no title row; a value n of 0 or more places the title after the first n
     * events.
     */
    private var carouselCount = -1
    private var loading = false
    private var endReached = false
    private var searchQuery = ""

    fun getEvents(): MutableList<EventSearchResult> = events

    fun getRequestables(): MutableList<EventSearchResult> = requestables

    fun setPlaylists(list: List<Playlist>) {
        playlists.clear()
        playlists.addAll(list)
    }

    fun carouselCount() = carouselCount

    fun setCarouselCount(count: Int) {
        carouselCount = count
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading() = loading

    fun setEndReached(endReached: Boolean) {
        this.endReached = endReached
    }

    /** The searched text, which the events' rows follow (a search by text, not a map area). */
    fun setSearchQuery(query: String) {
        searchQuery = query
    }

    /**
     * With 2 playlists and carouselCount 3, the title sits at position 5, after the events at
     * positions 2 to 4.
     */
    private val titlePosition get() = if (carouselCount >= 0) playlists.size + carouselCount else -1

    /**
     * The footer row exists while a page loads or once the end is reached, so the end signal can
     * be delivered when the footer is bound.
     */
    private val footer get() = loading || endReached

    /**
     * With 2 playlists, 5 events, a title and a footer, the list has 9 rows.
     */
    override fun getItemCount() = playlists.size + events.size + (if (titlePosition >= 0) 1 else 0) + (if (footer) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        position < playlists.size -> PLAYLIST
        position == titlePosition -> TITLE
        // The footer, when present, is always the last row.
        footer && position == itemCount - 1 -> FOOTER
        else -> EVENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(when (viewType) {
        PLAYLIST, EVENT -> LayoutInflater.from(parent.context).inflate(R.layout.item_event_row, parent, false)
        // The title row is built in code, and its padding is in pixels rather than dp.
        TITLE -> TextView(parent.context).apply { setText(R.string.search_requestable_title); setPadding(24, 24, 24, 8) }
        else -> ProgressBar(parent.context)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            PLAYLIST -> {
                val playlist = playlists[position]
                bindRow(view, playlist.title, playlist.body, playlist)
                // The click reports the playlist with its adapter position, which equals its index
                // in playlists because playlists come first.
                view.setOnClickListener { listener.onPlaylistSelected(playlist, position) }
            }
            EVENT -> {
                // Subtracts the playlists and, for rows after the title, the title row. With 2
                // playlists and the title at 5, position 6 maps to event index 3 (6 - 2 - 1) and
                // position 4 maps to 2.
                val index = position - playlists.size - (if (titlePosition in 0 until position) 1 else 0)
                val event = events[index]
                bindRow(view, event.title, Utils.getRoundedPrice(event.price, event.currency), event)
                view.setOnClickListener { onOnlineClicked(event) }
            }
            FOOTER -> {
                // INVISIBLE keeps the row's space while hiding the spinner once loading stops.
                view.visibility = if (loading) View.VISIBLE else View.INVISIBLE
                // The end of the open events: the requestable ones come next.
                if (endReached && !loading && carouselCount < 0) {
                    // Clearing the flag first makes the callback fire only once for this end, even
                    // if the footer is bound again.
                    endReached = false
                    // RecyclerView rejects adapter changes during a layout pass, so the callback
                    // is posted to run after the current bind.
                    view.post { onCarouselEnd() }
                }
            }
        }
    }

    /**
     * Used by both playlist and event rows; the image is requested at 300x200, with the
     * placeholder shown until it loads.
     */
    private fun bindRow(view: View, title: String?, text: String?, image: ImagedObject) {
        view.findViewById<TextView>(R.id.eventTitle).text = title
        view.findViewById<TextView>(R.id.eventPrice).text = text
        ImageLoader.with(view.context).load(image.getUrlFromDimensions(300, 200)).placeholder(image.defaultImageId)
                .centerCrop().into(view.findViewById<ImageView>(R.id.eventImage))
    }

    companion object {
        private const val PLAYLIST = 0
        private const val EVENT = 1
        private const val TITLE = 2
        private const val FOOTER = 3
    }
}
