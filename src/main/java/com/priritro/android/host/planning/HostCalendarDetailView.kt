/*
 * Shows the details of one host calendar day in a scroll view with two pages that take turns being
 * visible. bind fills the first page with a title, cards for events that have bookings or
 * requests, and lists of open, requestable and closed events. Tapping a booked card calls
 * bindSelectedDayDetails, which fills the second page with that event's card and its booking and
 * request rows, then switches pages. User actions go to the Listener that bind stores, and cancel
 * or request actions run a MonthPlanningApi Single whose result also goes to that listener. bind
 * must run before any tap can reach a listener.
 */
package com.priritro.android.host.planning

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView

import com.priritro.android.R
import com.priritro.android.booking.BookingEvent
import com.priritro.android.booking.RequestData
import com.priritro.android.data.ApiUtils
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.helpers.ImageLoader
import com.priritro.android.views.CircularTextView

import io.reactivex.Single
import io.reactivex.SingleObserver

import java.util.Date

/**
 * Views are looked up through findViewCached, so each id must resolve to the same view for the
 * life of the instance.
 */
class HostCalendarDetailView : NestedScrollView {

    /**
     * Created on the first lookup and never cleared, so a view found once is reused on every later
     * bind.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Replaced by bind and set to null by clearListener; every callback uses a safe call, so
     * actions after clearing are dropped.
     */
    private var listener: Listener? = null

    /**
     * Every constructor inflates the same layout; inflateLayout reads only the context, not attrs
     * or the style.
     */
    constructor(context: Context) : super(context) {
        inflateLayout(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(attrs, defStyleAttr)
    }

    private fun inflateLayout(attrs: AttributeSet?, defStyle: Int) {
        // Passing this as the root attaches the layout as the scroll view's single child, so this
        // must run exactly once per instance.
        inflate(context, R.layout.host_calendar_detail_view, this)
    }

    /**
     * Resets to the first page, replaces the listener and rebuilds every list from hostDay, so
     * calling it again for another day leaves no cells from the previous one.
     */
    fun bind(hostDay: HostDay, listener: Listener) {
        this.listener = listener

        showFirstPage(true)

        // From API 18 the date is formatted with weekday, date and year; older devices fall back
        // to the locale's long date format.
        var date = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            android.text.format.DateUtils.formatDateTime(context, hostDay.date.time,
                android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY or
                        android.text.format.DateUtils.FORMAT_SHOW_DATE or
                        android.text.format.DateUtils.FORMAT_SHOW_YEAR)
        } else {
            val dateFormat = android.text.format.DateFormat.getLongDateFormat(context)
            dateFormat.format(hostDay.date)
        }

        // Upper-cases only the first character, so a string starting "lundi" becomes "Lundi" and
        // the rest is left as is.
        date = date.substring(0, 1).toUpperCase() + date.substring(1)

        findViewCached<TextView>(R.id.textDateTitle).text = date

        // Cleared first so that a repeated bind does not append duplicate cards.
        findViewCached<LinearLayout>(R.id.layoutBookedEvents).removeAllViews()

        // Days with bookings come first and days with requests are appended, so the filter below
        // keeps the booking entry when an event appears in both lists.
        val bookedEvents = hostDay.getEventsWithBookings()
        bookedEvents.addAll(hostDay.getEventsWithRequests())

        // HashSet.add returns false for an id already seen, which is what drops the later
        // duplicates.
        val uniqueEvents = HashSet<Long>()

        // keep only the first day found for each event
        val uniqueEventDays = bookedEvents.filter { uniqueEvents.add(it.event.id) }

        for (eventDay in uniqueEventDays) {
            // The parent is passed only for layout params; attachToRoot is false because the cell
            // is added explicitly after binding.
            val cell = LayoutInflater.from(context).inflate(R.layout.view_booked_event, findViewCached(R.id.layoutBookedEvents), false)

            // Overrides may be null, in which case the card hides its edited label and uses the
            // event's own seat count.
            bindEventCard(cell, eventDay, hostDay.getEventOverrides(eventDay.event.id))

            val textTapToEditEvent = cell.findViewById<TextView>(R.id.textTapToEditEvent)

            // INVISIBLE hides the hint but keeps its space, so cards keep the same height.
            textTapToEditEvent.visibility = View.INVISIBLE

            // The tapped event day is captured here, so the second page always shows the day this
            // card was built for.
            cell.setOnClickListener {
                bindSelectedDayDetails(hostDay, eventDay)
            }

            findViewCached<LinearLayout>(R.id.layoutBookedEvents).addView(cell)
        }

        // The open and requestable lists skip events that already have a booked card; the closed
        // list is not filtered.
        showOpenEvents(hostDay)

        showRequestableEvents(hostDay)

        showClosedEvents(hostDay)

        // Scrolls back to the top so a newly bound day does not open at the previous scroll
        // position.
        this.scrollY = 0
    }

