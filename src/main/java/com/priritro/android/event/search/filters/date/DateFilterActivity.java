/*
 * Calendar screen for picking event dates. It receives earlier picks as DateFilter extras under
 * SELECTED_DATES, shows them in a CustomCalendarView, and on save returns the calendar's current
 * selection under the same key with RESULT_OK. The calendar is set to start weeks on Monday, hide
 * overflow dates, disable past days and keep to a single day, and this activity listens for its
 * date and month changes. The left button's visibility follows whether the shown month is today's
 * month, so today must be set in onCreate before any month change arrives.
 */
package com.priritro.android.event.search.filters.date;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.priritro.android.R;
import com.priritro.android.activities.BaseActivity;
import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.calendar.CalendarListener;
import com.priritro.android.calendar.CalendarModel;
import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.calendar.DayModel;
import com.priritro.android.helpers.ActivityHelper;
import com.priritro.android.helpers.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFilterActivity extends BaseActivity implements View.OnClickListener, CalendarListener
{
	protected CustomCalendarView calendarView;

	private Calendar today;

	private View leftButton;

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getTitleResId());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public static Intent createIntent(Context context, ArrayList<? extends Parcelable> selectedDates)
	{
		Intent intent = new Intent(context, DateFilterActivity.class);
		intent.putParcelableArrayListExtra("SELECTED_DATES", selectedDates);
		return intent;
	}

	/**
	 * Builds one analytics value by appending each formatted date followed by a comma, so two
	 * dates give "d1,d2," with a trailing comma; an empty list sends no event.
	 */
	private void trackDates(List<DateFilter> checked)
	{
		if (ListUtils.isNotEmpty(checked))
		{
			String value = "";
			for (DateFilter dateFilter : checked)
			{
				value += AnalyticsTracker.formatDate(dateFilter.date) + ",";
			}
			AnalyticsTracker.trackFilter(this, "dates", value);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.save)
		{
			// Each selected Date is wrapped in a DateFilter so the result uses the same extra key
			// and item type that the caller passed in.
			Intent data = new Intent();
			List<Date> selectedDays = calendarView.getSelectedDays();
			ArrayList<DateFilter> selectedFilter = new ArrayList<>();
			for (Date date : selectedDays)
			{
				selectedFilter.add(new DateFilter(date));
			}
			data.putParcelableArrayListExtra("SELECTED_DATES", selectedFilter);
			trackDates(selectedFilter);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		ActivityHelper.setup(this);
		setupToolbar();

		findViewById(R.id.save).setOnClickListener(this);

		Intent intent = getIntent();

		// toDates yields an empty list when the extra is missing, so the model always gets a
		// non-null list.
		List<Date> selectedDates = toDates(intent.getParcelableArrayListExtra("SELECTED_DATES"));

		calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
		calendarView.setFirstDayOfWeek(Calendar.MONDAY);
		calendarView.setShowOverflowDate(false);
		calendarView.setDisablePastDays(true);
		calendarView.setSameDayOnly(true);
		// The model starts with the incoming dates and has its selection turned off; picks reach
		// the view through onDateSelected, which calls updateSelection.
		CalendarModel model = new CalendarModel<>(new DayModel.CalendarConfig(), selectedDates);
		model.setSelectionEnabled(false);
		calendarView.setModel(model);
		// Kept as a field because onMonthChanged compares every newly shown month against it.
		today = Calendar.getInstance(Locale.getDefault());
		calendarView.setCurrentCalendar(today);

		// The left button stays hidden while the current month is shown
		leftButton = findViewById(R.id.leftButton);
		leftButton.setVisibility(View.INVISIBLE);
		calendarView.setCalendarListener(this);

	}

	/**
	 * Copies each filter's date in order, nulls included; a null input gives an empty list.
	 */
	private List<Date> toDates(ArrayList<DateFilter> checkedFilters)
	{
		List<Date> models = new ArrayList<>();
		if (checkedFilters != null)
		{
			for (DateFilter dateFilter : checkedFilters)
			{
				models.add(dateFilter.date);
			}
		}
		return models;
	}

	@Override
	public void onSelectionCleared()
	{
		// Do nothing
	}

	@Override
	public void onDateSelected(Date date, boolean selected)
	{
		calendarView.updateSelection(date, selected);
	}

	@Override
	public void onMonthChanged(Date date)
	{
		// Hide or show the left button
		CustomCalendarView calendarView = this.calendarView;
		if (calendarView.isSameMonth(today, calendarView.getCurrentCalendar()))
		{
			leftButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFilterDropdownToggled(boolean isValid)
	{
		// Do nothing
	}

	@Override
	protected String getScreenName()
	{
		return "DatePicker";
	}

	protected int getLayoutResId()
	{
		return R.layout.activity_date_filters;
	}

	protected int getTitleResId()
	{
		return R.string.select_other_dates;
	}

}
