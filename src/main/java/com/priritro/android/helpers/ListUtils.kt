/*
 * Provides null-safe collection checks and a quick list screen. The screen fills a RecyclerView
 * with two-line platform rows built by a lines function, and shows the empty text instead when
 * there are no items.
 */
package com.priritro.android.helpers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R

object ListUtils {
    @JvmStatic
    fun isNotEmpty(list: Collection<*>?): Boolean = list != null && list.isNotEmpty()

    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = !isNotEmpty(list)

    /** Shows the items in a list layout (recyclerView, emptyText) as two-line rows; a tap opens one. */
    fun <T> showRows(root: View, items: List<T>, lines: (T) -> Pair<String?, String?>, open: (T) -> Unit) {
        // The empty text and the list are found by id inside root, which must contain both.
        root.findViewById<View>(R.id.emptyText).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        // Each call sets a fresh layout manager and adapter, replacing whatever the list showed
        // before.
        list.layoutManager = LinearLayoutManager(root.context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val (first, second) = lines(items[position])
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = first
                holder.itemView.findViewById<TextView>(android.R.id.text2).text = second
                // A tap opens the item at the position that was bound here.
                holder.itemView.setOnClickListener { open(items[position]) }
            }
        }
    }
}
