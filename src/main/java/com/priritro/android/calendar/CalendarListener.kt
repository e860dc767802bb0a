/*
 * Callbacks from a calendar view to its screen: a day's selection change, a month change, the
 * filter list toggling, and a cleared selection.
 */
package com.priritro.android.calendar

import java.util.Date

/**
 * What a CustomCalendarView tells its screen.
 */
interface CalendarListener {
    fun onDateSelected(date: Date, selected: Boolean)

    /** The arrows moved the calendar to the month of this date. */
    fun onMonthChanged(date: Date)

    /** The host's event filter list opened (true) or closed. */
    fun onFilterDropdownToggled(open: Boolean)

    fun onSelectionCleared()
}
