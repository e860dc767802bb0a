/*
 * Shows a search's events as swipeable cards over a map that the subclass supplies through
 * layoutResId, and that layout must contain a ViewPager with id eventsPager. onCreate reads the
 * title and events from the intent extras, fills eventResults and attaches the pager adapter,
 * which inflates one card per event on demand. A subclass that replaces eventResults must call
 * notifyEventsChanged so the pager rebuilds. A subclass that implements the page change listener
 * is registered with the pager automatically, and back navigation goes to finishActivity.
 */
package com.priritro.android.event.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.priritro.android.R
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.event.EventDetailsActivity
import com.priritro.android.event.search.filters.QueryFilter
import com.priritro.android.helpers.ImageLoader
import com.priritro.android.helpers.Utils
import com.priritro.android.models.EventSearchResult

/**
 * A search's events on a map: a pager of the events (a tap opens the event among them); the
 * map itself is the subclass's. The subclass hears the pager when it listens to pages.
 */
abstract class BaseMapActivity : AppCompatActivity() {
    abstract val layoutResId: Int
    abstract val screenName: String

    abstract fun finishActivity()

    /**
     * The pager adapter reads this list live, so changing it without notifyEventsChanged leaves
     * the pager out of step with the data.
     */
    val eventResults: MutableList<EventSearchResult> = mutableListOf()

    /** The searched text; a new search of the map's area goes with it. */
    var searchType: String? = null
    var isReloading = false
    lateinit var eventsPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        searchType = intent.getStringExtra(TITLE)
        // A missing extra gives an empty list rather than a crash.
        eventResults.addAll(intent.getParcelableArrayListExtra<EventSearchResult>(EVENTS).orEmpty())
        eventsPager = findViewById(R.id.eventsPager)
        eventsPager.adapter = EventsPagerAdapter()
        (this as? ViewPager.OnPageChangeListener)?.let { eventsPager.addOnPageChangeListener(it) }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(this, screenName)
    }

    /**
     * Back is redirected to the subclass's finishActivity instead of the default finish.
     */
    override fun onBackPressed() = finishActivity()

    /** The events were replaced: the pager shows the new ones from the first. */
    fun notifyEventsChanged() {
        eventsPager.adapter?.notifyDataSetChanged()
        // Jumps to the first card without animation, so the old position never points past a
        // shorter list.
        eventsPager.setCurrentItem(0, false)
    }

    private inner class EventsPagerAdapter : PagerAdapter() {
        override fun getCount() = eventResults.size

        /**
         * instantiateItem returns the card view itself as the page key, so an identity comparison
         * is enough.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        /**
         * POSITION_NONE marks every page stale on notifyDataSetChanged, so all cards are destroyed
         * and rebuilt from the new eventResults instead of keeping the old content.
         */
        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val event = eventResults[position]
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_event_card, container, false)
            view.findViewById<TextView>(R.id.eventTitle).text = event.title
            view.findViewById<TextView>(R.id.eventPrice).text = Utils.getRoundedPrice(event.price, event.currency)
            ImageLoader.with(view.context).load(event.getUrlFromDimensions(300, 200)).placeholder(event.defaultImageId)
                    .centerCrop().into(view.findViewById<ImageView>(R.id.eventImage))
            view.setOnClickListener {
                // The details screen receives every event id plus the tapped position, so it can
                // page among the same events; the ids are read at click time.
                startActivity(EventDetailsActivity.createIntent(this@BaseMapActivity, eventResults.map { it.id }, position))
            }
            container.addView(view)
            return view
        }

        /**
         * Removes the same view that instantiateItem added and returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val EVENTS = "EVENTS"

        /**
         * The events travel as a parcelable ArrayList under EVENTS and the title under TITLE, and
         * onCreate reads both back; the target is one fixed map screen class.
         */
        @JvmStatic
        fun createIntent(context: Context, title: String, events: List<EventSearchResult>, queryFilter: QueryFilter): Intent =
                Intent(context, GoogleEventsMapActivity::class.java)
                        .putExtra(TITLE, title)
                        .putParcelableArrayListExtra(EVENTS, ArrayList(events))
    }
}
