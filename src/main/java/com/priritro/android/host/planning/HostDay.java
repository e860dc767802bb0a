/*
 * Assembles a host's day from the month planning and answers the calendar's questions about it.
 * The Builder pairs each planned event with that day's bookings and requests, matched by event id
 * and date prefix, and picks the day's schedule. The schedule's id lists drive the opened,
 * requestable, closed and instant-booking answers. State queries go through consideredEvents, so
 * the filter narrows them, while the list getters cover every event.
 */
package com.priritro.android.host.planning;

import com.priritro.android.booking.BookingEvent;
import com.priritro.android.booking.RequestData;
import com.priritro.android.calendar.DayModel;
import com.priritro.android.event.EventLight;
import com.priritro.android.event.EventOverrides;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day of the host's planning, built from a MonthPlanning: an EventDay for each of the host's
 * events (with that day's bookings and requests) and the day's schedule. Every host event that is
 * not opened or requestable on the day counts among the closed ids. The event filter (setEvent)
 * narrows the day's states to one event, and selects it for the planning updates.
 */
public class HostDay implements DayModel {

	private final Date date;
	private final Schedule schedule;
	private final List<EventDay> eventDays;
	/**
	 * The event filter; null means every event of the day is considered.
	 */
	private EventDay event;
	/**
	 * setEvent sets this, but selectDay can move it on its own, so it can differ from the filter.
	 */
	private EventDay selectedEventDay;
	/**
	 * The calendar's selection of the day, independent of selectedEventDay.
	 */
	private boolean selected;
	/**
	 * Set once by markRequested and never cleared on this instance.
	 */
	private boolean requested;

	HostDay(Date date, Schedule schedule, List<EventDay> eventDays) {
		this.date = date;
		this.schedule = schedule;
		this.eventDays = eventDays;
	}

	/** Makes the HostDays of a month planning; with no planning, empty days. */
	public static class Builder implements DayModel.Builder<HostDay> {
		private final Planning planning;

		public Builder() {
			this(null);
		}

		public Builder(MonthPlanning monthPlanning) {
			// Without a month planning, every day built is empty.
			this.planning = monthPlanning != null ? monthPlanning.planning : null;
		}

		@Override
		public HostDay build(Date date) {
			// The date is turned into a local date in the default time zone before matching.
			LocalDate day = LocalDate.fromDateFields(date);
			if (planning == null) return new HostDay(date, null, new ArrayList<>());
			Schedule schedule = null;
			// The loop does not break, so when several schedules share the date, the last one
			// wins.
			for (Schedule candidate : planning.getSchedule()) {
				if (candidate.getDate().equals(day)) schedule = candidate;
			}
			List<EventDay> eventDays = new ArrayList<>();
			// Every event gets an EventDay, even with nothing on this day, so the id lists cover
			// all the host's events.
			for (EventLight event : planning.getEvents()) {
				EventDay eventDay = new EventDay(event, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
				for (BookingEvent booking : planning.getBookings()) {
					if (booking.getEventId() == event.getId() && isDay(booking.getDate(), day)) eventDay.addBooking(booking);
				}
				for (RequestData request : planning.getRequests()) {
					if (request.getEventId() == event.getId() && isDay(request.getDate(), day)) eventDay.addRequest(request);
				}
				eventDays.add(eventDay);
			}
			return new HostDay(date, schedule, eventDays);
		}

		private static boolean isDay(String date, LocalDate day) {
			// A prefix test: a date "yyyy-MM-dd" followed by a time matches that day, and a null
			// date matches none.
			return date != null && date.startsWith(day.toString());
		}
	}

	@Override
	public Date getDate() {
		return date;
	}

	public EventDay getEvent() {
		return event;
	}

	/** The event filter: null for all the day's events. */
	public void setEvent(EventDay event) {
		// Setting the filter also selects the same event day, replacing any choice made through
		// selectDay.
		this.event = event;
		this.selectedEventDay = event;
	}

	public EventDay getSelectedEventDay() {
		return selectedEventDay;
	}

	public void selectDay(EventDay eventDay) {
		this.selectedEventDay = eventDay;
	}

	public List<EventDay> getAllEvents() {
		// Returns a copy, so callers cannot change the day's events.
		return new ArrayList<>(eventDays);
	}

	private List<EventDay> consideredEvents() {
		// Unfiltered, the internal list itself is returned; the callers here only read it.
		if (event == null) return eventDays;
		List<EventDay> filtered = new ArrayList<>();
		for (EventDay eventDay : eventDays) {
			// Matches by event id, so the filter need not be one of this day's own instances.
			if (eventDay.getEvent().getId() == event.getEvent().getId()) filtered.add(eventDay);
		}
		return filtered;
	}

	private List<Long> scheduled(List<Long> ids) {
		// Always a fresh list: getClosedEventDayIds removes from it without touching the
		// schedule's lists, and a missing schedule or list gives an empty one.
		return schedule != null && ids != null ? new ArrayList<>(ids) : new ArrayList<>();
	}

	public List<Long> getEventDayIds() {
		List<Long> ids = new ArrayList<>();
		for (EventDay eventDay : eventDays) ids.add(eventDay.getEvent().getId());
		return ids;
	}

	public List<Long> getOpenedEventDayIds() {
		return scheduled(schedule == null ? null : schedule.getOpenedEventIds());
	}

	public List<Long> getRequestableEventDayIds() {
		return scheduled(schedule == null ? null : schedule.getRequestableEventIds());
	}

	public List<Long> getClosedEventDayIds() {
		// Keeps the ids of events that are neither opened nor requestable: with events 1, 2 and 3,
		// opened [1] and requestable [2], the result is [3].
		List<Long> ids = getEventDayIds();
		ids.removeAll(getOpenedEventDayIds());
		ids.removeAll(getRequestableEventDayIds());
		return ids;
	}

	private List<EventDay> withIds(List<Long> ids) {
		List<EventDay> found = new ArrayList<>();
		for (EventDay eventDay : eventDays) {
			// The order follows the planning's events; ids with no event here are dropped.
			if (ids.contains(eventDay.getEvent().getId())) found.add(eventDay);
		}
		return found;
	}

	public List<EventDay> getOpenedEventDays() {
		return withIds(getOpenedEventDayIds());
	}

	public List<EventDay> getRequestableEventDays() {
		return withIds(getRequestableEventDayIds());
	}

	/** The events closed on purpose on this day (not those never opened). */
	public List<EventDay> getClosedEventDays() {
		return withIds(scheduled(schedule == null ? null : schedule.getClosedEventIds()));
	}

	public List<EventDay> getEventsWithBookings() {
		List<EventDay> found = new ArrayList<>();
		for (EventDay eventDay : eventDays) {
			// Unfiltered: any event with confirmed or pending bookings counts.
			if (eventDay.hasConfirmedBookings() || !eventDay.getPendingBookings().isEmpty()) found.add(eventDay);
		}
		return found;
	}

	public List<EventDay> getEventsWithRequests() {
		List<EventDay> found = new ArrayList<>();
		for (EventDay eventDay : eventDays) {
			if (!eventDay.getRequests().isEmpty()) found.add(eventDay);
		}
		return found;
	}

	public EventOverrides getEventOverrides(long eventId) {
		if (schedule == null || schedule.getOverrides() == null) return null;
		// Overrides are keyed by the event id as text; the result is null with no schedule, no
		// overrides or no entry.
		return schedule.getOverrides().get(String.valueOf(eventId));
	}

	/** True until the day's requestable events have been shown once. */
	public boolean canRequest() {
		// With no requestable events this is false even before markRequested.
		return !requested && !getRequestableEventDayIds().isEmpty();
	}

	public void markRequested() {
		requested = true;
	}

	private boolean anyConsidered(List<Long> ids) {
		// Only considered events can match, so the filter applies here.
		for (EventDay eventDay : consideredEvents()) {
			if (ids.contains(eventDay.getEvent().getId())) return true;
		}
		return false;
	}

	@Override
	public boolean isOpened() {
		return anyConsidered(getOpenedEventDayIds());
	}

	public boolean isClosed() {
		// An opened event wins: with no filter, event 1 opened and event 2 closed, the day is not
		// closed.
		return !isOpened() && anyConsidered(scheduled(schedule == null ? null : schedule.getClosedEventIds()));
	}

	public boolean isInstantBookingOn() {
		return anyConsidered(scheduled(schedule == null ? null : schedule.getInstantBookingEventIds()));
	}

	/** Some opened event of the day can have instant bookings. */
	public boolean canActivateInstantBooking() {
		// Walks the opened events in planning order and keeps those the filter allows; contains
		// compares the same EventDay instances.
		for (EventDay eventDay : withIds(getOpenedEventDayIds())) {
			if (consideredEvents().contains(eventDay) && eventDay.getEvent().isInstantBookable()) return true;
		}
		return false;
	}

	private List<BookingEvent> bookings(boolean confirmed) {
		List<BookingEvent> bookings = new ArrayList<>();
		for (EventDay eventDay : consideredEvents()) {
			// Bookings are collected from considered events only, so the filter narrows every
			// booking state.
			bookings.addAll(confirmed ? eventDay.getConfirmedBookings() : eventDay.getPendingBookings());
		}
		return bookings;
	}

	/** A private event (an occasion) is booked on this day. */
	public boolean isBookedWithParty() {
		for (BookingEvent booking : bookings(true)) {
			// A booking with an occasion is the party case; a day can be booked both ways at once.
			if (booking.getOccasion() != null) return true;
		}
		return false;
	}

	public boolean isBookedWithSingleSeats() {
		for (BookingEvent booking : bookings(true)) {
			if (booking.getOccasion() == null) return true;
		}
		return false;
	}

	@Override
	public boolean isLocked() {
		// The calendar locks exactly the closed days.
		return isClosed();
	}

	@Override
	public boolean isPast() {
		// Today does not count as past; the comparison uses the default time zone.
		return LocalDate.fromDateFields(date).isBefore(LocalDate.now());
	}

	@Override
	public boolean isInstantBooking() {
		return isInstantBookingOn();
	}

	@Override
	public boolean isConfirmed() {
		// True for any confirmed booking of a considered event.
		return !bookings(true).isEmpty();
	}

	@Override
	public boolean isRequest() {
		for (EventDay eventDay : consideredEvents()) {
			for (RequestData request : eventDay.getRequests()) {
				// Counts requests that are pending and not yet approved; an approved request
				// counts for isRequestAccepted instead, whatever its pending state.
				if (request.isPending() && request.getApprovedAt() == null) return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRequestAccepted() {
		for (EventDay eventDay : consideredEvents()) {
			for (RequestData request : eventDay.getRequests()) {
				if (request.getApprovedAt() != null) return true;
			}
		}
		return false;
	}

	@Override
	public boolean isPending() {
		// True for pending bookings of considered events only.
		return !bookings(false).isEmpty();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		// Only stored here; it does not change selectedEventDay.
		this.selected = selected;
	}
}
