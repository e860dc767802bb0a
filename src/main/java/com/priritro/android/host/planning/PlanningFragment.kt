/*
 * Shows the host's month calendar and the panel of one picked day. A month load goes through
 * MonthPlanningApi, then updatePlanning stores the result, gives the calendar a new
 * HostCalendarModel and either shows the day panel or hides it. The panel's HostDay is always
 * rebuilt from the stored planning, so it reads the last loaded month. The panel's actions call
 * back here: new plannings come in through showMonthPlanning, event edits and sharing go to the
 * activity, and calls and conversations start new screens.
 */
package com.priritro.android.host.planning

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.priritro.android.R
import com.priritro.android.calendar.CalendarListener
import com.priritro.android.calendar.CustomCalendarView
import com.priritro.android.conversation.detail.ConversationHostActivity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventLight
import com.priritro.android.home.HostHomeActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

/**
 * The host's planning tab: the month calendar of the host's days (loaded per month) and, under it, the
 * panel of the picked day, whose actions update the planning or open the event's update sheet.
 */
class PlanningFragment : Fragment(), CalendarListener, HostCalendarDetailView.Listener {
    /**
     * Null until the first load succeeds; showDay builds the picked day from it.
     */
    private var planning: MonthPlanning? = null
    private lateinit var calendar: HostCalendarView
    private lateinit var panel: HostCalendarDetailView
    private lateinit var loader: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_planning, container, false)
        calendar = view.findViewById(R.id.hostCalendar)
        panel = view.findViewById(R.id.dayPanel)
        loader = view.findViewById(R.id.loader)
        calendar.setCalendarListener(this)
        // The calendar starts on today's month, the same month that load(Date()) fetches below.
        calendar.currentCalendar = Calendar.getInstance()
        load(Date())
        return view
    }

    /**
     * Runs on create and on every month change, and each call starts its own request.
     */
    private fun load(month: Date) {
        loader.visibility = View.VISIBLE
        MonthPlanningApi.getMonthPlanning(month).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updatePlanning(it, null) }, { error ->
                loader.visibility = View.GONE
                // The error is reported only while the fragment still has a context.
                context?.let { ErrorHandler.handle(it, error) }
            })
    }

    /** Shows the planning (after an update, with the day it was for). */
    fun updatePlanning(monthPlanning: MonthPlanning?, date: Date?) {
        loader.visibility = View.GONE
        // A date keeps the panel open on that day with the new planning; a plain month load passes
        // null and the panel closes.
        planning = monthPlanning
        (calendar as CustomCalendarView).model = HostCalendarModel(HostDay.Builder(monthPlanning))
        // The new model shows only once the current month is redrawn.
        calendar.redrawCurrentMonth()
        if (date != null) showDay(date) else panel.visibility = View.GONE
    }

    private fun showDay(date: Date) {
        panel.bind(HostDay.Builder(planning).build(date), this)
        panel.visibility = View.VISIBLE
    }

    /** Back first leaves the panel's second page. */
    fun handleBackPressed(): Boolean = panel.visibility == View.VISIBLE && panel.hideSecondPage()

    /**
     * Selecting a date binds the panel anew, and deselecting it closes the panel.
     */
    override fun onDateSelected(date: Date, selected: Boolean) {
        if (selected) showDay(date) else panel.visibility = View.GONE
    }

    override fun onMonthChanged(date: Date) = load(date)

    override fun onFilterDropdownToggled(open: Boolean) {}

    override fun onSelectionCleared() {
        panel.visibility = View.GONE
    }

    override fun showLoading() {
        loader.visibility = View.VISIBLE
    }

    override fun showMonthPlanning(monthPlanning: MonthPlanning, date: Date) = updatePlanning(monthPlanning, date)

    override fun updateEvent(eventUpdate: EventUpdate) {
        (activity as? HostHomeActivity)?.showEventUpdate(eventUpdate)
    }

    override fun shareEvent(event: EventLight, date: String?) {
        (activity as? PlanningUpdateFragment.PlanningListener)?.shareEvent(event, date, null)
    }

    /** The day's guests are written to one by one: each conversation opens, the first on top. */
    override fun messageUsers(conversationIds: LongArray) {
        // For ids [1, 2, 3] the screens start as 3, 2, 1, which leaves conversation 1 on top.
        conversationIds.reversed().forEach { openConversation(it) }
    }

    /**
     * ACTION_DIAL only fills the dialer with the number, and the user still places the call.
     */
    override fun callPhone(phone: String) = startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))

    override fun openConversation(conversationId: Long) =
        startActivity(ConversationHostActivity.createIntent(requireContext(), conversationId))

    override fun onDestroyView() {
        // The panel drops its reference to this fragment before the view goes away.
        panel.clearListener()
        super.onDestroyView()
    }
}
