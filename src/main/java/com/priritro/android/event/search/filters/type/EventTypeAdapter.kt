/*
 * Shows each event type of a SelectableEventTypeList as a check box and writes every check
 * straight back into that type's selected flag, so the list itself holds the picker's state.
 */
package com.priritro.android.event.search.filters.type

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R

/** The event types as check boxes; checking one selects it in the list. */
class EventTypeAdapter(private val list: SelectableEventTypeList) : RecyclerView.Adapter<EventTypeAdapter.Holder>() {

    class Holder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    override fun getItemCount() = list.eventTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_event_type, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val eventType = list.eventTypes[position]
        // The listener is cleared before the check state is set, so that setting a recycled row's
        // state does not write into the type it showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = eventType.label
        holder.checkBox.isChecked = eventType.selected
        holder.checkBox.setOnCheckedChangeListener { _, checked -> eventType.selected = checked }
    }
}
