/*
 * A ListView or Spinner adapter over a fixed list of countries. Each row is reused or inflated
 * from item_country, then given the country's flag drawable and its toString text. A null list is
 * treated as empty.
 */
package com.priritro.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.priritro.android.R
import com.priritro.android.data.CountriesService

/** Country rows (flag and name) of the phone country pickers. */
class CountryAdapter(countries: List<CountriesService.Country>?) : BaseAdapter() {
    private val countries = countries ?: emptyList()

    override fun getCount() = countries.size

    override fun getItem(position: Int) = countries[position]

    /**
     * The position serves as the id, since the list never changes after construction.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when the list hands one back, and inflates a new row only when
        // there is none.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
        val country = countries[position]
        view.findViewById<ImageView>(R.id.flag).setImageResource(country.getDrawableId(parent.context))
        view.findViewById<TextView>(R.id.countryName).text = country.toString()
        return view
    }
}
