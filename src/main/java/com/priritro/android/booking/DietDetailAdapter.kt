/*
 * Shows the diets as check boxes and keeps the selection as a set of diet ids, first filled from
 * the profile. Because the selection is kept by id, it survives updateDiets. selectedDiets returns
 * the diets in the current list whose ids are selected, so a selected id missing from that list is
 * left out.
 */
package com.priritro.android.booking

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.event.search.filters.cuisine.FoodFilter

/** The diets as check boxes, those of the profile checked. */
class DietDetailAdapter(dietProfile: DietProfile?) : RecyclerView.Adapter<DietDetailAdapter.Holder>() {
    private var diets: List<FoodFilter> = emptyList()
    /**
     * A set, so a diet listed twice in the profile counts once; a null profile or diet list starts
     * with nothing selected.
     */
    private val selectedIds = dietProfile?.diets?.map { it.id }?.toMutableSet() ?: mutableSetOf()

    class Holder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    fun updateDiets(diets: List<FoodFilter>) {
        this.diets = diets
        notifyDataSetChanged()
    }

    fun selectedDiets() = diets.filter { it.id in selectedIds }

    override fun getItemCount() = diets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_diet, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val diet = diets[position]
        // The old listener is removed before isChecked is set, because on a recycled holder it
        // would otherwise add or remove the id of the diet shown there before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = diet.title
        holder.checkBox.isChecked = diet.id in selectedIds
        // The lambda captures this diet, so a later tap changes only its own id.
        holder.checkBox.setOnCheckedChangeListener { _, checked -> if (checked) selectedIds.add(diet.id) else selectedIds.remove(diet.id) }
    }
}
