/*
 * Calendar view for editing a host's schedule, holding an EditCalendarModel that it creates lazily
 * with a HostDay.Builder and labelling its event filter with the calendar_filter_editing string.
 */
package com.priritro.android.host.planning.update;

import android.content.Context;
import android.util.AttributeSet;

import com.priritro.android.R;
import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.host.planning.HostDay;

public class EditHostCalendarView extends CustomCalendarView {

    private EditCalendarModel calendarModel;

    public EditHostCalendarView(Context context) {
        super(context);
    }

    public EditHostCalendarView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected String getEventFilterBaseText() {
        return getResources().getString(R.string.calendar_filter_editing);
    }

    @Override
    public void setModel(CalendarModel model) {
        // The cast throws ClassCastException for any model that is not an EditCalendarModel.
        calendarModel = (EditCalendarModel) model;
    }

    @Override
    public EditCalendarModel getModel() {
        // Lazy default, so getModel never returns null; setModel called afterwards replaces it.
        if (calendarModel == null) {
            calendarModel = new EditCalendarModel(new HostDay.Builder());
        }

        return calendarModel;
    }
}
