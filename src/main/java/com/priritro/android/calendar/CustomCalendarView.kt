/*
 * Draws a month as a grid of 42 tagged day cells under a title and a weekday header, with an
 * optional dropdown that filters the grid by event. Each redraw goes through setCurrentCalendar,
 * which builds the filter label, then the title, then the weekday names, and finally the day cells
 * from the subclass's model. The arrow buttons and moveToMonth only change currentMonthIndex, an
 * offset from today's month. refreshCurrentMonth then rebuilds the calendar from the current time
 * and redraws. A tap on a day toggles that date in the model and reports the result to the
 * CalendarListener. Choosing a filter stores selectedEvent and redraws, so every cell is bound
 * again with the new filter.
 */
package com.priritro.android.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView

import com.priritro.android.R
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.ImageLoader
import com.priritro.android.host.planning.EventDay
import com.priritro.android.host.planning.HostDay

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Cells in the inflated layout are found by tag, as "dayOfMonthContainerN", "dayOfMonthTextN",
 * "dayOfWeekN" and "weekRowN", so the layout must use those tags. Subclasses supply the model that
 * holds selection, disabled and event state.
 */
abstract class CustomCalendarView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The month on screen. It stays null until initView calls setCurrentCalendar, and most drawing
     * code dereferences it with !!.
     */
    private var currentCalendar: Calendar? = null
    private var locale: Locale? = null
    private var typeface: Typeface? = null
    /**
     * initView resets this to SUNDAY. Any other value puts Monday in the first column through
     * adjustWeekdayIndex and getDayOffset.
     */
    var firstDayOfWeek = Calendar.SUNDAY
    private var disabledBackgroundColor: Int = 0
    private var disabledTextColor: Int = 0
    private var defaultBackgroundColor: Int = 0
    private var weekBackgroundColor: Int = 0
    private var titleBackgroundColor: Int = 0
    private var selectedTextColor: Int = 0
    private var titleTextColor: Int = 0
    private var weekTextColor: Int = 0
    private var currentDayTextColor = 0
    /**
     * Months away from today's month; refreshCurrentMonth adds it to a fresh Calendar. For
     * example, -1 shows last month and 0 shows the current month.
     */
    var currentMonthIndex = 0
    /**
     * These four flags are read only in updateDayViews, so a change shows after the next redraw.
     */
    private var showOverflowDate = true
    private var disablePastDays = true
    private var sameDayOnly = false
    private var disableAllDays = false
    private var calendarListener: CalendarListener? = null
    /**
     * Passed to every DayView.bind. Null means the filter shows all events.
     */
    var selectedEvent: EventDay? = null

    abstract var model: CalendarModel<*>

    val selectedDays: List<Date>
        get() = model.selectedDates

    private lateinit var rootView: View

    /**
     * A container's tag is "dayOfMonthContainer" plus its cell index, and that suffix finds the
     * text cell inside it. For example, "dayOfMonthContainer12" leads to "dayOfMonthText12".
     * updateDayViews attaches this listener only to in-month cells that are not disabled.
     */
    private val dayClickListener = View.OnClickListener { v ->
        val clickedViewTag = (v as ViewGroup).tag as String
        val index = clickedViewTag.substring("dayOfMonthContainer".length)
        val view: DayView = v.findViewWithTag("dayOfMonthText$index")

        // The date comes from the cell's day number within currentCalendar's month and year.
        val date = getDateOfView(view)
        val selected = model.toggleSelection(date)
        val day = model.get(date)
        // Only the tapped cell is bound again here. A full redraw happens only when the model asks
        // for one.
        view.bind(day, selectedEvent)
        // A toggle that changed other days (a moved single pick) draws the month again.
        if (model.needsRedraw()) {
            redrawCurrentMonth()
        }
        // The listener receives the state that toggleSelection returned.
        calendarListener?.onDateSelected(date, selected)
    }

    init {
        // In the layout editor neither attributes nor the layout are loaded, so rootView stays
        // uninitialized there.
        if (!isInEditMode) {
            // Colors must be loaded before initView, because initView already draws the first
            // month through setCurrentCalendar.
            loadAttributes(attrs)
            initView()
        }
    }

    fun getCurrentCalendar(): Calendar? = currentCalendar

    fun setCalendarListener(calendarListener: CalendarListener?) {
        this.calendarListener = calendarListener
    }

    fun setShowOverflowDate(isOverFlowEnabled: Boolean) {
        showOverflowDate = isOverFlowEnabled
    }

    fun setDisableAllDays(disableAllDays: Boolean) {
        this.disableAllDays = disableAllDays
    }

    private fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated layout to this view.
        rootView = inflater.inflate(R.layout.custom_calendar_layout, this, true)

        rootView.findViewById<ImageView>(R.id.leftButton).setOnClickListener {
            // Both arrows only shift the offset. refreshCurrentMonth rebuilds the month from the
            // current time.
            currentMonthIndex--
            refreshCurrentMonth()
        }
        rootView.findViewById<ImageView>(R.id.rightButton).setOnClickListener {
            currentMonthIndex++
            refreshCurrentMonth()
        }
        // The first month shown is the current month, in the configuration locale.
        val currentCal = Calendar.getInstance(context.resources.configuration.locale)
        firstDayOfWeek = Calendar.SUNDAY
        setCurrentCalendar(currentCal)
    }

    /**
     * Subclasses return a format string with one %s for the event title. With null, the filter
     * selector is left untouched.
     */
    protected open fun getEventFilterBaseText(): String? = null

    private fun setupFilterSelector() {
        getEventFilterBaseText()?.let { eventFilterBaseText ->
            val textView = rootView.findViewById<AppCompatTextView>(R.id.filterSelector)
            textView.visibility = View.VISIBLE
            val eventTitle = selectedEvent?.event?.title ?: resources.getString(R.string.calendar_filter_all_events)
            val text = String.format(eventFilterBaseText, eventTitle)
            val ssb = SpannableStringBuilder(text)
            // The text after the first ":" is shown in the accent color and in bold. For example,
            // "Filter: Concert" colors " Concert", from index 7 to the end. Without a ":" no span
            // is added.
            val colorSpanIndex = ssb.indexOf(":")
            if (colorSpanIndex >= 0) {
                val color = ForegroundColorSpan(resources.getColor(R.color.colorAccent))
                ssb.setSpan(color, colorSpanIndex + 1, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                ssb.setSpan(StyleSpan(Typeface.BOLD), colorSpanIndex + 1, ssb.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            val icArrowDown = AppCompatResources.getDrawable(context, R.drawable.ic_arrow_down_light_black)
            rootView.findViewById<AppCompatTextView>(R.id.filterSelector).setCompoundDrawablesWithIntrinsicBounds(
                    null, null, icArrowDown, null
            )
            textView.text = ssb
            // The same label opens the dropdown when it is hidden and closes it when it is shown.
            rootView.findViewById<AppCompatTextView>(R.id.filterSelector).setOnClickListener {
                val scrollFilterDropdown = findViewById<NestedScrollView>(R.id.scrollFilterDropdown)
                if (scrollFilterDropdown.visibility != View.VISIBLE) {
                    populateFilterDropdown()
                } else {
                    hideFilterDropdown()
                }
            }
        }
    }

    private fun updateTitle() {
        rootView.findViewById<View>(R.id.titleLayout).setBackgroundColor(titleBackgroundColor)

        val dfs = DateFormatSymbols(locale)
        val months = dfs.months
        var month = months[currentCalendar!!.get(Calendar.MONTH)]

        // Only the first character is uppercased. For example, a lowercase month name such as
        // "janvier" becomes "Janvier".
        month = month.substring(0, 1).toUpperCase() + month.substring(1)

        val dateTitle = rootView.findViewById<TextView>(R.id.dateTitle)
        dateTitle.setTextColor(titleTextColor)
        dateTitle.text = "$month ${currentCalendar!![Calendar.YEAR]}"
        dateTitle.setTextColor(titleTextColor)
        if (typeface != null) {
            dateTitle.setTypeface(typeface, Typeface.BOLD)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun updateWeekDays() {
        rootView.findViewById<View>(R.id.weekLayout).setBackgroundColor(weekBackgroundColor)

        // shortWeekdays is indexed by Calendar constants from SUNDAY (1) to SATURDAY (7), so the
        // loop skips index 0. Names longer than 6 characters are cut to 6 and uppercased; shorter
        // ones are kept as they are.
        val weekDayStrings = DateFormatSymbols(locale).shortWeekdays
        val count = weekDayStrings.size
        for (i in 1 until count) {
            var text = weekDayStrings[i]
            if (text.length > 6) {
                text = text.substring(0, 6).toUpperCase()
            }
            // The column tag comes from adjustWeekdayIndex. With Monday first, MONDAY (2) goes to
            // "dayOfWeek1" and SUNDAY (1) goes to "dayOfWeek7".
            val dayNameOfWeek: TextView = rootView.findViewWithTag("dayOfWeek" + adjustWeekdayIndex(i, currentCalendar))
            dayNameOfWeek.text = text
            dayNameOfWeek.setTextColor(weekTextColor)
            if (typeface != null) {
                dayNameOfWeek.typeface = typeface
            }
        }
    }

    /**
     * Always starts from the current time in the default locale and adds the offset; Calendar.add
     * carries over into the year. For example, an offset of 2 in November gives January of the
     * next year.
     */
    private fun refreshCurrentMonth() {
        val currentCal = Calendar.getInstance(Locale.getDefault())
        currentCalendar = currentCal
        currentCal.add(Calendar.MONTH, currentMonthIndex)
        setCurrentCalendar(currentCal)
        calendarListener?.onMonthChanged(currentCal.time)
    }

    private fun updateDayViews() {
        val monthCalendar = Calendar.getInstance(locale)
        monthCalendar.time = currentCalendar!!.time
        // The grid is laid out from the first of the displayed month.
        monthCalendar[Calendar.DAY_OF_MONTH] = 1

        monthCalendar.setFirstDayOfWeek(firstDayOfWeek)

        // This local shadows the field. It is the 1-based column of day 1. For example, with
        // Sunday first, a month that starts on Wednesday (4) gives column 4.
        val firstDayOfWeek = adjustWeekdayIndex(monthCalendar.get(Calendar.DAY_OF_WEEK), monthCalendar)

        val currentMonthMaxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Walks the 42 grid cells, starting at the first cell of the first week row
        val clonedCalendar = monthCalendar.clone() as Calendar
        // Steps back to the date in the grid's first cell. In that example it moves back 3 days,
        // to the Sunday before.
        clonedCalendar.add(Calendar.DAY_OF_MONTH, -(firstDayOfWeek - 1))

        // The number of cells after the month's last day. For example, a 30-day month starting in
        // column 4 gives 42 - (30 + 3) = 9.
        val emptyDayCount = 42 - (currentMonthMaxDay + firstDayOfWeek - 1)


        // Tags without a DayView are skipped, and the walking calendar advances only for cells
        // that have one.
        for (index in 1..42) {
            val dayOfMonthContainer: ViewGroup = rootView.findViewWithTag("dayOfMonthContainer$index")
            val dayOfMonthText = rootView.findViewWithTag<DayView>("dayOfMonthText$index")

            if (dayOfMonthText != null) {

                // Clears the previous month's listener, so only the branches below make a cell
                // clickable again.
                dayOfMonthContainer.setOnClickListener(null)
                val clonedDay = clonedCalendar.time

                // Every cell is created in the model, including overflow days of the neighbouring
                // months.
                val day = model.getOrCreate(clonedDay)

                dayOfMonthText.bind(day, selectedEvent)
                dayOfMonthText.visibility = View.VISIBLE

                if (typeface != null) {
                    dayOfMonthText.setTypeface(typeface)
                }

                // For in-month cells, disableAllDays wins, then past days, then the model's
                // disabled, selected or unselected state.
                if (isSameMonth(monthCalendar, clonedCalendar)) {
                    var disabled = false
                    if (disableAllDays) {
                        styleDayView(dayOfMonthText, disabledBackgroundColor, false, false, disabledTextColor, clonedCalendar)
                        disabled = true
                    }

                    if (!disabled && disablePastDays) {
                        val today = Calendar.getInstance()
                        // before compares full instants, including the time of day carried over
                        // from currentCalendar.
                        if (clonedCalendar.before(today)) {
                            // With sameDayOnly off, every earlier day is disabled. With it on, an
                            // earlier cell whose day of month equals today's stays enabled.
                            if (isSelectableDay(clonedCalendar, today)) {
                                styleDayView(
                                        dayOfMonthText, disabledBackgroundColor, false, false, disabledTextColor, clonedCalendar
                                )
                                dayOfMonthText.background = null
                                disabled = true
                            }
                        }
                    }

                    if (!disabled) {

                        when {
                            model.isDisabled(clonedDay) -> {
                                styleDayView(
                                        dayOfMonthText, disabledBackgroundColor, false, false, disabledTextColor, clonedCalendar
                                )
                            }
                            // Selected cells keep the click listener, so a second tap goes back to
                            // toggleSelection.
                            model.isSelected(clonedDay) -> {
                                // selected
                                styleDayView(
                                        dayOfMonthText, defaultBackgroundColor, true, model.hasEvent(clonedDay), selectedTextColor, clonedCalendar
                                )
                                dayOfMonthContainer.setOnClickListener(dayClickListener)
                            }
                            else -> {
                                // unselected
                                styleDayView(
                                        dayOfMonthText, defaultBackgroundColor, false, model.hasEvent(clonedDay), weekTextColor, clonedCalendar
                                )
                                dayOfMonthContainer.setOnClickListener(dayClickListener)
                            }
                        }
                    }
                } else {
                    // Overflow days from the neighbouring months are greyed out and never get a
                    // click listener.
                    dayOfMonthText.setBackgroundColor(disabledBackgroundColor)
                    dayOfMonthText.isSelected = false
                    dayOfMonthText.setTextColor(disabledTextColor)
                    dayOfMonthText.background = null
                    if (!showOverflowDate) {
                        dayOfMonthText.visibility = View.GONE
                    } else {
                        // Cells 36 to 42 form the sixth row. If the trailing empty cells fill at
                        // least one whole row, overflow cells there are hidden. For example, 9
                        // empty cells give 9 / 7 = 1.29, so they are hidden.
                        if (index >= 36) {
                            val rowCount = emptyDayCount / 7.0f
                            if (rowCount >= 1) {
                                dayOfMonthText.visibility = View.GONE
                            }
                        }
                    }
                }

                clonedCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }

        // The sixth row is shown only while its first cell, "dayOfMonthText36", is visible.
        val weekRow: ViewGroup = rootView.findViewWithTag("weekRow6")
        val dayText: DayView = rootView.findViewWithTag("dayOfMonthText36")
        weekRow.visibility = if (dayText.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    // Set calendar view to a passed date
    @SuppressLint("DefaultLocale")
    fun setCurrentCalendar(calendar: Calendar?) {
        currentCalendar = calendar
        // Every call, including redrawCurrentMonth and a filter change, draws the month with the
        // model's selected dates.
        currentCalendar!!.setFirstDayOfWeek(firstDayOfWeek)
        // The locale is read again from the configuration on every draw, and the title and weekday
        // names use it.
        locale = context.resources.configuration.locale
        // Order matters here: each step reads currentCalendar, so it is assigned first. A null
        // calendar throws at the !! above.
        setupFilterSelector()
        updateTitle()
        updateWeekDays()
        updateDayViews()
    }

    /** Shows the date's selection state again. */
    fun updateSelection(date: Date, selected: Boolean) {
        // The cell is bound from model.get(date), so the model must already hold the new state.
        // Dates outside the displayed month are ignored.
        val calendar = Calendar.getInstance(locale)
        calendar.time = date
        if (isSameMonth(calendar, currentCalendar)) getDayView(calendar).bind(model.get(date), selectedEvent)
    }

    private fun getDayView(calendar: Calendar): DayView {
        return findDayViewByPrefix("dayOfMonthText", calendar) as DayView
    }

    /**
     * Returns how many grid cells come before day 1. With Sunday first it is DAY_OF_WEEK - 1, so
     * Wednesday (4) gives 3. Otherwise Sunday gives 6 and other days subtract 2, so Wednesday
     * gives 2.
     */
    private fun getDayOffset(calendar: Calendar): Int {
        val calendarOfMonth = Calendar.getInstance()
        calendarOfMonth.setFirstDayOfWeek(firstDayOfWeek)
        calendarOfMonth.time = calendar.time
        calendarOfMonth[Calendar.DAY_OF_MONTH] = 1
        val firstDayOfMonth = calendarOfMonth.firstDayOfWeek
        var dayOfWeek = calendarOfMonth[Calendar.DAY_OF_WEEK]
        if (firstDayOfMonth == Calendar.SUNDAY) {
            dayOfWeek--
        } else {
            if (dayOfWeek == 1) {
                dayOfWeek = 6
            } else {
                dayOfWeek -= 2
            }
        }
        return dayOfWeek
    }

    fun setSameDayOnly(value: Boolean) {
        this.sameDayOnly = value
    }

    /**
     * Used only for past days: a true result disables the cell.
     */
    private fun isSelectableDay(currentDay: Calendar, selectableDay: Calendar): Boolean {
        return !sameDayOnly || (currentDay[Calendar.DAY_OF_MONTH] != selectableDay[Calendar.DAY_OF_MONTH])
    }

    private fun createDivider(): View {
        val divider = View(context)
        // A full-width divider, 1 dp high.
        divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityHelper.dpToPx(context, 1f).toInt())
        divider.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white_grey, null))
        return divider
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCalendarView, 0, 0)

        // Attribute indices are positions in the R.styleable.CustomCalendarView array. They must
        // follow its declared order.
        defaultBackgroundColor = typedArray.getColor(0, resources.getColor(R.color.white))
        titleBackgroundColor = typedArray.getColor(9, resources.getColor(R.color.white))
        titleTextColor = typedArray.getColor(1, resources.getColor(R.color.black))
        weekBackgroundColor = typedArray.getColor(10, resources.getColor(R.color.white))
        weekTextColor = typedArray.getColor(4, resources.getColor(R.color.black))
        typedArray.getColor(3, resources.getColor(R.color.black))
        disabledBackgroundColor = typedArray.getColor(
                5, resources.getColor(R.color.day_disabled_background_color)
        )
        disabledTextColor = typedArray.getColor(
                6, resources.getColor(R.color.day_disabled_text_color)
        )
        typedArray.getColor(7, resources.getColor(R.color.selected_day_background))
        selectedTextColor = typedArray.getColor(8, resources.getColor(R.color.white))
        // Used by updateDayAppearance for today's cell when it is not selected.
        currentDayTextColor = typedArray.getColor(
                2, resources.getColor(R.color.current_day_of_month)
        )

        // Recycled after the last read; the typed array must not be used after this.
        typedArray.recycle()
    }

    /**
     * Cell index = day of month + offset. For example, the 15th with offset 3 is cell 18.
     */
    private fun getDayIndex(calendar: Calendar): Int {
        val dayOffset = getDayOffset(calendar)
        return calendar[Calendar.DAY_OF_MONTH] + dayOffset
    }

    /**
     * Acts only on today's date. The cell is looked up again through getDayIndex rather than taken
     * from the caller's view. If not selected, it gets currentDayTextColor and no background; if
     * selected, it keeps the DayView's own background.
     */
    private fun updateDayAppearance(calendar: Calendar?) {
        if (calendar != null && isSameDay(calendar)) {
            val currentDayTextView = getDayView(calendar)
            if (!currentDayTextView.isSelected) {
                currentDayTextView.setTextColor(currentDayTextColor)
                currentDayTextView.background = null
            } else {
                currentDayTextView.updateBackground()
            }
        }
    }

    // Refresh current view
    fun redrawCurrentMonth() {
        // Draws again with the same month, which picks up flag changes and the selectedEvent
        // filter.
        setCurrentCalendar(currentCalendar)
    }

    fun moveToMonth(monthIndex: Int) {
        // Sets an absolute offset from today's month, unlike the arrows, which step it by one.
        currentMonthIndex = monthIndex
        refreshCurrentMonth()
    }

    /**
     * Tells the listener first, then shows the panels and removes the previous rows on every
     * opening. With no calendar it returns after showing an empty panel.
     */
    private fun populateFilterDropdown() {
        calendarListener?.onFilterDropdownToggled(true)

        val scrollFilterDropdown = findViewById<NestedScrollView>(R.id.scrollFilterDropdown)
        scrollFilterDropdown.visibility = View.VISIBLE
        val layoutFilterDropdown = findViewById<LinearLayout>(R.id.layoutFilterDropdown)
        layoutFilterDropdown.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutFilterDropdown).removeAllViews()
        val time = currentCalendar?.time ?: return
        // The model's entry for currentCalendar's date must be a HostDay; any other type throws
        // ClassCastException.
        val hostDay = model.get(time) as HostDay
        val inflater = LayoutInflater.from(context)
        // All events
        val allEventsView = inflater.inflate(
                R.layout.item_filter_calendar_event, findViewById<LinearLayout>(R.id.layoutFilterDropdown), false
        )
        val allEventsCheck = allEventsView.findViewById<AppCompatCheckBox>(R.id.textEvent)
        allEventsCheck.text = resources.getString(R.string.calendar_filter_all_events)
        ImageLoader.with(context).load(R.drawable.default_event).into(allEventsView.findViewById<ImageView>(R.id.imageEvent))
        findViewById<LinearLayout>(R.id.layoutFilterDropdown).addView(allEventsView)
        allEventsView.setOnClickListener {
            selectEventFilter(allEventsView, null)
        }
        // An "all events" row comes first and is checked when there is no filter. Each event row
        // after it is checked when its event id matches the filter's id.
        if (selectedEvent == null) {
            allEventsCheck.isChecked = true
        }
        findViewById<LinearLayout>(R.id.layoutFilterDropdown).addView(createDivider())
        for ((index, event) in hostDay.allEvents.withIndex()) {
            val child = inflater.inflate(
                    R.layout.item_filter_calendar_event, findViewById<LinearLayout>(R.id.layoutFilterDropdown), false
            )
            val textEvent = child.findViewById<AppCompatCheckBox>(R.id.textEvent)
            textEvent.text = event.event.title
            ImageLoader.with(context).load(event.event.coverPath).into(child.findViewById<ImageView>(R.id.imageEvent))
            findViewById<LinearLayout>(R.id.layoutFilterDropdown).addView(child)
            selectedEvent?.event?.id?.let { eventId ->
                if (eventId == event.event.id) {
                    child.findViewById<AppCompatCheckBox>(R.id.textEvent).isChecked = true
                }
            }
            child.setOnClickListener {
                selectEventFilter(child, event)
            }
            // Dividers go between event rows, with none after the last one.
            if (index != hostDay.allEvents.lastIndex) {
                findViewById<LinearLayout>(R.id.layoutFilterDropdown).addView(createDivider())
            }
        }
    }

    /**
     * Dividers are plain Views, so only the LinearLayout rows are unchecked. The redraw binds
     * every cell with the new filter and rebuilds the label through setupFilterSelector.
     */
    private fun selectEventFilter(child: View, event: EventDay?) {
        for (i in 0 until findViewById<LinearLayout>(R.id.layoutFilterDropdown).childCount) {
            val dropdownView = findViewById<LinearLayout>(R.id.layoutFilterDropdown).getChildAt(i)
            if (dropdownView is LinearLayout) {
                dropdownView.findViewById<AppCompatCheckBox>(R.id.textEvent).isChecked = false
            }
        }
        child.findViewById<AppCompatCheckBox>(R.id.textEvent).isChecked = true
        selectedEvent = event
        hideFilterDropdown()
        redrawCurrentMonth()
    }

    /**
     * Takes the year and month from currentCalendar and the day from the cell's text, with the
     * time set to midnight. For example, "9" in a March view gives March 9 at 00:00:00.000. Text
     * that is not a number throws NumberFormatException from toInt.
     */
    private fun getDateOfView(view: DayView): Date {
        val date = Calendar.getInstance()
        date.setFirstDayOfWeek(firstDayOfWeek)

        date.time = currentCalendar!!.time

        date[Calendar.DATE] = view.textAsString.toInt()
        date[Calendar.AM_PM] = 0
        date[Calendar.HOUR] = 0
        date[Calendar.MINUTE] = 0
        date[Calendar.SECOND] = 0
        date[Calendar.MILLISECOND] = 0

        return date.time
    }

    /**
     * The cells are not drawn again here; call redrawCurrentMonth to show the cleared state.
     */
    fun clearSelectedDays() {
        model.clearSelection()
        calendarListener?.onSelectionCleared()
    }

    fun setDisablePastDays(disabled: Boolean) {
        this.disablePastDays = disabled
    }

    private fun styleDayView(
            view: DayView, backgroundColor: Int, isSelected: Boolean, hasEvent: Boolean, textColor: Int, calendar: Calendar
    ) {
        // Sets the color, selection and text color first, so updateDayAppearance can then override
        // today's cell.
        view.setBackgroundColor(backgroundColor)
        view.isSelected = isSelected
        view.setTextColor(textColor)
        updateDayAppearance(calendar)
    }

    /**
     * Returns false if either calendar is null. Otherwise it compares era, year and month.
     */
    fun isSameMonth(cal1: Calendar?, cal2: Calendar?): Boolean {
        return if (cal1 == null || cal2 == null) {
            false
        } else cal1[Calendar.ERA] == cal2[Calendar.ERA] && cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
    }

    /**
     * Maps a Calendar weekday constant to a 1-based column. With Sunday first the value is
     * unchanged; otherwise Monday is 1 and Sunday is 7. A null calendar throws.
     */
    private fun adjustWeekdayIndex(index: Int, calendar: Calendar?): Int {
        var adjustedIndex = index
        if (calendar!!.firstDayOfWeek != Calendar.SUNDAY) {
            if (adjustedIndex == Calendar.SUNDAY) {
                adjustedIndex = Calendar.SATURDAY
            } else {
                adjustedIndex--
            }
        }
        return adjustedIndex
    }

    /**
     * Finds the view tagged with the prefix plus the cell index from getDayIndex.
     */
    private fun findDayViewByPrefix(prefix: String, calendar: Calendar): View {
        val dayOfMonthIndex = getDayIndex(calendar)
        return rootView.findViewWithTag(prefix + dayOfMonthIndex)
    }

    fun onDateSelected(date: Date, selected: Boolean) {}

    private fun hideFilterDropdown() {
        // Tells the listener before hiding both the scroll container and the list.
        calendarListener?.onFilterDropdownToggled(false)
        findViewById<NestedScrollView>(R.id.scrollFilterDropdown).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutFilterDropdown).visibility = View.GONE
    }

    companion object {

        /**
         * Compares with the current time.
         */
        fun isSameDay(day: Calendar?): Boolean {
            return isSameDay(day, Calendar.getInstance())
        }

        /**
         * Throws IllegalArgumentException on null. Otherwise it compares era, year and day of
         * year, so the time of day is ignored.
         */
        fun isSameDay(day1: Calendar?, day2: Calendar?): Boolean {
            if (day1 == null || day2 == null) {
                throw IllegalArgumentException("The dates must not be null")
            }
            return day1[Calendar.ERA] == day2[Calendar.ERA] && day1[Calendar.YEAR] == day2[Calendar.YEAR] && day1[Calendar.DAY_OF_YEAR] == day2[Calendar.DAY_OF_YEAR]
        }
    }

    fun setSimpleSelectionMode(simpleSelectionMode: Boolean) {
    }
}
