/*
 * Runs the host's home screen. A bottom navigation swaps one frame between a planning fragment, a
 * conversations fragment and a bookings fragment, and a child frame can show a planning-update
 * sheet on top. planningFragment and bookingFragment follow what the fragment manager holds: they
 * are created on a fresh start, found by tag on recreation, and cleared when their tab is left. A
 * back press goes first to the update sheet, then to the planning fragment, then to the default
 * handling. The sheet reports through the PlanningListener callbacks, which pass the new planning
 * to the planning fragment and then close the sheet by the same back path.
 */
package com.priritro.android.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.GravityCompat
import com.google.android.material.snackbar.Snackbar
import com.priritro.android.R
import com.priritro.android.activities.SplashGuestModeActivity
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.booking.BookingFragment
import com.priritro.android.booking.RequestData
import com.priritro.android.conversation.list.HostConversationsFragment
import com.priritro.android.event.EventLight
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.host.planning.EventUpdate
import com.priritro.android.host.planning.HostCalendarViewModel
import com.priritro.android.host.planning.MonthPlanning
import com.priritro.android.host.planning.PlanningFragment
import com.priritro.android.host.planning.PlanningUpdateFragment
import kotlinx.android.synthetic.main.activity_home_host.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

class HostHomeActivity : HomeActivity(), PlanningUpdateFragment.PlanningListener {

    /**
     * Set only while the Home tab shows the planning fragment and null on the other tabs, so calls
     * through it do nothing there.
     */
    private var planningFragment: PlanningFragment? = null

    private val viewModel: HostCalendarViewModel by viewModel()

    /**
     * Left empty, so the host screen sets up no floating action button.
     */
    override fun setupFab() {}

    override fun setDefaultTitle() = toolbar.setTitle(R.string.calendar_title)

    override fun resetOnboardingFlag() = SessionHelper.setUserFlag(this, true)

    override fun hookLifecycle() {
        // Nothing to hook
    }

    /**
     * Starts the guest splash, closes the drawer if it is open, and then finishes, so this screen
     * does not stay behind the guest flow.
     */
    override fun exitToGuestMode() {
        val intent = SplashGuestModeActivity.createIntent(this)
        startActivity(intent)

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        finish()
    }

    /**
     * Indexes 0 and 1 only log a screen view with the companion tags. Index 2 refreshes the
     * bookings fragment if one exists, and any other index does nothing.
     */
    override fun onTabSelected(index: Int) {
        when (index) {
            0 -> AnalyticsTracker.trackScreen(this, calendarTag)
            1 -> AnalyticsTracker.trackScreen(this, conversationTag)
            2 -> bookingFragment?.refresh()
            else -> Unit
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Relaunch the home screen for this request/result pair
        if (requestCode == 42 && resultCode == 51) {
            startActivity(HomeActivity.createIntent(this))
            finish()
        }
    }

    override fun onBackPressed() {
        // The tag is the one showEventUpdate uses. While the sheet is present, back only removes
        // it with the same slide animations and goes no further.
        val eventUpdateFragment = supportFragmentManager.findFragmentByTag("HostEventUpdate")
        if (eventUpdateFragment != null) {
            // commitAllowingStateLoss lets the removal run even after the state has been saved,
            // but the change may then be missing when the activity is restored.
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
                remove(eventUpdateFragment)
            }.commitAllowingStateLoss()
        } else if (planningFragment?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override val isToolbarFixed: Boolean
        get() = true

    override fun onDestroy() {
        planningFragment = null
        bookingFragment = null

        super.onDestroy()
    }

    /**
     * Reuses onBackPressed, which removes the update sheet when it is showing.
     */
    override fun onPlanningClosed() = onBackPressed()

    /**
     * requestData is ignored here. The planning and date reach the planning fragment only when
     * Home is shown, and then the sheet is dismissed.
     */
    override fun onPlanningUpdated(planning: MonthPlanning?, date: Date?, requestData: RequestData?) {
        planningFragment?.updatePlanning(planning, date)
        onPlanningClosed()
    }

    override val isRatingEnabled: Boolean
        get() = false

    override fun setupBottomNavigation(savedInstanceState: Bundle?) {
        // The first fragment is added only on a fresh start. On recreation the fragment manager
        // restores the fragment that is already there, and the references point at it again.
        if (savedInstanceState == null) {
            planningFragment = PlanningFragment()

            planningFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.frame, it, "Home")
                    .commit()
            }

            selectedItemId = R.id.action_home
        } else {
            planningFragment = supportFragmentManager.findFragmentByTag("Home") as? PlanningFragment
            bookingFragment = supportFragmentManager.findFragmentByTag("Bookings") as? BookingFragment
        }

        // Tapping the item that is already selected returns true without a transaction, so the
        // shown fragment is not rebuilt.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            if (item.itemId == selectedItemId) {
                return@setOnNavigationItemSelectedListener true
            }

            val transaction = supportFragmentManager.beginTransaction()

            when (item.itemId) {
                R.id.action_home -> {
                    // Keeps an existing planning fragment when there is one and creates one
                    // otherwise. It is placed under the "Home" tag, which recreation looks up.
                    if (planningFragment == null) {
                        planningFragment = PlanningFragment()
                    }
                    planningFragment?.let {
                        transaction.replace(R.id.frame, it, "Home")
                    }
                    toolbar.setTitle(R.string.calendar_title)
                }

                R.id.action_messages -> {
                    transaction.replace(R.id.frame, HostConversationsFragment(), "Conversations")
                    toolbar.setTitle(R.string.messages_title)
                    // Cleared because the planning fragment is being replaced, so back presses and
                    // planning updates no longer reach it.
                    planningFragment = null
                }

                else -> {
                    // Any item other than home and messages counts as bookings. A new instance is
                    // made on each switch, and this reference is what onTabSelected refreshes.
                    bookingFragment = BookingFragment.newInstance(true)
                    bookingFragment?.let {
                        transaction.replace(R.id.frame, it, "Bookings")
                    }
                    toolbar.setTitle(R.string.bookings_title)
                    planningFragment = null
                }
            }

            // Updated before the commit, so a repeated tap on the same item is caught by the check
            // above.
            selectedItemId = item.itemId

            transaction.commitAllowingStateLoss()

            true
        }
    }

    /**
     * The view model hands back an invite or null. On success the invite token is appended to the
     * event's webpage URL, so a page ending in /e/7 with token abc is shared as /e/7?token=abc, in
     * plain text through a chooser. On null, a snackbar reports the failure.
     */
    override fun shareEvent(event: EventLight, message: String?, requestData: RequestData?) {
        viewModel.share(event.id, message, requestData) { invite ->
            if (invite != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, "${event.webpageUrl}?token=${invite.inviteToken}")
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, null))
            } else {
                Snackbar.make(toolbar, "Unable to share link", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Puts the sheet in the child frame under the tag that onBackPressed looks for. Because it
     * uses replace, a second call swaps the sheet instead of stacking another one.
     */
    fun showEventUpdate(eventUpdate: EventUpdate) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            val bottomSheet = PlanningUpdateFragment.newInstance(eventUpdate)
            replace(R.id.frameChild, bottomSheet, "HostEventUpdate")
        }.commitAllowingStateLoss()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, HostHomeActivity::class.java)

        /**
         * Screen names that onTabSelected passes to the analytics tracker.
         */
        private var conversationTag: String = "ConversationHost"
        private var calendarTag: String = "CalendarHost"
    }

    override val layoutId: Int
        get() = R.layout.activity_home_host
}
