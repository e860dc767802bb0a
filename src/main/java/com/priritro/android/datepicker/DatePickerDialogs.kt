/*
 * Shows the platform date picker in a DialogFragment. show sets the start date and the listener on
 * a new instance before the fragment manager displays it, and onCreateDialog then reads them.
 */
package com.priritro.android.datepicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date

/**
 * A date picker dialog starting on the given date (today when none); the picked date goes to the
 * listener.
 */
class DatePickerDialogs : DialogFragment() {

    interface DatePickerListener {
        fun onDateSelected(date: Date)
    }

    private var startDate: Date? = null
    private var listener: DatePickerListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        startDate?.let { calendar.time = it }
        // DatePickerDialog counts months from 0 like Calendar does, so the values pass through
        // unchanged.
        return DatePickerDialog(requireContext(), { _, year, month, day ->
            val picked = Calendar.getInstance()
            // clear() zeroes the time fields, so the picked date falls at midnight of that day in
            // the default time zone.
            picked.clear()
            picked.set(year, month, day)
            listener?.onDateSelected(picked.time)
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
    }

    companion object {
        const val TAG = "DatePickerDialogs"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, date: Date?, listener: DatePickerListener) {
            DatePickerDialogs().apply {
                startDate = date
                this.listener = listener
            }.show(fragmentManager, TAG)
        }
    }
}
