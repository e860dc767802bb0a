package com.priritro.android.booking;

import android.content.Context;
import android.util.AttributeSet;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.event.search.filters.FiltersCalendarModel;

public class SelectBookingDatesCalendarView extends CustomCalendarView {

    private FiltersCalendarModel model;

    public SelectBookingDatesCalendarView(Context context) {
        super(context);
    }

    public SelectBookingDatesCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The model must be a FiltersCalendarModel; any other CalendarModel throws ClassCastException
     * here.
     */
    @Override
    public void setModel(CalendarModel model) {
        this.model = (FiltersCalendarModel) model;
    }

    @Override
    public FiltersCalendarModel getModel() {
        // Created on first access, so getModel never returns null.
        if (model == null) {
            model = new FiltersCalendarModel();
        }
        return model;
    }
}
