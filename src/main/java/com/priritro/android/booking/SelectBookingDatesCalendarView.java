/*
 * Specializes the custom calendar view so its model is held as a FilterCalendarModel: setModel
 * narrows the given model by a cast, and getModel returns that narrower type.
 */
package com.priritro.android.booking;

import android.content.Context;
import android.util.AttributeSet;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.event.search.filters.FilterCalendarModel;

public class SelectBookingDatesCalendarView extends CustomCalendarView {

    private FilterCalendarModel model;

    public SelectBookingDatesCalendarView(Context context) {
        super(context);
    }

    public SelectBookingDatesCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The model must be a FilterCalendarModel; any other CalendarModel throws ClassCastException
     * here.
     */
    @Override
    public void setModel(CalendarModel model) {
        this.model = (FilterCalendarModel) model;
    }

    @Override
    public FilterCalendarModel getModel() {
        // Lazily creates an empty FilterCalendarModel on first access, so getModel never returns
        // null, even before setModel or after setModel(null).
        if (model == null) {
            model = new FilterCalendarModel();
        }
        return model;
    }
}
