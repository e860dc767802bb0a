/*
 * Backs the host's calendar with HostDays made by a HostDay.Builder.
 */
package com.priritro.android.host.planning;

import com.priritro.android.calendar.CalendarModel;

import java.util.Date;

/**
 * The host's month calendar: one day selected at a time, days with bookings or requests marked.
 */
public class HostCalendarModel extends CalendarModel<HostDay> {

	public HostCalendarModel(HostDay.Builder builder) {
		super(builder, false);
	}

	@Override
	public boolean hasEvent(Date date) {
		// A day is marked when any of its events, regardless of the event filter, has a confirmed
		// or pending booking or any request.
		HostDay day = get(date);
		return !day.getEventsWithBookings().isEmpty() || !day.getEventsWithRequests().isEmpty();
	}
}
