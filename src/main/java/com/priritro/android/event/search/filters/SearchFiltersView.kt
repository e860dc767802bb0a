/*
 * A scrolling filter panel that shows one of two inflated layouts at a time: a calendar for
 * picking dates, or the other filters, which are event-type chips, a price range bar and cuisine,
 * diet and language summaries. init builds a white FrameLayout holding both layouts, hidden;
 * showDateFilters or showFilters makes one visible and hides the other. showFilters must run
 * before setFoodTypes, setDietaries, setLanguages or any chip tap, because it is the only place
 * that assigns the lateinit filter those methods edit. Save buttons hand the edited filter or the
 * chosen dates to callback, and the close buttons only notify it.
 */
package com.priritro.android.event.search.filters

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.calendar.CalendarListener
import com.priritro.android.calendar.CalendarModel
import com.priritro.android.calendar.DayModel
import com.priritro.android.event.search.filters.cuisine.FoodFilter
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.event.search.filters.language.LanguageFilter
import com.priritro.android.event.search.filters.type.EventType
import com.priritro.android.helpers.ActivityHelper.dpToPx
import com.priritro.android.analytics.tracking.AnalyticsTracker
import kotlinx.android.synthetic.main.custom_calendar_layout.view.leftButton
import kotlinx.android.synthetic.main.view_search_filter_date.view.*
import kotlinx.android.synthetic.main.view_search_filter_other.view.*
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class SearchFiltersView : NestedScrollView, CalendarListener {
    /**
     * Single child of the NestedScrollView; both filter layouts are inflated into it, so their
     * visibility flags decide which one shows.
     */
    private lateinit var root: ViewGroup
    /**
     * Assigned only in showFilters; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filter: QueryFilter

    /**
     * Every call through this uses ?., so with no callback set the buttons and labels do nothing.
     */
    var callback: SearchFiltersCallback? = null

    /**
     * All three constructors go through init, so the layouts exist whichever one the inflater
     * picks.
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        init(attrs, defStyle)
    }

    /**
     * Replaces rather than merges: the filter's list is cleared first, and a null or empty list
     * leaves it empty and shows the "all" label.
     */
    fun setFoodTypes(list: ArrayList<FoodFilter>?) {
        filter.foodtypes.clear()
        if (list.isNullOrEmpty().not()) {
            filter.foodtypes.addAll(list!!)
            cuisineInfo.text = filter.foodTypesLabels
        } else {
            cuisineInfo.text = context.getString(R.string.search_default_filter_value_all)
        }
    }

    fun setLanguages(list: ArrayList<LanguageFilter>?) {
        filter.hostspeaks.clear()
        if (list.isNullOrEmpty().not()) {
            filter.hostspeaks.addAll(list!!)
            languageInfo.text = filter.languagesLabel
        } else {
            languageInfo.text = context.getString(R.string.search_default_filter_value_all)
        }
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        root = FrameLayout(context)
        root.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        root.setBackgroundColor(Color.WHITE)
        addView(root)

        // Inflating into root attaches the layout, which lets the synthetic view properties such
        // as filterDateLayout resolve below.
        View.inflate(context, R.layout.view_search_filter_date, root)
        filterDateLayout.visibility = View.GONE

        //Set Views
        View.inflate(context, R.layout.view_search_filter_other, root)
        layoutFilterOther.visibility = View.GONE
    }

    /**
     * The chip order comes from a sorted copy of list, and each chip's selected look comes from
     * the keys already in filter.eventTypes. Chips are rebuilt from scratch on each call.
     */
    private fun setEventTypes(list: List<EventType>) {
        val eventTypes = filter.eventTypes.map(EventType::key)
        val items = list.sortedWith(SelectedFirstComparator(eventTypes))
        // Runs over whatever chips are in layoutMealTypes when tapped; the casts rely on every
        // child being a TextView tagged with its EventType, as built below.
        textSelectAll.setOnClickListener {
            layoutMealTypes.children.forEach { child ->
                val childTextView = child as TextView
                val eventType = childTextView.tag as EventType
                selectEventType(childTextView, eventType)
            }
        }
        layoutMealTypes.removeAllViews()
        items.forEachIndexed { pos, item ->
            val isSelected = eventTypes.firstOrNull { it == item.key } != null

            val textView: TextView =
                    LayoutInflater.from(context)
                            .inflate(
                                    if (isSelected) R.layout.chip_filter_selected else R.layout.chip_filter_not_selected,
                                    layoutMealTypes,
                                    false
                            ) as TextView
            // Only chips before the last get the 8dp end margin, so the last chip has no trailing
            // gap.
            if (pos != items.lastIndex) {
                val params = textView.layoutParams as LinearLayout.LayoutParams
                params.marginEnd = dpToPx(context, 8f).roundToInt()
                textView.layoutParams = params
            }
            textView.text = item.label
            // The tag is how toggleEventType and the select-all handler get back to the EventType
            // behind a chip.
            textView.tag = item
            textView.setOnClickListener { toggleEventType(it) }
            layoutMealTypes.addView(textView)
        }
    }

    /**
     * Each formatted date is followed by a comma, so two dates give "d1,d2," with a trailing
     * comma; an empty list stores nothing and leaves any earlier value.
     */
    private fun persistDates(list: List<DateFilter>) {
        if (list.isNotEmpty()) {
            var dataString = ""
            list.forEach {
                dataString += AnalyticsTracker.formatDate(it.date) + ","
            }
            AnalyticsTracker.saveString(context, "dates", dataString)
        }
    }

    fun showDateFilters(list: List<DateFilter>) {
        filterDateLayout.visibility = View.VISIBLE
        layoutFilterOther.visibility = View.GONE

        calendarView.firstDayOfWeek = Calendar.MONDAY
        calendarView.setShowOverflowDate(false)
        calendarView.setDisablePastDays(true)
        calendarView.setSameDayOnly(true)

        // The model starts from the dates passed in, so previously chosen days appear selected
        // when the calendar opens.
        val calendarConfig = DayModel.CalendarConfig()

        //Convert to a CalendarModel
        val selectedDates = ArrayList(list.map { it.date })
        val model = CalendarModel(calendarConfig, selectedDates)
        model.setSelectionEnabled(false)
        calendarView.model = model
        calendarView.currentCalendar = Calendar.getInstance(Locale.getDefault())
        // The calendar opens on the current month, so the back arrow starts hidden; onMonthChanged
        // updates it afterwards.
        leftButton.visibility = View.INVISIBLE

        calendarView.setCalendarListener(this)
        buttonSaveDate.setOnClickListener {
            // The saved dates come from the calendar's selection at tap time, not from the list
            // passed into this method.
            val dates = calendarView.selectedDays.map {
                DateFilter(it)
            }
            persistDates(dates)
            callback?.onDatesSaved(dates)
        }
        buttonCloseDate.setOnClickListener {
            callback?.onCloseClicked()
        }
    }

    /**
     * rate scales the price bar: with rate 1.5 the bar runs from round(1.5) = 2 to round(150) =
     * 150.
     */
    fun showFilters(queryFilter: QueryFilter, eventTypes: List<EventType>, rate: Float) {
        filterDateLayout.visibility = View.GONE
        layoutFilterOther.visibility = View.VISIBLE

        // Edits go to a new QueryFilter, not to queryFilter. The caller only gets the result through
        // onFiltersSaved.
        filter = QueryFilter()
        filter.nbGuests = queryFilter.nbGuests
        filter.datesSelected = queryFilter.datesSelected
        filter.hostspeaks.addAll(queryFilter.hostspeaks)
        filter.eventTypes.addAll(queryFilter.eventTypes)
        filter.dietaries.addAll(queryFilter.dietaries)
        filter.foodtypes.addAll(queryFilter.foodtypes)
        filter.priceMin = queryFilter.priceMin
        filter.priceMax = queryFilter.priceMax


        buttonCloseFilters.setOnClickListener {
            callback?.onCloseClicked()
        }
        buttonSaveFilters.setOnClickListener {
            callback?.onFiltersSaved(filter)
        }

        setEventTypes(eventTypes)

        //SEEK_BAR
        val maxPrice = (100 * rate).roundToInt().toFloat()
        seekbarGuestNumber.setMinValue(rate.roundToInt().toFloat())
        seekbarGuestNumber.setMaxValue(maxPrice)
        // The thumbs start on the filter's prices, or the ends of the bar, and the listener below
        // is told them.
        seekbarGuestNumber.setMinStartValue(filter.priceMin?.toFloat() ?: rate.roundToInt().toFloat())
        seekbarGuestNumber.setMaxStartValue(filter.priceMax?.toFloat() ?: maxPrice)
        seekbarGuestNumber.apply()

        // Falls back to "$" when there is no currency or it has no symbol.
        val currencySymbol = PriritroApplication.instance.getCurrency()?.symbol ?: "$"
        seekbarGuestNumber.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(minValue: Number?, maxValue: Number?) {
                // With maxPrice 150, a maximum of 120 shows "$120" and a maximum of 150 shows
                // "$150+".
                textPriceRange.text = (currencySymbol + minValue + " - " + currencySymbol + (if (maxValue!!.toFloat() < maxPrice) maxValue else "${maxPrice.toInt()}+"))
                // A minimum at or below the rounded rate stores null, as does a maximum
                // that reaches maxPrice.
                filter.priceMin =
                    if (minValue!!.toInt() > rate.roundToInt()) minValue.toInt() else null
                filter.priceMax =
                    if (maxValue.toFloat() < maxPrice) maxValue.toInt() else null
            }
        })

        //LISTENERS
        labelCuisine.setOnClickListener {
            // The label and its value text both open the same chooser, here and for diets and
            // languages below.
            callback?.onCuisineClicked()
        }
        cuisineInfo.setOnClickListener {
            callback?.onCuisineClicked()
        }

        labelDiets.setOnClickListener {
            callback?.onDietsLabelClicked()
        }
        dietsInfo.setOnClickListener {
            callback?.onDietsLabelClicked()
        }

        labelLanguage.setOnClickListener {
            callback?.onLanguageClicked()
        }
        languageInfo.setOnClickListener {
            callback?.onLanguageClicked()
        }

        // Copies are passed because each setter clears the filter's list before adding; passing
        // the filter's own list would clear it and then add nothing back.
        setFoodTypes(ArrayList(filter.foodtypes))
        setDietaries(ArrayList(filter.dietaries))
        setLanguages(ArrayList(filter.hostspeaks))

    }

    /**
     * Same replace-or-reset behaviour as setFoodTypes, for the diet list and its label.
     */
    fun setDietaries(list: ArrayList<FoodFilter>?) {
        filter.dietaries.clear()
        if (list.isNullOrEmpty().not()) {
            filter.dietaries.addAll(list!!)
            dietsInfo.text = filter.dietsTypesLabel
        } else {
            dietsInfo.text = context.getString(R.string.search_default_filter_value_all)
        }
    }

    /**
     * Matching is by key, so a tap on a selected chip removes every entry with that key and
     * restores the unselected colour and background.
     */
    private fun toggleEventType(view: View) {
        val eventType = view.tag as EventType
        val eventTypes = filter.eventTypes.map(EventType::key)
        if (eventTypes.firstOrNull { it == eventType.key } != null && view is TextView) {
            view.setTextColor(ResourcesCompat.getColor(context.resources, R.color.greyish_brown, null))
            view.background =
                    ResourcesCompat.getDrawable(context.resources, R.drawable.chip_filter_not_selected, null)
            filter.eventTypes.removeAll {
                it.key == eventType.key
            }
        } else if (view is TextView) {
            selectEventType(view, eventType)
        }
    }

    fun onVisibilityChanged(visible: Boolean) {
    }

    override fun onSelectionCleared() {
    }

    /**
     * The chip always gets the selected look, but the type is added only when its key is absent,
     * so select-all never adds duplicates.
     */
    private fun selectEventType(textView: TextView, eventType: EventType) {
        textView.setTextColor(Color.WHITE)
        textView.background = ResourcesCompat.getDrawable(context.resources, R.drawable.chip_filter_selected, null)
        val eventTypes = filter.eventTypes.map(EventType::key)
        if ((eventTypes.firstOrNull { it == eventType.key } != null).not()) {
            filter.eventTypes.add(eventType)
        }
    }

    override fun onDateSelected(date: Date, isSelected: Boolean) {
        // Forwards the selection straight back to the calendar view.
        calendarView.onDateSelected(date, isSelected)
    }

    /**
     * The back arrow is hidden only while the shown month is the current month and visible for any
     * other month.
     */
    override fun onMonthChanged(date: Date) {
        if (calendarView.isSameMonth(Calendar.getInstance(Locale.getDefault()),
                        calendarView.currentCalendar!!)) {
            leftButton.visibility = View.INVISIBLE
        } else {
            leftButton.visibility = View.VISIBLE
        }
    }

    override fun onFilterDropdownToggled(isVisible: Boolean) {
        onVisibilityChanged(isVisible)
    }

    interface SearchFiltersCallback {
        fun onFiltersSaved(filters: QueryFilter)
        fun onDatesSaved(dates: List<DateFilter>)
        fun onCuisineClicked()
        fun onCloseClicked()
        fun onDietsLabelClicked()
        fun onLanguageClicked()
    }

    /**
     * selected1 belongs to o2 and selected2 to o1, so the comparison is reversed: with o1 selected
     * and o2 not, compareValues(false, true) is -1 and o1 sorts first. Selected items come first,
     * and sortedWith keeps the original order within each group.
     */
    class SelectedFirstComparator<T>(val keys: List<String>) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val selected1 = keys.firstOrNull { it == (o2 as EventType).key } != null
            val selected2 = keys.firstOrNull { it == (o1 as EventType).key } != null
            return compareValues(selected1, selected2)
        }
    }
}
