/*
 * Lets a host edit availability on a month calendar. The activity configures an
 * EditHostCalendarView from intent extras, and each tap on a day recomputes which action buttons
 * to show from the state of the selected HostDay objects. Button clicks go through thin forwarding
 * methods to a PlanningPresenter, which is created in onCreate after the calendar is set up and is
 * asked to updatePlanning on every onResume. The PlanningView overrides let callers read the
 * selection and current month, swap the calendar model, toggle the loader and walkthrough overlay,
 * and show snackbar results. Views are looked up by id on every use rather than cached, so each
 * method assumes setContentView has already run.
 */
package com.priritro.android.host.planning.update

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.Snackbar
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.activities.BaseActivity
import com.priritro.android.calendar.CalendarListener
import com.priritro.android.calendar.CalendarModel
import com.priritro.android.calendar.CustomCalendarView
import com.priritro.android.helpers.ListUtils
import com.priritro.android.host.planning.EventDay
import com.priritro.android.host.planning.HostDay
import com.priritro.android.host.planning.PlanningView

import androidx.appcompat.content.res.AppCompatResources

import java.util.Calendar
import java.util.Date

class PlanningActivity : BaseActivity(), PlanningView
{
    // Assigned in onCreate; any forwarding method below that runs before then throws
    // UninitializedPropertyAccessException.
    private lateinit var presenter: PlanningPresenter

    // Each of these four forwards a button click to the presenter with no arguments, so the
    // presenter must get the selection and month on its own, which it can do through
    // getSelectedDays and getCurrentCalendar.
    fun openDates()
    {
        presenter.openDates()
    }

    fun closeDates()
    {
        presenter.closeDates()
    }

    fun activateInstantBooking()
    {
        presenter.activateInstantBooking()
    }

    fun deactivateInstantBooking()
    {
        presenter.deactivateInstantBooking()
    }

    // Bound to the clear button: drops the selection through refreshCalendar, then redraws the
    // visible month so the deselected days are repainted.
    fun clearDates()
    {
        refreshCalendar()
        findViewById<EditHostCalendarView>(R.id.calendarView).redrawCurrentMonth()
    }

    // A click on the walkthrough overlay itself hides it, with the same effect as hideWalkthrough.
    fun onWalkthroughDismissed()
    {
        findViewById<View>(R.id.walkthrough).visibility = View.GONE
    }

    // Target of the secondary button, which onDateSelected shows only when closed dates are
    // selected, or opened dates with no booked seats.
    fun onSecondaryButtonClick()
    {
        this.presenter.onWarningDatesButtonClicked()
    }

    // The value must really be an EditCalendarModel or the cast throws ClassCastException; the
    // selection is cleared after the swap so days chosen under the previous model are not carried
    // over.
    override fun setCalendarModel(value: CalendarModel<*>)
    {
        findViewById<CustomCalendarView>(R.id.calendarView).model = (value as EditCalendarModel)
        findViewById<EditHostCalendarView>(R.id.calendarView).clearSelectedDays()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_planning)

        // The !! calls throw if the theme provides no action bar.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setTitle(R.string.update_your_availabilities)

        // setupCalendar attaches its listener only after moveToMonth, and presenter is assigned
        // after it returns, so any presenter call must come from later clicks, month changes or
        // onResume.
        this.setupCalendar()

        presenter = PlanningPresenter(this, this)

        this.findViewById<View>(R.id.walkthrough).setOnClickListener {
            onWalkthroughDismissed()
        }

