/*
 * Implemented by the screen and called by PlanningPresenter, which reads the shown month and the
 * selected dates, swaps in each new calendar model, toggles the loader and shows each sent
 * update's message.
 */
package com.priritro.android.host.planning

import com.priritro.android.calendar.CalendarModel
import java.util.Calendar
import java.util.Date

/**
 * The edit availabilities screen, as its presenter drives it.
 */
interface PlanningView {
    fun setCalendarModel(value: CalendarModel<*>)
    fun hideWalkthrough()
    fun showWalkthrough()
    fun getCurrentCalendar(): Calendar
    fun getSelectedDays(): List<Date>
    fun showLoader()
    fun hideLoader()
    fun resetCalendar()
    fun refreshCalendar()
    fun showDatesOpenedMessage()
    fun showDatesClosedMessage()
    fun showInstantBookingActivatedMessage()
    fun showInstantBookingDeactivatedMessage()
}
