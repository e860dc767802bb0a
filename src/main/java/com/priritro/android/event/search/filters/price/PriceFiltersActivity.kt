/*
 * Shows the price-per-guest filter screen. Creating it inflates the layout, runs the shared
 * activity setup, installs the toolbar as the action bar with an up button, and gives the list a
 * vertical linear layout. Callers open it through createIntent.
 */
package com.priritro.android.event.search.filters.price

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.tracking.ScreenTrackable
import com.priritro.android.helpers.ActivityHelper
import kotlinx.android.synthetic.main.activity_price_filters.*

class PriceFiltersActivity  : BaseActivity(), ScreenTrackable {


    override fun getScreenName(): String {
        return "PricePicker"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_price_filters)
        ActivityHelper.setup(this)
        toolbar.setTitle(R.string.price_per_guest)
        setSupportActionBar(toolbar)
        // This reads supportActionBar only after setSupportActionBar has installed the toolbar.
        // The !! throws if there is still no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val rv = recyclerView
        rv.layoutManager = LinearLayoutManager(this)


    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, PriceFiltersActivity::class.java)
        }
    }
}
