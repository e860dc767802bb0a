/*
 * Renders one calendar day cell. bind takes a DayModel, attaching the EventDay when the model is a
 * HostDay. It writes the day-of-month number and shows or hides five status icons from the model's
 * flags. updateBackground then paints the selected circle or clears the background, and bind adds
 * the opened circle afterwards only for future, unlocked, unselected days. The model is kept after
 * bind, so date and updateBackground need bind to have run first.
 */
package com.priritro.android.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.priritro.android.R
import com.priritro.android.host.planning.EventDay
import com.priritro.android.host.planning.HostDay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val selectedBackground: Drawable?
    private val openedBackground: Drawable?
    private val dayTextView: TextView
    /**
     * Set only in bind; reading date or calling updateBackground before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dayModel: DayModel

    val date: Date
        get() = dayModel.getDate()

    val textAsString: String
        get() = dayTextView.text.toString()

    init {

        // Inflates the cell layout into this view; the findViewById calls below and in bind rely
        // on this having run first.
        View.inflate(context, R.layout.calendar_day_view, this)
        selectedBackground = ContextCompat.getDrawable(context, R.drawable.calendar_selected_day_circle_background)
        openedBackground = ContextCompat.getDrawable(context, R.drawable.calendar_opened_day_circle_background)
        dayTextView = findViewById(R.id.dayTextView)
    }

    fun bind(model: DayModel, day: EventDay?) {
        if (model is HostDay) {
            model.event = day
        }

        this.dayModel = model

        // Formats with pattern "d" and round-trips through Integer, so a date on the 7th shows as
        // "7".
        dayTextView.text = Integer.valueOf(dayFormat.format(model.getDate())).toString()

        // The lock shows only for locked days that are not past; INVISIBLE hides it but keeps its
        // space in the layout.
        if (model.isLocked && !model.isPast) {
            findViewById<View>(R.id.lockImageView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.lockImageView).visibility = View.INVISIBLE
        }

        if (model.isInstantBooking) {
            findViewById<View>(R.id.instantBookingImageView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.instantBookingImageView).visibility = View.INVISIBLE
        }

        if (model.isConfirmed) {
            findViewById<View>(R.id.confirmedImageView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.confirmedImageView).visibility = View.GONE
        }

        // Requests and accepted requests show the icon. Otherwise it is INVISIBLE, unless the day
        // is pending, when GONE also frees its space.
        if (model.isRequest || model.isRequestAccepted) {
            findViewById<View>(R.id.requestImageView).visibility = View.VISIBLE
        } else if (!model.isPending) {
            findViewById<View>(R.id.requestImageView).visibility = View.INVISIBLE
        } else {
            findViewById<View>(R.id.requestImageView).visibility = View.GONE
        }

        if (model.isPending) {
            findViewById<View>(R.id.pendingImageView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.pendingImageView).visibility = View.INVISIBLE
        }

        // This also sets the text colour: white when selected, else gray for past days and dark
        // gray for the others.
        updateBackground()

        // Must run after updateBackground, which clears the background of every unselected day. A
        // later updateBackground call on its own removes this opened circle again.
        if (!model.isLocked && !model.isSelected && !model.isPast) {
            if (model.isOpened) {
                if (isAfterToday(model)) {
                    dayTextView.background = openedBackground
                }
            }
        }
    }

    /**
     * The colour set here lasts only until the next bind or updateBackground, because both always
     * set the text colour.
     */
    fun setTextColor(disabledDayTextColor: Int) {
        dayTextView.setTextColor(disabledDayTextColor)
    }

    fun setTypeface(customTypeface: Typeface?) {
        dayTextView.typeface = customTypeface
    }

    /**
     * Compares the year, month and day-of-month fields of the day with those of the current time
     * and ignores hours, so a date on today gives false.
     */
    private fun isAfterToday(model: DayModel): Boolean {
        val dayCalendar = Calendar.getInstance()
        dayCalendar.time = model.date
        val todayCalendar = Calendar.getInstance()
        return dayCalendar.get(Calendar.YEAR) > todayCalendar.get(Calendar.YEAR) || dayCalendar.get(Calendar.MONTH) > todayCalendar.get(Calendar.MONTH) || dayCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH) && dayCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && dayCalendar.get(Calendar.DAY_OF_MONTH) > todayCalendar.get(Calendar.DAY_OF_MONTH)
    }

    fun updateBackground() {
        if (dayModel.isSelected) {
            dayTextView.background = selectedBackground
            dayTextView.setTextColor(Color.WHITE)
        } else {
            dayTextView.background = null
            dayTextView.setTextColor(if (dayModel.isPast) Color.GRAY else Color.DKGRAY)
        }
    }

    companion object {
        /**
         * Shared by every DayView; pattern "d" gives the day of month without a leading zero.
         */
        private val dayFormat = SimpleDateFormat("d", Locale.US)
    }
}
