/*
 * Calendar view that holds its own model, creating a FilterCalendarModel lazily on the first
 * getModel call when none has been set.
 */
package com.priritro.android.event.search.filters.date;

import android.content.Context;
import android.util.AttributeSet;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.event.search.filters.FilterCalendarModel;

public class SelectFilterDatesCalendarView extends CustomCalendarView
{
	private CalendarModel model;

	public SelectFilterDatesCalendarView(Context context)
	{
		super(context);
	}

	public SelectFilterDatesCalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public CalendarModel getModel()
	{
		if (model == null)
		{
			model = new FilterCalendarModel();
		}
		return model;
	}

	@Override
	public void setModel(CalendarModel model)
	{
		// Setting null makes the next getModel call build a fresh FilterCalendarModel.
		this.model = model;
	}
}
