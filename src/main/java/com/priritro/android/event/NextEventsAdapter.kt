/*
 * Lists an event's upcoming dates in a RecyclerView and adds one extra tile for choosing a
 * different date. Each row looks up its item by position. The last position has no item, so it
 * shows a fixed label and no seat count, and it passes null to the click callback, which the
 * caller has to treat as the "other date" choice.
 */
package com.priritro.android.event

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.data.ApiUtils

/** A next date of an event: its seats, the booked guests' avatars, its changes. */
data class NextEventItem(val date: String, val avatarUrls: List<String>, val bookedSeats: Int, val maxSeats: Int, val override: EventOverrides?)

/** The next dates, then an "other date" tile (null to the listener). */
class NextEventsAdapter(private val items: List<NextEventItem>, private val onClick: (NextEventItem?) -> Unit) :
    RecyclerView.Adapter<NextEventsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * One more than the list, so the trailing "other date" tile always exists, even when items is
     * empty (count 1).
     */
    override fun getItemCount() = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_next_event, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getOrNull gives null for the trailing position (position == items.size), which drives
        // every null branch below.
        val item = items.getOrNull(position)
        val context = holder.itemView.context
        holder.itemView.findViewById<TextView>(R.id.nextEventDate).text = item?.let {
            android.text.format.DateUtils.formatDateTime(context, ApiUtils.parseDate(it.date)!!.time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE or android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY)
        } ?: context.getString(R.string.next_events_other_date)
        // Seats left are maxSeats minus bookedSeats, so 8 and 5 give 3; the trailing tile shows an
        // empty string.
        holder.itemView.findViewById<TextView>(R.id.nextEventSeats).text =
            item?.let { context.getString(R.string.next_events_seats_left, it.maxSeats - it.bookedSeats) } ?: ""
        // The listener captures this row's item, which is null for the trailing tile.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
