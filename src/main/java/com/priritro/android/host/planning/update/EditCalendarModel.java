/*
 * Builds the edit calendar's days from a HostDay.Builder; PlanningPresenter makes a new one for
 * every planning it receives.
 */
package com.priritro.android.host.planning.update;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.host.planning.HostDay;

/**
 * The calendar of the edit availabilities screen: many days can be selected at once.
 */
public class EditCalendarModel extends CalendarModel<HostDay> {

	public EditCalendarModel(HostDay.Builder builder) {
		super(builder, true);
	}
}
