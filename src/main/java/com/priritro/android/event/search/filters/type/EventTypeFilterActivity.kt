/*
 * Shows the event types a caller passes in, lets the user tick them, and returns the ticked ones
 * when save is pressed. The caller builds the launch intent with createIntent, which stores the
 * list under checkedEventTypesExtra. onCreate reads that list back and builds the list and
 * toolbar. On save, onOptionsItemSelected puts the adapter's selected items into a result intent
 * under the same key, sets RESULT_OK and finishes. A missing or empty list is passed to
 * ErrorHandler instead of being shown.
 */
package com.priritro.android.event.search.filters.type

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.ListUtils

class EventTypeFilterActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: SelectableEventTypeList? = null

    companion object {
        /**
         * The same key names both the launch extra and the result extra, so a caller reads the
         * result with the key it used to send.
         */
        var checkedEventTypesExtra: String
            private set

        init {
            checkedEventTypesExtra = "CHECKED_EVENT_TYPES"
        }

        fun createIntent(context: Context, eventTypes: List<SelectableEventType>): Intent {
            val intent = Intent(context, EventTypeFilterActivity::class.java)
            // The list is copied into an ArrayList because putParcelableArrayListExtra accepts
            // only ArrayList.
            intent.putParcelableArrayListExtra(checkedEventTypesExtra,
                    ArrayList(eventTypes))
            return intent
        }
    }

    private fun setupToolbar() {
        ActivityHelper.setup(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.event_types)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupRecyclerView(eventTypes: List<SelectableEventType>) {
        // The SelectableEventTypeList is kept in a field so the save action can later read
        // selectedEventTypes from it. EventTypeAdapter only wraps it for display.
        adapter = SelectableEventTypeList(eventTypes)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = EventTypeAdapter(adapter!!)
        // Once the adapter is attached, the list is made visible and the loader is hidden.
        recyclerView?.visibility = android.view.View.VISIBLE
        val loader = findViewById<View>(R.id.loader)
        loader.visibility = android.view.View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_type_filter)

        val eventTypes = intent.getParcelableArrayListExtra<SelectableEventType>(EventTypeFilterActivity.checkedEventTypesExtra)
        // A null or empty extra counts as a failure and is reported with the network error text.
        // In that case neither the list nor the toolbar is set up.
        if (ListUtils.isEmpty(eventTypes)) {
            ErrorHandler.handle(this, IllegalStateException(getString(R.string.network_error)))
        } else {
            setupRecyclerView(eventTypes)
            setupToolbar()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Any other item, including the home/up arrow, is left to the base class.
        if (id != R.id.action_save) {
            return super.onOptionsItemSelected(item)
        }
        // adapter is still null if onCreate took the error branch. orEmpty then turns the result
        // into an empty list that is still returned with RESULT_OK.
        val selectableEventTypes = adapter?.selectedEventTypes
        val intent = Intent()
        intent.putParcelableArrayListExtra(EventTypeFilterActivity.checkedEventTypesExtra,
                ArrayList(selectableEventTypes.orEmpty()))
        setResult(Activity.RESULT_OK, intent)
        finish()
        return true
    }

    /**
     * Returns the fixed name this screen gives to BaseActivity.
     */
    override fun getScreenName(): String {
        return "EventTypePicker"
    }
}
