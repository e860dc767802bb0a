/*
 * Shows grouped search suggestions as one flat list, where rows with a null item are group headers
 * and the rest are tappable entries. setItems replaces the whole list and refreshes it.
 * setHistoryMode only flips a flag, so it takes effect on the next bind. An entry shows its title
 * plus an optional subtitle line, with the highlight range bolded inside the title.
 */
package com.priritro.android.event.geo

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Search suggestions: a group's title, then its items (title with the matched part in bold, and
 * subtitle); past searches show without highlight.
 */
class SearchAdapter(private val listener: (Searchable) -> Unit) : RecyclerView.Adapter<SearchAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var items: MutableList<SearchItem> = mutableListOf()
    private var historyMode = false

    fun setItems(items: MutableList<SearchItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setHistoryMode(historyMode: Boolean) {
        this.historyMode = historyMode
    }

    override fun getItemCount() = items.size

    /**
     * View type 0 is a header and 1 is an entry. onCreateViewHolder uses it to pick a platform
     * category layout or a simple list item, and casts both roots to TextView.
     */
    override fun getItemViewType(position: Int) = if (items[position].item == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
            .inflate(if (viewType == 0) android.R.layout.preference_category else android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val searchable = items[position].item
        if (searchable == null) {
            holder.text.text = items[position].title
            // Headers clear their click listener because holders are recycled and may still carry
            // an entry's listener.
            holder.itemView.setOnClickListener(null)
            return
        }
        val text = SpannableString(searchable.title.orEmpty() + (searchable.subtitle?.let { "\n$it" } ?: ""))
        val highlight = searchable.highlight
        // The highlight is applied only if it ends inside the title, so it never reaches into the
        // subtitle. With title "Paris", offset 0 and length 3 bold "Par", while offset 3 and
        // length 4 end at 7, past 5, and are skipped.
        if (!historyMode && highlight != null && highlight.offset + highlight.length <= searchable.title.orEmpty().length) {
            text.setSpan(StyleSpan(Typeface.BOLD), highlight.offset, highlight.offset + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.text.text = text
        holder.itemView.setOnClickListener { listener(searchable) }
    }
}
