/*
 * Asks for a number of guests from 1 to 20, starting at the "number" argument or 2 when that is
 * absent. Save reports the value only if the hosting activity implements GuestNumberListener;
 * otherwise the choice is dropped. requireArguments throws if the dialog was shown without
 * arguments.
 */
package com.priritro.android.event.search.filters

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priritro.android.R

/**
 * Picks the number of guests (from the "number" argument); the screen that shows it is told the
 * choice.
 */
class GuestNumberDialog : DialogFragment() {

    interface GuestNumberListener {
        fun onGuestsSelected(numberGuests: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = NumberPicker(requireContext())
        picker.minValue = 1
        picker.maxValue = 20
        picker.value = requireArguments().getInt("number", 2)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.search_guest_number_title)
                .setView(picker)
                .setPositiveButton(R.string.save) { _, _ -> (activity as? GuestNumberListener)?.onGuestsSelected(picker.value) }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }
}
