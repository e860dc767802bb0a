/*
 * Holds the CalendarDay list under the field calendars, kept by @Keep.
 */
package com.priritro.android.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AvailabilitiesResults {

    public List<CalendarDay> calendars;

}
