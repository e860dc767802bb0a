/*
 * Edits one event's price and seats for one date. The EventUpdate comes only from the arguments
 * that newInstance writes, and it is read again on each access. Saving sends EventOverrides
 * through EventScheduleApi, then fetches the month of that date again and passes the planning, the
 * date and the request to the activity as PlanningListener. Closing only tells that listener.
 */
package com.priritro.android.host.planning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.priritro.android.R
import com.priritro.android.booking.RequestData
import com.priritro.android.data.ApiUtils
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.event.EventScheduleApi
import com.priritro.android.helpers.ActivityHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Date

/**
 * The planning update sheet: an event on a date (for a request, when given) is opened with its
 * price per seat and its seats; the month's planning then goes to the listener.
 */
class PlanningUpdateFragment : Fragment() {

    interface PlanningListener {
        fun onPlanningClosed()
        fun onPlanningUpdated(planning: MonthPlanning?, date: Date?, request: RequestData?)
        /**
         * A default no-op, so a listener that does not share need not override it.
         */
        fun shareEvent(event: EventLight, message: String?, request: RequestData?) {}
    }

    /**
     * Throws when the arguments hold no update, so the fragment must be made through newInstance.
     */
    private val update: EventUpdate get() = requireArguments().getParcelable(EXTRA_UPDATE)!!

    /**
     * Null when the activity does not implement PlanningListener, and then close and save results
     * are dropped.
     */
    private val listener: PlanningListener? get() = activity as? PlanningListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_planning_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val event = update.eventDay.event
        val currency = event.eventCurrency
        view.findViewById<TextView>(R.id.updateTitle).text = event.title
        view.findViewById<TextView>(R.id.updateDate).text = ApiUtils.formatDate(update.date)
        // Shows the override's price, or the event's price when there is no override, with the
        // currency's decimal places.
        view.findViewById<EditText>(R.id.updatePrice).setText(
            ActivityHelper.formatPrice(update.overrides?.eventPrice ?: event.eventPrice, currency.decimalPoint))
        view.findViewById<EditText>(R.id.updateSeats).setText((update.overrides?.maxSeats ?: event.maxSeats).toString())
        view.findViewById<View>(R.id.updateClose).setOnClickListener { listener?.onPlanningClosed() }
        view.findViewById<View>(R.id.updateSave).setOnClickListener { save(view) }
    }

    private fun save(view: View) {
        val event = update.eventDay.event
        // The text goes back to minor units: "12.5" with 2 decimals moves to 1250, and an empty
        // field counts as 0.
        val price = BigDecimal(view.findViewById<EditText>(R.id.updatePrice).text.toString().ifEmpty { "0" })
            .movePointRight(event.eventCurrency.decimalPoint).toInt()
        // An empty or non-integer seat count falls back to the event's maxSeats.
        val seats = view.findViewById<EditText>(R.id.updateSeats).text.toString().toIntOrNull() ?: event.maxSeats
        // Only price and seats change here. minSeats, beginsAt and endsAt are copied from the
        // existing override, or are null when there is none.
        val overrides = EventOverrides(ApiUtils.formatDate(update.date), event.id, null, update.overrides?.minSeats,
            seats, update.overrides?.beginsAt, update.overrides?.endsAt, price)
        // The planning is fetched again only after the override is saved, and the listener gets
        // that month with the same date and request.
        EventScheduleApi.updateOverrides(event.id, overrides, update.request)
            .flatMap { MonthPlanningApi.getMonthPlanning(update.date) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ planning -> listener?.onPlanningUpdated(planning, update.date, update.request) },
                { error -> ErrorHandler.handle(requireContext(), error) })
    }

    companion object {
        private const val EXTRA_UPDATE = "update"

        @JvmStatic
        fun newInstance(update: EventUpdate) = PlanningUpdateFragment().apply {
            arguments = Bundle().apply { putParcelable(EXTRA_UPDATE, update) }
        }
    }
}
