/*
 * Keeps one day model per calendar day, made by a Builder the first time it is asked for, along
 * with the list of selected Dates. Days and selections are matched by their yyyy-MM-dd text, so
 * the time of day is ignored. toggleSelection edits the list; in single mode it drops the other
 * days and raises a redraw flag that needsRedraw hands out once. Every read through get or
 * getOrCreate refreshes the day's selected state from the list.
 */
package com.priritro.android.calendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The days of a CustomCalendarView and their selection. Days are kept per calendar day, whatever
 * the time of the Date given; with single selection, selecting a day deselects the others.
 */
public class CalendarModel<T extends DayModel> {

	private final DayModel.Builder<T> builder;
	private final Map<String, T> days = new HashMap<>();
	/**
	 * The Dates as given, times included; a list passed to the constructor may hold several for
	 * one day.
	 */
	private final List<Date> selectedDates;
	private boolean multiSelect;
	private boolean redraw;

	public CalendarModel(DayModel.Builder<T> builder, boolean multiSelect) {
		this.builder = builder;
		this.multiSelect = multiSelect;
		this.selectedDates = new ArrayList<>();
	}

	/** Days picked freely, starting with these selected. */
	public CalendarModel(DayModel.Builder<T> builder, List<Date> selectedDates) {
		this(builder, true);
		this.selectedDates.addAll(selectedDates);
	}

	/** Whether more than one day can be selected at a time. */
	public void setSelectionEnabled(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Uses the default time zone, so 9:00 and 23:30 on the same day give the same key. Locale.US
	 * gives the same digits whatever the device's language.
	 */
	private static String key(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** Replaces the day model of a date. */
	protected void put(Date date, T day) {
		day.setSelected(isSelected(date));
		days.put(key(date), day);
	}

	public List<Date> getSelectedDates() {
		return selectedDates;
	}

	public boolean isSelected(Date date) {
		for (Date selected : selectedDates) {
			if (key(selected).equals(key(date))) return true;
		}
		return false;
	}

	public T get(Date date) {
		return getOrCreate(date);
	}

	public T getOrCreate(Date date) {
		T day = days.get(key(date));
		if (day == null) {
			day = builder.build(date);
			days.put(key(date), day);
		}
		day.setSelected(isSelected(date));
		return day;
	}

	/** @return whether the date is selected now. */
	public boolean toggleSelection(Date date) {
		if (isSelected(date)) {
			// Walks backwards so removals don't shift the indices still to visit, and drops every
			// entry for the day, not just the first.
			for (int i = selectedDates.size() - 1; i >= 0; i--) {
				if (key(selectedDates.get(i)).equals(key(date))) selectedDates.remove(i);
			}
			return false;
		}
		// Example: in single mode with day 3 selected, a tap on day 5 leaves just day 5 in the
		// list and raises redraw, so the caller learns that day 3 changed too.
		if (!multiSelect && !selectedDates.isEmpty()) {
			selectedDates.clear();
			redraw = true;
		}
		selectedDates.add(date);
		return true;
	}

	/** True once after a toggle that changed other days than the one tapped. */
	public boolean needsRedraw() {
		boolean needed = redraw;
		redraw = false;
		return needed;
	}

	public boolean isDisabled(Date date) {
		return false;
	}

	public boolean hasEvent(Date date) {
		return false;
	}

	public void clearSelection() {
		selectedDates.clear();
		// Cached day models are reset as well, since they keep the selected state they were last
		// given.
		for (T day : days.values()) day.setSelected(false);
	}

	public T getSelectedCalendarDay() {
		return selectedDates.isEmpty() ? null : get(selectedDates.get(0));
	}

	public List<T> getSelectedCalendarDays() {
		List<T> selected = new ArrayList<>();
		for (Date date : selectedDates) selected.add(get(date));
		return selected;
	}
}
