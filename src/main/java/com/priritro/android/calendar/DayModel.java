/*
 * Holds the states a calendar day shows, plus the Builder a CalendarModel uses to make a day the
 * first time it is asked for. CalendarConfig builds a CalendarDay for the date with every boolean
 * argument false.
 */
package com.priritro.android.calendar;

import com.priritro.android.event.search.filters.CalendarDay;

import java.util.Date;

/**
 * One day of a CustomCalendarView: its date and the states DayView shows.
 */
public interface DayModel {

	Date getDate();

	boolean isLocked();

	boolean isPast();

	boolean isInstantBooking();

	boolean isConfirmed();

	boolean isRequest();

	boolean isRequestAccepted();

	boolean isPending();

	boolean isSelected();

	void setSelected(boolean selected);

	boolean isOpened();

	/** Makes the day model of a date for a CalendarModel. */
	interface Builder<T extends DayModel> {
		T build(Date date);
	}

	/** Plain days, with no event state: any day can be picked. */
	class CalendarConfig implements Builder<DayModel> {
		@Override
		public DayModel build(Date date) {
			return new CalendarDay(date, false, false, false, false, false, false);
		}
	}
}
