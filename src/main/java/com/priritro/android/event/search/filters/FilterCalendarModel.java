/*
 * A calendar month model for the filters' date picker, whose days are replaced by the schedule's
 * real ones through addDay. While loading is true every date is disabled. After that, a date is
 * enabled only if its day is bookable or requestable, and it is marked as having an event when the
 * day is open.
 */
package com.priritro.android.event.search.filters;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.event.search.filters.selection.SingleDateSelection;

import java.util.Date;
import java.util.List;

/**
 * The month of an event in a date picker: one date selectable at a time, among the days the
 * schedule opens or takes requests on; none until the month's schedule has arrived.
 */
public class FilterCalendarModel extends CalendarModel<CalendarDay> {
	private boolean loading = true;

	public FilterCalendarModel() {
		super(date -> new CalendarDay(date, false, false, false, false, false, false), false);
	}

	public FilterCalendarModel(SingleDateSelection selection, List<Date> selectedDates) {
		this();
		// The given dates start out selected.
		getSelectedDates().addAll(selectedDates);
	}

	/** False once the schedule's days have all been added. */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void addDay(CalendarDay day) {
		put(day.getDate(), day);
	}

	@Override
	public boolean isDisabled(Date date) {
		CalendarDay day = get(date);
		// Loading is checked first, so no date can be picked before setLoading(false).
		return loading || !(day.getBookable() || day.getRequestable());
	}

	@Override
	public boolean hasEvent(Date date) {
		return get(date).isOpened();
	}
}