        this.findViewById<AppCompatButton>(R.id.clearButton).setOnClickListener {
            clearDates()
        }
    }

    override fun onResume()
    {
        super.onResume()

        // Reloads planning each time the screen returns to the foreground, including right after
        // onCreate.
        this.presenter.updatePlanning()
    }

    override fun hideWalkthrough()
    {
        findViewById<View>(R.id.walkthrough).visibility = View.GONE
    }

    override fun showWalkthrough()
    {
        findViewById<View>(R.id.walkthrough).visibility = View.VISIBLE
    }

    override fun getCurrentCalendar(): Calendar
    {
        // Throws NullPointerException if the calendar view has no current calendar.
        return findViewById<CustomCalendarView>(R.id.calendarView).getCurrentCalendar()!!
    }

    override fun getSelectedDays(): List<Date>
    {
        return findViewById<EditHostCalendarView>(R.id.calendarView).selectedDays
    }

    override fun showLoader()
    {
        findViewById<View>(R.id.loader).visibility = View.VISIBLE
    }

    override fun hideLoader()
    {
        findViewById<View>(R.id.loader).visibility = View.GONE
    }

    override fun resetCalendar()
    {
        // Redraws without the clearSelectedDays call that refreshCalendar makes.
        this.findViewById<EditHostCalendarView>(R.id.calendarView).redrawCurrentMonth()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // The help item exists only when the walkthrough is enabled, so action_help can only
        // arrive in that case.
        if (PriritroApplication.instance.isWalkThroughEnabled())
        {
            menuInflater.inflate(R.menu.planning, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // Help shows the overlay; the up arrow, while the overlay is shown, hides it instead of
        // leaving the screen. isShown is false when the view or any ancestor is not visible.
        if (item.itemId == R.id.action_help)
        {
            this.showWalkthrough()
            return true
        }
        else if (item.itemId == android.R.id.home && this.findViewById<View>(R.id.walkthrough).isShown)
        {
            this.hideWalkthrough()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed()
    {
        // Back behaves like up here: it dismisses a visible walkthrough first and leaves the
        // activity only otherwise.
        if (this.findViewById<View>(R.id.walkthrough).isShown)
        {
            hideWalkthrough()
        }
        else
        {
            super.onBackPressed()
        }
    }

    // onCreate helpers
    private fun setupCalendar()
    {
        // Simple selection is off, weeks start on Monday, overflow dates are not shown and past
        // days are disabled.
        findViewById<EditHostCalendarView>(R.id.calendarView).setSimpleSelectionMode(false)
        findViewById<EditHostCalendarView>(R.id.calendarView).firstDayOfWeek = Calendar.MONDAY
        findViewById<EditHostCalendarView>(R.id.calendarView).setShowOverflowDate(false)
        // The optional EventDay under the filter extra is assigned to the event of each HostDay
        // examined in onDateSelected before that day's state is queried.
        findViewById<EditHostCalendarView>(R.id.calendarView).selectedEvent = this.intent.extras?.getParcelable<EventDay>("filter")
        findViewById<EditHostCalendarView>(R.id.calendarView).setDisablePastDays(true)
        // A missing extras bundle and a missing month key both give 0.
        val month = this.intent.extras?.getInt("month") ?: 0
        findViewById<EditHostCalendarView>(R.id.calendarView).moveToMonth(month)

        findViewById<EditHostCalendarView>(R.id.calendarView).setCalendarListener(object : CalendarListener
        {
            override fun onDateSelected(date: Date, isLongClick: Boolean)
            {
                // Runs on every tap: derives seven flags from the selected HostDay objects, picks
                // one of four button layouts from them, then sets up the secondary button.
                val calendarModel = findViewById<EditHostCalendarView>(R.id.calendarView).model
                val dates = calendarModel.getSelectedDates()

                // An empty selection hides every action button, including clear.
                if (ListUtils.isNotEmpty(dates))
                {
                    findViewById<Button>(R.id.clearButton).visibility = View.VISIBLE

                    var forceOpenDateButtonDisplay = false
                    var forceCloseDateButtonDisplay = false
                    var activateInstantBookingButtonDisplay = false
                    var deactivateInstantBookingButtonDisplay = false
                    var closedDatesExists = false
                    var openedDatesExists = false
                    var bookedSeatsExists = false

                    // One selected day falls into exactly one state: closed, not opened, opened
                    // with instant booking possible, or opened without it. Example: a day neither
                    // closed nor opened sets forceOpen, activate and forceClose, which later
                    // selects the open plus close pair with no secondary button.
                    if (dates.size == 1)
                    {
                        val calendarDay = findViewById<EditHostCalendarView>(R.id.calendarView).model.getSelectedCalendarDay() as HostDay

                        calendarDay.event = findViewById<EditHostCalendarView>(R.id.calendarView).selectedEvent

                        bookedSeatsExists = calendarDay.isBookedWithParty() || calendarDay.isBookedWithSingleSeats()

                        if (calendarDay.isClosed())
                        {
                            closedDatesExists = true
                            forceCloseDateButtonDisplay = true
                        }
                        else if (!calendarDay.isOpened())
                        {
                            forceOpenDateButtonDisplay = true
                            activateInstantBookingButtonDisplay = true
                            forceCloseDateButtonDisplay = true
                        }
                        else if (calendarDay.canActivateInstantBooking())
                        {
                            // Example: an opened day with instant booking off leaves forceClose
                            // false, so the third layout puts close on the left and activate on
                            // the right; with instant booking on, forceClose and deactivate are
                            // set and the right side offers deactivate instead.
                            openedDatesExists = true
                            activateInstantBookingButtonDisplay = true
                            if (calendarDay.isInstantBookingOn())
                            {
                                deactivateInstantBookingButtonDisplay = true
                                forceCloseDateButtonDisplay = true
                            }
                        }
                        else
                        {
                            openedDatesExists = true
                            forceCloseDateButtonDisplay = true
                        }
                    }
                    else
                    {
                        // For several days both flags start true and each day can only veto: a
                        // closed day or an opened day that cannot activate removes activation, and
                        // an opened day with instant booking off clears forceClose. The other
                        // flags are only ever switched on, so one matching day is enough to set
                        // them.
                        forceCloseDateButtonDisplay = true
                        activateInstantBookingButtonDisplay = true

                        // The cast to List is unchecked, so an element that is not a HostDay
                        // throws ClassCastException only when the loop reaches it.
                        val datesToTest = findViewById<EditHostCalendarView>(R.id.calendarView).model.getSelectedCalendarDays() as List<HostDay>

                        for (calendarDay: HostDay in datesToTest)
                        {
                            calendarDay.event = findViewById<EditHostCalendarView>(R.id.calendarView).selectedEvent

                            if (calendarDay.isClosed())
                            {
                                closedDatesExists = true
                                activateInstantBookingButtonDisplay = false
                            }
                            else if (calendarDay.isOpened())
                            {
                                if (!calendarDay.canActivateInstantBooking())
                                {
                                    activateInstantBookingButtonDisplay = false
                                }
                                openedDatesExists = true
                                if (calendarDay.isInstantBookingOn())
                                {
                                    deactivateInstantBookingButtonDisplay = true
                                }
                                else
                                {
                                    forceCloseDateButtonDisplay = false
                                }
                            }
                            else
                            {
                                forceOpenDateButtonDisplay = true
                            }

                            if (calendarDay.isBookedWithParty() || calendarDay.isBookedWithSingleSeats())
                            {
                                bookedSeatsExists = true
                            }
                        }
                    }

                    // Both rows start invisible and the else-if chain below overwrites them, so
                    // the first matching branch decides the layout.
                    findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.primaryButton).visibility = View.INVISIBLE

                    // Booked seats on any selected day hide both rows, whatever the other flags
                    // say.
                    if (bookedSeatsExists)
                    {
                        findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.primaryButton).visibility = View.GONE
                    }
                    else if (openedDatesExists && (closedDatesExists || forceOpenDateButtonDisplay))
                    {
                        // Opened days mixed with closed or unopened ones get open on the left and
                        // close on the right. Example: one closed and one opened day with instant
                        // booking off set closed and opened both true, so this branch wins.
                        findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.primaryButton).visibility = View.INVISIBLE

                        val leftButton = findViewById<AppCompatTextView>(R.id.buttonComposedLeftText)
                        styleOpenDatesButton(leftButton)

                        val rightButton = findViewById<AppCompatTextView>(R.id.buttonComposedRightText)
                        styleCloseDatesButton(rightButton)

                    }
                    else if (openedDatesExists && (activateInstantBookingButtonDisplay || deactivateInstantBookingButtonDisplay))
                    {
                        // Selections with opened dates where instant booking can change get close
                        // on the left and an instant booking action on the right, with deactivate
                        // taking priority over activate.
                        findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.primaryButton).visibility = View.INVISIBLE

                        val leftButton = findViewById<AppCompatTextView>(R.id.buttonComposedLeftText)
                        styleCloseDatesButton(leftButton)

                        if(deactivateInstantBookingButtonDisplay)
                        {
                            val rightButton = findViewById<AppCompatTextView>(R.id.buttonComposedRightText)
                            showDeactivateInstantBookingButton(this@PlanningActivity, rightButton)
                        }
                        else if (activateInstantBookingButtonDisplay && !forceCloseDateButtonDisplay) // All dates are opened and instant booking can be activated
                        {
                            val rightButton = findViewById<AppCompatTextView>(R.id.buttonComposedRightText)
                            showActivateInstantBookingButton(this@PlanningActivity, rightButton)
                        }
                    }
                    else if (forceOpenDateButtonDisplay && !closedDatesExists && !openedDatesExists)
                    {
                        // Only unopened days are selected, with nothing opened or closed, so both
                        // open and close are offered.
                        findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.primaryButton).visibility = View.INVISIBLE

                        val leftButton = findViewById<AppCompatTextView>(R.id.buttonComposedLeftText)
                        styleOpenDatesButton(leftButton)

                        val rightButton = findViewById<AppCompatTextView>(R.id.buttonComposedRightText)
                        styleCloseDatesButton(rightButton)
                    }
                    else // Only one button should be displayed
                    {
                        // Reached for opened dates with no instant booking change, or for closed
                        // dates alone or mixed with unopened ones. Without opened dates the single
                        // button opens, otherwise it closes; the whole LinearLayout row receives
                        // the click listener.
                        findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.primaryButton).visibility = View.VISIBLE

                        if (!openedDatesExists)
                        {
                            val primaryButton = findViewById<AppCompatTextView>(R.id.primaryButtonText)
                            showOpenDatesButton(this@PlanningActivity, primaryButton, findViewById<LinearLayout>(R.id.primaryButton))
                        }
                        else
                        {
                            val primaryButton = findViewById<AppCompatTextView>(R.id.primaryButtonText)
                            showCloseDatesButton(this@PlanningActivity, primaryButton, findViewById<LinearLayout>(R.id.primaryButton))
                        }
                    }


                    // The secondary button shows when closed dates are selected, or opened dates
                    // with no booked seats. Example: a single closed day shows it even though the
                    // primary row offers open.
                    if (!closedDatesExists && (!openedDatesExists || bookedSeatsExists))
                    {
                        findViewById<LinearLayout>(R.id.secondaryButton).visibility = View.GONE
                    }
                    else
                    {
                        findViewById<LinearLayout>(R.id.secondaryButton).visibility = View.VISIBLE
                        // setOnClickListener replaces any earlier listener, so repeated taps do
                        // not stack handlers.
                        findViewById<LinearLayout>(R.id.secondaryButton).setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(v: View)
                            {
                                onSecondaryButtonClick()
                            }
                        })
                    }
                }
                else
                {
                    resetActionButtons(this@PlanningActivity)
                }

                // Scroll to Bottom
                Handler().postDelayed(object : Runnable
                {
                    override fun run()
                    {
                        // Posted with a 150 ms delay on the calling thread's looper so it runs
                        // after the visibility changes above; ScrollView clamps a target past its
                        // maximum scroll, so the measured height scrolls as far down as possible.
                        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<ScrollView>(R.id.scrollView).measuredHeight)
                    }
                }, 150)

            }

            override fun onMonthChanged(date: Date)
            {
                // Paging to another month asks the presenter to reload dates; the selection is not
                // touched here.
                presenter.refreshDates()
            }

            override fun onFilterDropdownToggled(simpleMode: Boolean)
            {

            }

            override fun onSelectionCleared()
            {
                // Clearing the selection from the calendar hides all action buttons, the same as
                // an empty selection in onDateSelected.
                resetActionButtons(this@PlanningActivity)
            }
        })
    }

    // When parentButton is given it takes the click listener so the whole row is clickable;
    // otherwise the text view itself does. The one-argument Resources.getColor ignores the theme.
    private fun styleOpenDatesButton(openDatesButton: AppCompatTextView, parentButton: View? = null)
    {
        openDatesButton.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.plus), null, null, null)
        openDatesButton.text = getString(R.string.open)
        openDatesButton.setTextColor(getResources().getColor(R.color.seats_booked))
        (parentButton ?: openDatesButton).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                openDates()
            }
        })
    }

    private fun styleCloseDatesButton(closeDatesButton: AppCompatTextView, parentButton: View? = null)
    {
        closeDatesButton.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.cross), null, null, null)
        closeDatesButton.text = getString(R.string.planning_close_dates)
        closeDatesButton.setTextColor(getResources().getColor(R.color.seats_available))
        (parentButton ?: closeDatesButton).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                closeDates()
            }
        })
    }

    // Unlike the open and close variants, the instant booking stylers always put the listener on
    // the text view, and they are only used on the composed row's right side.
    private fun styleActivateInstantBookingButton(button: AppCompatTextView)
    {
        button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_instant_booking_on), null, null, null)
        button.text = getString(R.string.activate_instant_booking_selected_dates)
        button.setTextColor(getResources().getColor(R.color.seafoam_blue))
        button.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                activateInstantBooking()
            }
        })
    }

    private fun styleDeactivateInstantBookingButton(button: AppCompatTextView)
    {
        button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_disable_instant), null, null, null)
        button.text = getString(R.string.deactivate_instant_booking_selected_dates)
        button.setTextColor(getResources().getColor(R.color.calendar_day))
        button.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                deactivateInstantBooking()
            }
        })
    }

    // Hides the clear button and all three action rows; reached through resetActionButtons.
    private fun hideActionButtons()
    {
        findViewById<Button>(R.id.clearButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.primaryButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.primaryComposedButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.secondaryButton).visibility = View.GONE
    }

    override fun refreshCalendar()
    {
        // Also called by clearDates before its redraw.
        findViewById<EditHostCalendarView>(R.id.calendarView).clearSelectedDays()
    }

    override fun showDatesOpenedMessage()
    {
        // Each result message shows a long snackbar anchored on planningContentView, which must
        // exist in activity_planning.
        Snackbar.make(findViewById<ConstraintLayout>(R.id.planningContentView), R.string.selected_dates_opened, Snackbar.LENGTH_LONG).show()
    }

    override fun showDatesClosedMessage()
    {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.planningContentView), R.string.selected_dates_closed, Snackbar.LENGTH_LONG).show()
    }

    override fun showInstantBookingActivatedMessage()
    {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.planningContentView), R.string.selected_dates_instant_booking_activated, Snackbar.LENGTH_LONG).show()
    }

    override fun showInstantBookingDeactivatedMessage()
    {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.planningContentView), R.string.selected_dates_instant_booking_deactivated, Snackbar.LENGTH_LONG).show()
    }

    override fun getScreenName(): String
    {
        return "EditHostAvailabilities"
    }

    // Static-style wrappers that forward to the private instance methods; the anonymous listener
    // in setupCalendar calls them with this@PlanningActivity.
    companion object
    {
        private fun showOpenDatesButton(activity: PlanningActivity, openDatesButton: AppCompatTextView, parentButton: View? = null)
        {
            activity.styleOpenDatesButton(openDatesButton, parentButton)
        }

        private fun showCloseDatesButton(activity: PlanningActivity, closeDatesButton: AppCompatTextView, parentButton: View? = null)
        {
            activity.styleCloseDatesButton(closeDatesButton, parentButton)
        }

        private fun showActivateInstantBookingButton(activity: PlanningActivity, button: AppCompatTextView)
        {
            activity.styleActivateInstantBookingButton(button)
        }

        private fun showDeactivateInstantBookingButton(activity: PlanningActivity, button: AppCompatTextView)
        {
            activity.styleDeactivateInstantBookingButton(button)
        }

        private fun resetActionButtons(activity: PlanningActivity)
        {
            activity.hideActionButtons()
        }
    }
}
