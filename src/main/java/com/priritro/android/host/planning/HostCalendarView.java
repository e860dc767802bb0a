/*
 * Calendar view for the host planning screen that holds a HostCalendarModel, creating one with a
 * HostDay.Builder the first time it is asked for and none was set.
 */
package com.priritro.android.host.planning;

import android.content.Context;
import android.util.AttributeSet;

import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;

public class HostCalendarView extends CustomCalendarView {

    private HostCalendarModel calendarModel;

    public HostCalendarView(Context context) {
        super(context);
    }

    public HostCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HostCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setModel(CalendarModel model) {
        // The cast throws ClassCastException if this is given any CalendarModel that is not a
        // HostCalendarModel.
        calendarModel = (HostCalendarModel) model;
    }

    @Override
    protected String getEventFilterBaseText() {
        // No filter base text here, unlike the editing view, which returns a string resource.
        return null;
    }

    @Override
    public HostCalendarModel getModel() {
        // Lazy creation means getModel never returns null; a later setModel replaces this default.
        if(calendarModel == null) {
            calendarModel = new HostCalendarModel(new HostDay.Builder());
        }

        return calendarModel;
    }
}
