package com.priritro.android.calendar;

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
}
