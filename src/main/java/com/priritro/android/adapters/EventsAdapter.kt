/*
 * A RecyclerView adapter whose row layout is passed in, so each subclass chooses rows or cards.
 * Each item shows the title, the formatted price and a cover image of 300x200 loaded through
 * ImageLoader. A tap passes the view, the event and its position to the listener, which may be
 * null. HostEventsAdapter and NeighbourhoodAdapter only fix the layout.
 */
package com.priritro.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.event.EventLight
import com.priritro.android.helpers.ImageLoader

/** Events as rows or cards (cover, title, price); a tap goes to the listener. */
open class EventsAdapter(private var events: List<EventLight>?, private val listener: OnEventClickListener?, private val layout: Int) :
    RecyclerView.Adapter<EventsAdapter.Holder>() {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnEventClickListener {
        fun onEventClick(view: View, item: EventLight, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var loading = true

    /**
     * A null list reads as empty.
     */
    fun getEvents(): List<EventLight> = events.orEmpty()

    /**
     * Only swaps the list; the caller has to notify the adapter so the rows update.
     */
    fun setEvents(events: List<EventLight>?) {
        this.events = events
    }

    /** Whether the events are still on their way. */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * A null list gives 0 rows, so the !! in onBindViewHolder is reached only when events is not
     * null.
     */
    override fun getItemCount() = events?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val event = events!![position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.eventTitle).text = event.title
        view.findViewById<TextView>(R.id.eventPrice).text = event.formattedPrice
        // Asks the event for an image sized 300x200 and center-crops it into the view; the
        // placeholder shows until the image loads.
        ImageLoader.with(view.context).load(event.getUrlFromDimensions(300, 200)).placeholder(R.drawable.img_placeholder_event)
            .centerCrop().into(view.findViewById<ImageView>(R.id.eventImage))
        // The position is captured when the row is bound, and the listener gets that value.
        view.setOnClickListener { listener?.onEventClick(it, event, position) }
    }
}

/** The host's other events, as rows. */
class HostEventsAdapter(events: List<EventLight>?, listener: OnEventClickListener?) : EventsAdapter(events, listener, R.layout.item_event_row)

/** The events of the same block, as cards. */
class NeighbourhoodAdapter(context: Context, events: List<EventLight>?, listener: OnEventClickListener?) :
    EventsAdapter(events, listener, R.layout.item_event_card)