    /**
     * Always shows the first page and hides the second, whatever the argument.
     */
    private fun showFirstPage(visible: Boolean) {
        findViewCached<LinearLayout>(R.id.layoutFirstPage).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.layoutSecondPage).visibility = View.GONE
    }

    // Returns true when the second page was showing and has been closed.
    fun hideSecondPage(): Boolean {
        if(findViewCached<LinearLayout>(R.id.layoutSecondPage).visibility == View.VISIBLE) {
            showFirstPage(false)
            return true
        }

        return false
    }

    /**
     * The exact reverse of showFirstPage; only one page is ever visible at a time.
     */
    private fun showSecondPage() {
        findViewCached<LinearLayout>(R.id.layoutFirstPage).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.layoutSecondPage).visibility = View.VISIBLE
    }

    /**
     * Fills the second page for one event day and then shows it. Click listeners are attached
     * again on each call, replacing the old ones, so they always act on the latest hostDay and
     * eventDay.
     */
    private fun bindSelectedDayDetails(hostDay: HostDay, eventDay: EventDay) {

        // Going back only toggles visibility; the first page keeps the views bind built, so
        // nothing is rebuilt.
        findViewCached<ImageView>(R.id.buttonBack).setOnClickListener {
            showFirstPage(false)
        }

        // Same formatting and capitalization as in bind, so both page titles match.
        var date = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            android.text.format.DateUtils.formatDateTime(context, hostDay.date.time,
                android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY or
                        android.text.format.DateUtils.FORMAT_SHOW_DATE or
                        android.text.format.DateUtils.FORMAT_SHOW_YEAR)
        } else {
            val dateFormat = android.text.format.DateFormat.getLongDateFormat(context)
            dateFormat.format(hostDay.date)
        }

        date = date.substring(0, 1).toUpperCase() + date.substring(1)

        findViewCached<TextView>(R.id.textDateTitleSecondPage).text = date

        // Looked up once and shared by the card and its click handler, so both use the overrides
        // present at bind time.
        val overrides = hostDay.getEventOverrides(eventDay.event.id)

        findViewCached<View>(R.id.selectedEvent).setOnClickListener {
            listener?.updateEvent(EventUpdate(hostDay.date, eventDay, "open", overrides))
        }

        findViewCached<ImageView>(R.id.buttonShare).setOnClickListener {
            // ApiUtils.formatDate may return null, in which case an empty string is shared
            // instead.
            var dateString = ApiUtils.formatDate(hostDay.date) ?: ""
            listener?.shareEvent(eventDay.event, dateString)
        }

        // The selected event reuses the list card layout; the separator and chevron that only suit
        // the list are then hidden.
        bindEventCard(findViewCached(R.id.selectedEvent), eventDay, overrides)

        findViewCached<View>(R.id.selectedEvent).findViewById<View>(R.id.separatorEventBooked).visibility = View.GONE
        findViewCached<View>(R.id.selectedEvent).findViewById<ImageView>(R.id.imageChevron).visibility = View.GONE

        // Rows are cleared before adding, so rebinding the page does not stack rows.
        findViewCached<LinearLayout>(R.id.layoutConfirmedRequests).removeAllViews()

        // Confirmed rows pass pending = false, so their seat circle keeps its default color.
        for(booking in eventDay.confirmedBookings) {
            addBookingRow(findViewCached(R.id.layoutConfirmedRequests), booking, false)
        }

        // The header and the message-all button appear only when confirmed bookings exist; with 3
        // bookings the plural resource gets 3 both as quantity and as the number shown.
        if(eventDay.confirmedBookings.isNotEmpty()) {
            findViewCached<TextView>(R.id.textConfirmedRequests).visibility = View.VISIBLE
            findViewCached<TextView>(R.id.textConfirmedRequests).text = resources.getQuantityString(
                R.plurals.host_calendar_detail_section_confirmed_requests,
                eventDay.confirmedBookings.size, eventDay.confirmedBookings.size
            )

            findViewCached<TextView>(R.id.buttonMessagesAllUsers).visibility = View.VISIBLE

        } else {
            findViewCached<TextView>(R.id.textConfirmedRequests).visibility = View.GONE

            findViewCached<TextView>(R.id.buttonMessagesAllUsers).visibility = View.GONE
        }

        // The ids are collected when the button is tapped, from the confirmed bookings of the day
        // bound last.
        findViewCached<TextView>(R.id.buttonMessagesAllUsers).setOnClickListener {
            val conversationIds = eventDay.confirmedBookings.map {
                it.conversationId
            }

            listener?.messageUsers(conversationIds.toLongArray())
        }

        // Pending bookings and requests share one container, with booking rows first and request
        // rows after them.
        findViewCached<LinearLayout>(R.id.layoutPendingRequests).removeAllViews()

        for(booking in eventDay.pendingBookings) {
            addBookingRow(findViewCached(R.id.layoutPendingRequests), booking, true)
        }

        for(request in eventDay.requests) {
            addRequestRow(findViewCached(R.id.layoutPendingRequests), request, true)
        }

        // The header counts both kinds together, e.g. 2 pending bookings and 1 request show the
        // plural for 3.
        if(eventDay.pendingBookings.isEmpty() && eventDay.requests.isEmpty()) {
            findViewCached<TextView>(R.id.textPendingRequests).visibility = View.GONE
        } else {
            findViewCached<TextView>(R.id.textPendingRequests).visibility = View.VISIBLE
            findViewCached<TextView>(R.id.textPendingRequests).text = resources.getQuantityString(
                R.plurals.host_calendar_detail_section_pending_requests,
                eventDay.pendingBookings.size + eventDay.requests.size, eventDay.pendingBookings.size + eventDay.requests.size
            )
        }


        // The page is switched only after every section is filled.
        showSecondPage()
    }

    /**
     * Fills a card and places up to three colored seat badges in order: confirmed, then pending,
     * then requested. Each badge takes the first slot left free by the earlier kinds. Slots two
     * and three are hidden first because the selected-event card is bound again for each event.
     */
    private fun bindEventCard(cell: View, eventDay: EventDay, eventOverrides: EventOverrides?) {

        cell.findViewById<TextView>(R.id.titleEventBooked).text = eventDay.event.title
        ImageLoader.with(context).load(eventDay.event.coverPath).into(cell.findViewById<ImageView>(R.id.imageEventBooked))

        cell.findViewById<TextView>(R.id.seatsSecondItemEventBooked).visibility = View.GONE
        cell.findViewById<TextView>(R.id.seatsThirdItemEventBooked).visibility = View.GONE

        cell.findViewById<TextView>(R.id.dateEventBooked).text = eventDay.event.beginsAt

        cell.findViewById<TextView>(R.id.textEditedEvent).visibility = if (eventOverrides != null) View.VISIBLE else View.GONE

        if (eventDay.hasConfirmedBookings()) {
            // Total confirmed seats, e.g. bookings of 2 and 3 seats show "5".
            val seats = eventDay.confirmedBookings.sumBy { it.seats }

            cell.findViewById<TextView>(R.id.seatsFirstItemEventBooked).also {
                it.text = seats.toString()
                it.background = resources.getDrawable(R.drawable.background_seats_confirmed)
            }
        }

        if (eventDay.hasPendingBookings()) {
            // bookings waiting for information or scheduling are counted as requests below
            val filteredPendingBookings = eventDay.pendingBookings.filter {
                it.status != "request_information" && it.status != "schedule"
            }

            val seats = filteredPendingBookings.sumBy { it.seats }

            // The pending badge takes slot two when a confirmed badge exists, otherwise slot one.
            val pendingSeatsView = if (eventDay.hasConfirmedBookings()) {
                cell.findViewById<TextView>(R.id.seatsSecondItemEventBooked)
            } else {
                cell.findViewById<TextView>(R.id.seatsFirstItemEventBooked)
            }

            // When every pending booking is waiting for information or scheduling, no pending
            // badge is drawn; those seats appear in the requested badge instead.
            if (filteredPendingBookings.isNotEmpty()) {
                pendingSeatsView.also {
                    it.text = seats.toString()
                    it.background = resources.getDrawable(R.drawable.background_seats_pending)
                    it.visibility = View.VISIBLE
                }
            }
        }

        // The slot for the requested badge is chosen from the booking flags: third when both
        // confirmed and pending bookings exist, first when neither does, second otherwise.
        if (eventDay.hasPendingPaymentBookings() || eventDay.requests.isNotEmpty()) {
            val pendingRequests = eventDay.pendingBookings.filter { it.status == "request_information" || it.status == "schedule" }
            val requests = eventDay.requests

            val textView = if (eventDay.hasConfirmedBookings() && eventDay.hasPendingBookings()) {
                cell.findViewById<TextView>(R.id.seatsThirdItemEventBooked)
            } else if (!eventDay.hasPendingBookings() && !eventDay.hasConfirmedBookings()) {
                cell.findViewById<TextView>(R.id.seatsFirstItemEventBooked)
            } else {
                cell.findViewById<TextView>(R.id.seatsSecondItemEventBooked)
            }

            if(pendingRequests.isNotEmpty() || requests.isNotEmpty()) {
                // Requests with no seat count add 0, e.g. one scheduling booking of 2 seats plus
                // requests of 4 and null seats shows "6".
                val seats = pendingRequests.sumBy { it.seats } + requests.sumBy { it.seats ?: 0 }

                textView.also {
                    it.text = seats.toString()
                    it.background = resources.getDrawable(R.drawable.background_seats_requestable)
                    it.visibility = View.VISIBLE
                }
            }
        }

        // The private label depends only on the overrides, so an event without overrides never
        // shows it.
        cell.findViewById<TextView>(R.id.privateEventBooked).visibility = if (eventOverrides?.privatizedBy != null) View.VISIBLE else View.GONE

        // An override's maxSeats wins over the event's own value; the result picks the plural form
        // and is also the number shown.
        val seats = eventOverrides?.maxSeats ?: eventDay.event.maxSeats

        cell.findViewById<TextView>(R.id.numberSeatsEventBooked).text = resources.getQuantityString(R.plurals.host_calendar_detail_number_seats,
                seats, seats)
    }

    /**
     * Builds one row for a booking and adds it to parentView. eventData.user must be non-null:
     * each !! on it throws otherwise.
     */
    private fun addBookingRow(parentView: ViewGroup, eventData: BookingEvent, pending: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar_detail_view_request, parentView, false)

        view.findViewById<TextView>(R.id.textNameRequest).text = eventData.user!!.fullName
        view.findViewById<CircularTextView>(R.id.textNumberSeats).text = eventData.seats.toString()

        ImageLoader.with(context).load(eventData.user!!.getAvatar()).placeholder(R.drawable.avatar_default).centerCrop().into(view.findViewById<ImageView>(R.id.imageUser))

        if(pending) {
            // Pending rows are colored by payment state: a fixed color for bookings pending
            // payment, light_gold for the rest.
            view.findViewById<CircularTextView>(R.id.textNumberSeats).circleColor = if(eventData.isPendingPayment()) Color.parseColor("#65b3f0") else resources.getColor(R.color.light_gold)
        }

        view.findViewById<TextView>(R.id.textDietaryRestrictions).text = eventData.additionalInfo

        // With extra info present, the text starts collapsed while its group label and expand
        // arrow are shown, and tapping either one toggles it; without it, the layout's default
        // visibility is kept.
        if(!eventData.additionalInfo.isNullOrEmpty()) {
            view.findViewById<AppCompatImageView>(R.id.imageExpandDietaryRestrictions).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textDietGroup).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textDietaryRestrictions).visibility = View.GONE
            view.findViewById<TextView>(R.id.textDietaryRestrictions).text = eventData.additionalInfo
            view.findViewById<TextView>(R.id.textDietaryRestrictions).invalidate()

            view.findViewById<TextView>(R.id.textDietGroup).setOnClickListener {
                toggleDietaryRestrictions(view)
            }

            view.findViewById<AppCompatImageView>(R.id.imageExpandDietaryRestrictions).setOnClickListener {
                toggleDietaryRestrictions(view)
            }
        }

        // Tapping anywhere else on the row opens the booking's conversation.
        view.setOnClickListener {
            listener?.openConversation(eventData.conversationId)
        }

        // This code only ever makes the phone button visible; it never hides it.
        if(eventData.user!!.phone != null) {
            view.findViewById<ImageView>(R.id.buttonPhoneRequester).visibility = View.VISIBLE
        }

        // The phone number is read when the button is tapped, not when the row is built.
        view.findViewById<ImageView>(R.id.buttonPhoneRequester).setOnClickListener {
            listener?.callPhone(eventData.user!!.phone)
        }

        parentView.addView(view)
    }

    /**
     * Same row layout as addBookingRow, but the user and seat count may be null and a private
     * marker shows when privatizedAt is set.
     */
    private fun addRequestRow(parentView: ViewGroup, requestData: RequestData, pending: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar_detail_view_request, parentView, false)

        view.findViewById<View>(R.id.privateEvent).visibility = if (requestData.privatizedAt != null) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.textNameRequest).text = requestData.user?.fullName
        view.findViewById<CircularTextView>(R.id.textNumberSeats).text = requestData.seats?.toString()

        ImageLoader.with(context).load(requestData.user?.avatar).placeholder(R.drawable.avatar_default).centerCrop().into(view.findViewById<ImageView>(R.id.imageUser))

        if(pending) {
            // Pending request rows use the same fixed color as bookings pending payment.
            view.findViewById<CircularTextView>(R.id.textNumberSeats).circleColor = Color.parseColor("#65b3f0")
        }

        view.findViewById<TextView>(R.id.textDietaryRestrictions).text = requestData.additionalInfo

        if(!requestData.additionalInfo.isNullOrEmpty()) {
            view.findViewById<AppCompatImageView>(R.id.imageExpandDietaryRestrictions).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textDietGroup).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textDietaryRestrictions).visibility = View.GONE
            view.findViewById<TextView>(R.id.textDietaryRestrictions).text = requestData.additionalInfo
            view.findViewById<TextView>(R.id.textDietaryRestrictions).invalidate()

            view.findViewById<TextView>(R.id.textDietGroup).setOnClickListener {
                toggleDietaryRestrictions(view)
            }

            view.findViewById<AppCompatImageView>(R.id.imageExpandDietaryRestrictions).setOnClickListener {
                toggleDietaryRestrictions(view)
            }
        }

        view.setOnClickListener {
            listener?.openConversation(requestData.conversationId)
        }

        if(requestData.user?.phone != null) {
            view.findViewById<ImageView>(R.id.buttonPhoneRequester).visibility = View.VISIBLE
        }

        view.findViewById<ImageView>(R.id.buttonPhoneRequester).setOnClickListener {
            // A missing phone number is passed on as an empty string.
            listener?.callPhone(requestData.user?.phone ?: "")
        }

        parentView.addView(view)
    }

    /**
     * Expands or collapses a row's extra info, chosen by whether the text is currently GONE. Both
     * directions run 150 ms animations that rotate the arrow between 90 and -90 degrees and fade
     * the text.
     */
    private fun toggleDietaryRestrictions(cell: View) {
        if(cell.findViewById<TextView>(R.id.textDietaryRestrictions).visibility == View.GONE) {
            cell.findViewById<TextView>(R.id.textDietaryRestrictions).visibility = View.VISIBLE
            // Alpha is set to 0 in the same step as VISIBLE so the text starts transparent and
            // then fades in.
            cell.findViewById<TextView>(R.id.textDietaryRestrictions).alpha = 0f

            ObjectAnimator.ofFloat(cell.findViewById<AppCompatImageView>(R.id.imageExpandDietaryRestrictions), View.ROTATION, 90f, -90f).apply {
                duration = 150
                start()
            }

            ObjectAnimator.ofFloat(cell.findViewById<TextView>(R.id.textDietaryRestrictions), View.ALPHA, 0f, 1f).apply {
                duration = 150
                start()
            }

        } else {
            ObjectAnimator.ofFloat(cell.findViewById<AppCompatImageView>(R.id.imageExpandDietaryRestrictions), View.ROTATION, -90f, 90f).apply {
                duration = 150
                start()
            }

            ObjectAnimator.ofFloat(cell.findViewById<TextView>(R.id.textDietaryRestrictions), View.ALPHA, 1f, 0f).apply {
                duration = 150
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // GONE is set only once the fade ends, so the text stays on screen while
                        // it fades out.
                        cell.findViewById<TextView>(R.id.textDietaryRestrictions).visibility = View.GONE
                    }
                })
                start()
            }
        }
    }

    /**
     * Lists the open event days, skipping events that have bookings; events that appear only
     * through requests are not skipped.
     */
    private fun showOpenEvents(hostDay: HostDay) {
        findViewCached<LinearLayout>(R.id.layoutOpenEvents).removeAllViews()

        val eventDays = hostDay.getOpenedEventDays()
        val bookedEventIds = hostDay.getEventsWithBookings().map { it.event.id }
        val filteredEventDays = eventDays.filterNot { bookedEventIds.contains(it.event.id) }

        for(eventDay in filteredEventDays) {
            val cell = LayoutInflater.from(context).inflate(R.layout.item_event_small_open, findViewCached(R.id.layoutOpenEvents), false)

            val overrides = hostDay.getEventOverrides(eventDay.event.id)
            // A copy carrying the overrides, so hasOverrides reflects this day's edits without
            // changing the shared event.
            val event: EventLight = eventDay.event.copy(overrides = overrides)

            cell.findViewById<TextView>(R.id.titleEventOpen).text = event.title
            ImageLoader.with(context).load(event.coverPath).into(cell.findViewById<ImageView>(R.id.imageEventOpen))

            cell.findViewById<TextView>(R.id.textEdited).visibility = if(event.hasOverrides()) View.VISIBLE else View.GONE

            // Selects this event day on hostDay, then sends a cancellation for a one-element list
            // holding this day.
            cell.findViewById<TextView>(R.id.textAction1).setOnClickListener {
                hostDay.selectDay(eventDay)
                subscribeMonthPlanning(MonthPlanningApi.requestHostEventCancellationOnDays(listOf(hostDay)), hostDay)
            }

            // Tapping the cell itself edits the event with the overrides found while building it.
            cell.setOnClickListener {
                listener?.updateEvent(EventUpdate(hostDay.date, eventDay, "open", overrides))
            }

            findViewCached<LinearLayout>(R.id.layoutOpenEvents).addView(cell)
        }

        // The section header is shown only when at least one cell was added.
        if(filteredEventDays.isEmpty()) {
            findViewCached<TextView>(R.id.textOpenEvents).visibility = View.GONE
        } else {
            findViewCached<TextView>(R.id.textOpenEvents).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the requestable list in the same way as the open list, with buttons to edit or
     * request each event.
     */
    private fun showRequestableEvents(hostDay: HostDay) {
        findViewCached<LinearLayout>(R.id.layoutRequestableEvents).removeAllViews()

        val eventDays = hostDay.getRequestableEventDays()
        val bookedEventIds = hostDay.getEventsWithBookings().map { it.event.id }
        val filteredEventDays = eventDays.filterNot { bookedEventIds.contains(it.event.id) }

        for(eventDay in filteredEventDays) {
            val cell = LayoutInflater.from(context).inflate(R.layout.item_event_small_requestable, findViewCached(R.id.layoutRequestableEvents), false)

            cell.findViewById<TextView>(R.id.titleEvent).text = eventDay.event.title

            ImageLoader.with(context).load(eventDay.event.coverPath).into(cell.findViewById<ImageView>(R.id.imageEvent))

            cell.findViewById<ImageButton>(R.id.buttonAction1).setOnClickListener {
                hostDay.selectDay(eventDay)

                val overrides = hostDay.getEventOverrides(eventDay.event.id)

                // Built without the third argument, so EventUpdate uses its default for it.
                listener?.updateEvent(EventUpdate(hostDay.date, eventDay, overrides = overrides))
            }

            cell.findViewById<ImageButton>(R.id.buttonAction2).setOnClickListener {
                hostDay.selectDay(eventDay)

                // Requests the event for this single day after selecting it; the result comes back
                // through subscribeMonthPlanning.
                subscribeMonthPlanning(MonthPlanningApi.requestEventOnDays(listOf(hostDay)), hostDay)
            }

            // Runs while each cell is built, not on a tap, so hostDay is marked as soon as one
            // requestable cell is shown and canRequest allows it.
            if(hostDay.canRequest()) {
                hostDay.markRequested()
            }

            findViewCached<LinearLayout>(R.id.layoutRequestableEvents).addView(cell)
        }

        if(filteredEventDays.isEmpty()) {
            findViewCached<TextView>(R.id.textRequestedEvents).visibility = View.GONE
        } else {
            findViewCached<TextView>(R.id.textRequestedEvents).visibility = View.VISIBLE
        }
    }

    /**
     * Closed days are listed without any filtering and offer only an edit action.
     */
    private fun showClosedEvents(hostDay: HostDay) {
        findViewCached<LinearLayout>(R.id.layoutClosedEvents).removeAllViews()

        val closedEvents = hostDay.getClosedEventDays()

        for(eventDay in closedEvents) {
            val cell = LayoutInflater.from(context).inflate(R.layout.item_event_small_closed, findViewCached(R.id.layoutClosedEvents), false)

            cell.findViewById<TextView>(R.id.titleEvent).text = eventDay.event.title

            ImageLoader.with(context).load(eventDay.event.coverPath).into(cell.findViewById<ImageView>(R.id.imageEvent))

            cell.findViewById<ImageButton>(R.id.buttonAction1).setOnClickListener {
                hostDay.selectDay(eventDay)

                val overrides = hostDay.getEventOverrides(eventDay.event.id)

                listener?.updateEvent(EventUpdate(hostDay.date, eventDay, overrides = overrides))
            }

            findViewCached<LinearLayout>(R.id.layoutClosedEvents).addView(cell)
        }

        if(closedEvents.isEmpty()) {
            findViewCached<TextView>(R.id.textClosedEvents).visibility = View.GONE
        } else {
            findViewCached<TextView>(R.id.textClosedEvents).visibility = View.VISIBLE
        }
    }

    /**
     * Runs the Single on the IO scheduler and delivers its result on the main thread. The listener
     * is read only when the result arrives, so a result after clearListener is dropped.
     */
    @SuppressLint("UseSparseArrays")
    private fun subscribeMonthPlanning(observable: Single<MonthPlanning>, hostDay: HostDay) {
        listener?.showLoading()

        observable
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<MonthPlanning> {
                override fun onSuccess(monthPlanning: MonthPlanning) {
                    // The day's date is passed along with the new planning.
                    listener?.showMonthPlanning(monthPlanning, hostDay.date)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                }

                override fun onError(e: Throwable) {
                    // Errors go to ErrorHandler with this view's context, not to the listener.
                    ErrorHandler.handle(context, e)
                }
            })
    }

    // Looks views up once by id and keeps them for later calls.
    private fun <T: View> findViewCached(resId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![resId]

        if (view == null) {
            view = findViewById<T>(resId)
            viewCache!![resId] = view
        }

        // The cast is unchecked, so the caller's type argument must match the real view class or
        // the failure shows only where the view is used.
        return view as T
    }

    /**
     * After this call, taps and results still in flight reach no listener.
     */
    fun clearListener() {
        listener = null
    }

    /**
     * Callbacks to the host screen. All are called on the main thread, from click handlers or
     * after observeOn(mainThread).
     */
    interface Listener {
        fun showLoading()
        fun showMonthPlanning(monthPlanning: MonthPlanning, date: Date)
        fun updateEvent(eventUpdate: EventUpdate)
        fun shareEvent(event: EventLight, date: String?)
        fun messageUsers(conversationIds: LongArray)
        fun callPhone(phone: String)
        fun openConversation(conversationId: Long)
    }
}
