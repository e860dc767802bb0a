/*
 * Lets the user pick a booking date for one event on a month calendar and returns that choice to
 * the caller with seat counts, overrides and a requestable flag. onCreate reads the event and an
 * optional preselected date from the intent, builds the calendar model and starts loading
 * schedules for the shown month. Each month change disables all days and loads again. Schedules
 * arrive on an io thread and are handled on the main thread, where they fill three date-keyed
 * collections and the model; completion installs the model and re-enables days. Selections are
 * normalized to midnight before being looked up in those collections, both for the summary panel
 * and for the result built on save.
 */
package com.priritro.android.booking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.priritro.android.R
import com.priritro.android.activities.BaseActivity
import com.priritro.android.calendar.CalendarListener
import com.priritro.android.calendar.CustomCalendarView
import com.priritro.android.data.ApiUtils
import com.priritro.android.databinding.DatePickerBinding
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.event.EventScheduleApi
import com.priritro.android.event.search.filters.CalendarDay
import com.priritro.android.event.search.filters.FilterCalendarModel
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.event.search.filters.selection.SingleDateSelection
import com.priritro.android.host.planning.Schedule
import com.priritro.android.analytics.tracking.AnalyticsTracker
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class SelectBookingDatesActivity : BaseActivity(), View.OnClickListener,
    CalendarListener {

    /**
     * Total booked seats per schedule date, filled in onNext. Entries persist across month
     * changes, so revisiting a month overwrites rather than duplicates them.
     */
    private val bookedSeatsByDate = HashMap<Date, Int>()
    private val overridesByDate: HashMap<Date, EventOverrides> = HashMap()
    /**
     * Dates whose schedule is requestable. A month loaded twice adds its dates again, which leaves
     * contains() checks unaffected.
     */
    private val requestableDates: MutableList<Date> = ArrayList()
    private var event: EventLight? = null
    private var calendarModel: FilterCalendarModel? = null
    /**
     * Subscription of the most recent schedule load, disposed when a newer load subscribes and in
     * onDestroy.
     */
    private var schedulesLoading: Disposable? = null
    /**
     * The month shown at creation; onMonthChanged compares the view's month against it to decide
     * whether leftButton is visible.
     */
    private lateinit var calendar: Calendar
    private var binding: DatePickerBinding? = null

    /*
     * Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_date_filters_booking)
        binding!!.activity = this
        setupToolbar()
        val extras = intent.extras
        // Without extras the screen closes before any loading; the binding is already set at this
        // point.
        if (extras == null) {
            finish()
            return
        }
        // EVENT is required; the !! throws if the caller omitted it.
        event = extras.getParcelable<EventLight>("EVENT")!!
        val dateFilter = extras.getParcelable<DateFilter>("SELECTED_DATE")
        if (dateFilter != null) {
            val list = LinkedList<Date>()
            // The preselected date is normalized so it compares equal to the day keys used in
            // lookups.
            list.add(normalizeToDay(dateFilter.date))
            calendarModel = FilterCalendarModel(SingleDateSelection(), list)
        } else {
            calendarModel = FilterCalendarModel()
        }
        updateSelectionUi()
        // This runs before setCurrentCalendar, so if the view has no calendar yet, loadSchedules
        // requests the current month through its Date() fallback.
        loadSchedules()
        calendar = Calendar.getInstance(Locale.getDefault())
        (binding!!.calendarView as CustomCalendarView).setCurrentCalendar(calendar)
        (findViewById<View>(R.id.leftButton) as ImageView).visibility = View.INVISIBLE
        binding!!.calendarView.setCalendarListener(this)
        findViewById<View>(R.id.save).setOnClickListener(this)
    }

    private fun updateSelectionUi() {
        // Only the first selected day drives the panel.
        val isSelection = binding!!.calendarView.selectedDays.size > 0
        val date =
            if (isSelection) normalizeToDay(binding!!.calendarView.selectedDays[0]) else null
        // A requestable date shows the request texts and hides the price/time panel entirely.
        if (date != null && requestableDates.contains(date)) {
            binding!!.textTitleRequestable.visibility = View.VISIBLE
            binding!!.textBodyRequestable.visibility = View.VISIBLE
            binding!!.layoutOverrides.visibility = View.GONE
        } else if (date != null) {
            binding!!.layoutOverrides.visibility = View.VISIBLE
            val day = DateUtils.formatDateTime(this@SelectBookingDatesActivity,
                date.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
            val totalOverrides = overridesByDate[date]
            // Without an override for this day, the event's own start time is shown, e.g.
            // "<formatted day> - <event beginsAt>".
            val beginsAt = totalOverrides?.beginsAt ?: event!!.beginsAt
            binding!!.textDateOverride.text = String.format("%1\$s - %2\$s", day, beginsAt)

            // The price comes from the day's override when it has one; otherwise the event's
            // default formatted price is used.
            var price = totalOverrides?.getFormattedPrice(event!!.currency)
            if (price != null) {
                price = totalOverrides?.getFormattedPrice(event!!.currency)
            } else {
                price = event!!.formattedPrice
            }
            if (price != null) {
                val details = String.format("%s %s",
                    price,
                    getString(R.string.event_price_by_guest))
                val string = SpannableString(details)
                // The color span covers only the price prefix: for a price of length 3, characters
                // 0 to 3 are colored and the per-guest suffix keeps the default color.
                string.setSpan(ForegroundColorSpan(resources.getColor(R.color.charcoal_grey)),
                    0,
                    price.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                binding!!.textPriceOverride.text = string
            } else {
                binding!!.textPriceOverride.text = ""
            }
            binding!!.textTitleRequestable.visibility = View.GONE
            binding!!.textBodyRequestable.visibility = View.GONE
        } else {
            // With no selection, both the override panel and the requestable texts are hidden.
            binding!!.layoutOverrides.visibility = View.GONE
            binding!!.textTitleRequestable.visibility = View.GONE
            binding!!.textBodyRequestable.visibility = View.GONE
        }
    }

    /*
     * CalendarListener
     */

    override fun onSelectionCleared() {}

    override fun onFilterDropdownToggled(isLoading: Boolean) {
        setLoadingState(isLoading)
    }

    override fun onDateSelected(date: Date, isSelected: Boolean) {
        // The view's selection is updated first so that updateSelectionUi reads the new
        // selectedDays.
        binding!!.calendarView.onDateSelected(date, isSelected)
        updateSelectionUi()
    }

    override fun onMonthChanged(date: Date) {
        // The left button is hidden while the view shows the same month that was current when the
        // screen opened.
        if (binding!!.calendarView.isSameMonth(calendar, (binding!!.calendarView as CustomCalendarView).getCurrentCalendar())) {
            (findViewById<View>(R.id.leftButton) as ImageView).visibility = View.INVISIBLE
        } else {
            (findViewById<View>(R.id.leftButton) as ImageView).visibility = View.VISIBLE
        }

        // days stay disabled until the schedules of the new month are loaded
        binding!!.calendarView.setDisableAllDays(true)
        binding!!.calendarView.redrawCurrentMonth()
        // The load's onComplete re-enables the days disabled just above; onError leaves them
        // disabled.
        loadSchedules()
    }

    override fun getScreenName(): String {
        return "DatePicker"
    }

    private fun storeSelectedDate(dateFilter: DateFilter?) {
        if (dateFilter != null) {
            val selectedDate = dateFilter.date
            AnalyticsTracker.track(this, "dates", AnalyticsTracker.formatDate(selectedDate!!))
        }
    }


    override fun onClick(v: View) {
        if (v.id == R.id.save) {
            val data = Intent()
            val selectedDays = binding!!.calendarView.selectedDays
            var dateFilter: DateFilter? = null
            val bookedSeats = ArrayList<Int>()
            val booking_overrides = ArrayList<EventOverrides>()

            // Each pass overwrites dateFilter, so the result carries the last selected day. Seats
            // and overrides are added only for days that have them, so these lists hold only days
            // with data and can be shorter than the selection.
            for (selectedDay in selectedDays) {
                dateFilter = DateFilter(normalizeToDay(selectedDay))
                val seats = bookedSeatsByDate[normalizeToDay(selectedDay)]
                if (seats != null) {
                    bookedSeats.add(seats)
                }
                val overrides = overridesByDate[normalizeToDay(selectedDay)]
                if (overrides != null) {
                    booking_overrides.add(overrides)
                }
            }
            data.putExtra("SELECTED_DATE", dateFilter)
            data.putIntegerArrayListExtra("BOOKED_SEATS", bookedSeats)
            data.putParcelableArrayListExtra("BOOKING_OVERRIDES", booking_overrides)
            // The requestable flag is checked against the same last selected day and is false when
            // nothing is selected.
            val requestable = dateFilter != null && requestableDates.isNotEmpty() && requestableDates.contains(
                normalizeToDay(dateFilter.date!!)
            )
            data.putExtra("EXTRA_REQUESTABLE", requestable)
            // Analytics is sent only when a day was selected.
            storeSelectedDate(dateFilter)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onDestroy() {
        // Disposing stops pending schedule callbacks from touching views after the activity is
        // destroyed.
        schedulesLoading?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadSchedules() {
        val calendar = (binding!!.calendarView as CustomCalendarView).getCurrentCalendar()
        // One request per month: the view's current month is formatted with the month date format
        // and sent along with the event id.
        EventScheduleApi.getSchedules(event!!.id,
            ApiUtils.DATE_FORMAT_MONTH.format(calendar?.time ?: Date()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Schedule> {

                override fun onComplete() {
                    calendarModel!!.setLoading(false)
                    (binding!!.calendarView as CustomCalendarView).model = calendarModel!!

                    binding!!.calendarView.setDisableAllDays(false)
                    binding!!.calendarView.redrawCurrentMonth()
                    showLoader(false)
                }

                override fun onSubscribe(d: Disposable) {
                    // Only the latest month's load stays live.
                    schedulesLoading?.dispose()
                    schedulesLoading = d
                }

                override fun onNext(schedule: Schedule) {
                    val scheduleDate = schedule.date.toDate()!!
                    bookedSeatsByDate[scheduleDate] = schedule.bookedSeats!!.total!!
                    schedule.getOverride(event!!)?.let { overridesByDate[scheduleDate] = it }
                    if (schedule.isRequestable()) requestableDates.add(scheduleDate)
                    // The third argument is true when any seat is booked, e.g. a total of 2 gives
                    // true and 0 gives false; the fourth argument is always false here.
                    val day = CalendarDay(scheduleDate,
                        schedule.isBookable(),
                        schedule.bookedSeats!!.total!! > 0,
                        false,
                        schedule.hasInstantBookings(),
                        schedule.isRequestable(),
                        schedule.isOpen())
                    calendarModel!!.addDay(day)
                }

                // On failure the model is not reinstalled and days stay disabled; only the loader
                // is hidden.
                override fun onError(e: Throwable) {
                    ErrorLogger.log("Error while getting host availability when booking. ", e)
                    showLoader(false)
                }
            })
        // Results are delivered through the main-thread scheduler, so onComplete or onError runs
        // after this line and cannot hide the loader before it is shown.
        showLoader(true)
    }

    private val titleRes: Int
        get() = R.string.booking_date_selection_title

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(titleRes)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Left empty, so onFilterDropdownToggled has no visible effect.
     */
    fun setLoadingState(isLoading: Boolean) {}

    private fun showLoader(show: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Zeroes the time of day in the default time zone. Setting AM together with HOUR 0 yields
     * midnight, e.g. 15:42:10.123 becomes 00:00:00.000 on the same day.
     */
    private fun normalizeToDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.AM_PM, Calendar.AM)
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    companion object {
        /**
         * Builds the launch intent with the same keys onCreate reads. SELECTED_DATE is added only
         * when a filter is given, while EVENT is always added.
         */
        fun createIntent(context: Context, dateFilter: DateFilter?, eventLight: EventLight): Intent {
            val intent = Intent(context, SelectBookingDatesActivity::class.java)
            if (dateFilter != null) {
                intent.putExtra("SELECTED_DATE", dateFilter)
            }
            intent.putExtra("EVENT", eventLight)
            return intent
        }
    }
}
