/*
 * Adapts one day of an event's schedule to the calendar's DayModel, carrying the flags the date
 * picker reads. The booking-state flags (confirmed, request accepted, pending) are always false
 * here, and only the selection can change after construction.
 */
package com.priritro.android.event.search.filters

import com.priritro.android.calendar.DayModel
import java.util.Date

/**
 * A day of an event's month schedule, as the date pickers show it.
 */
class CalendarDay(
    private val date: Date,
    val bookable: Boolean,
    val hasBookedSeats: Boolean,
    private val locked: Boolean,
    private val instantBooking: Boolean,
    val requestable: Boolean,
    private val open: Boolean
) : DayModel {
    private var selected = false

    override fun getDate() = date
    override fun isLocked() = locked
    /**
     * Compares against today's midnight in the default time zone, so earlier days count as past
     * and today does not.
     */
    override fun isPast() = date.before(java.util.Calendar.getInstance().apply {
        set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0)
        set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
    }.time)
    override fun isInstantBooking() = instantBooking
    override fun isConfirmed() = false
    override fun isRequest() = requestable
    override fun isRequestAccepted() = false
    override fun isPending() = false
    override fun isSelected() = selected
    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }
    override fun isOpened() = open
}
