/*
 * Lists diet profiles in a RecyclerView. submitProfiles stores the list and redraws every row.
 * Each row shows a profile's name and its diets' titles joined by commas, and a tap passes that
 * profile to onClick.
 */
package com.priritro.android.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R

/** The guests' diet profiles; a tap opens one. */
class DietProfileAdapter(private val onClick: (DietProfile) -> Unit) : RecyclerView.Adapter<DietProfileAdapter.Holder>() {
    private var profiles: List<DietProfile> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun currentProfiles() = profiles

    fun submitProfiles(profiles: List<DietProfile>) {
        // The list is copied, so later changes to the caller's list reach no row until it is
        // submitted again.
        this.profiles = ArrayList(profiles)
        notifyDataSetChanged()
    }

    override fun getItemCount() = profiles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_diet_profile, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val profile = profiles[position]
        holder.itemView.findViewById<TextView>(R.id.profileName).text = profile.name
        holder.itemView.findViewById<TextView>(R.id.profileDiets).text = profile.diets.joinToString(", ") { it.title }
        holder.itemView.setOnClickListener { onClick(profile) }
    }
}
