/*
 * Looks up the views of the booking date screen once: the calendar, a block with a chosen date's
 * own date and price, and the texts shown for dates that can be requested. Nothing is bound from
 * the activity; it is only stored for getActivity.
 */
package com.priritro.android.databinding;

import android.view.View;
import android.widget.TextView;

import com.priritro.android.R;
import com.priritro.android.booking.SelectBookingDatesActivity;
import com.priritro.android.booking.SelectBookingDatesCalendarView;

/**
 * The binding of activity_date_filters_booking (written by hand: the build has no data-binding
 * compiler). Its one variable, the activity, binds nothing in the layout.
 */
public class DatePickerBinding extends StaticBinding {
    /**
     * Typed as the app's calendar view, so the activity can call its own methods without a cast.
     */
    public final SelectBookingDatesCalendarView calendarView;
    public final View layoutOverrides;
    public final TextView textDateOverride;
    public final TextView textPriceOverride;
    public final View textTitleRequestable;
    public final View textBodyRequestable;
    private SelectBookingDatesActivity activity;

    /**
     * An id missing from the root's layout leaves that field null.
     */
    public DatePickerBinding(View root) {
        super(root);
        calendarView = root.findViewById(R.id.calendarView);
        layoutOverrides = root.findViewById(R.id.layoutOverrides);
        textDateOverride = root.findViewById(R.id.textDateOverride);
        textPriceOverride = root.findViewById(R.id.textPriceOverride);
        textTitleRequestable = root.findViewById(R.id.textTitleRequestable);
        textBodyRequestable = root.findViewById(R.id.textBodyRequestable);
    }

    public SelectBookingDatesActivity getActivity() {
        return activity;
    }

    public void setActivity(SelectBookingDatesActivity activity) {
        this.activity = activity;
    }
}
