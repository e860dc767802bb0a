package com.priritro.android.booking;

import android.content.Context;
import android.util.AttributeSet;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;

public class SelectBookingDatesCalendarView extends CustomCalendarView {

    private com.priritro.android.event.search.filters.CalendarModel model;

    public SelectBookingDatesCalendarView(Context context) {
        super(context);
    }

    public SelectBookingDatesCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The model must be a com.priritro.android.event.search.filters.CalendarModel; any other CalendarModel throws ClassCastException
     * here.
     */
    @Override
    public void setModel(CalendarModel model) {
        this.model = (com.priritro.android.event.search.filters.CalendarModel) model;
    }

    @Override
    public com.priritro.android.event.search.filters.CalendarModel getModel() {
        // Created on first access, so getModel never returns null.
        if (model == null) {
            model = new com.priritro.android.event.search.filters.CalendarModel();
        }
        return model;
    }
}
