/*
 * Payload for a change to one date's schedule: each static factory sets one or two event-id lists
 * and leaves the others empty. Fields are private with snake_case names and no getters, and @Keep
 * keeps them as written so reflection sees those names.
 */
package com.priritro.android.host.planning.update;

import androidx.annotation.Keep;

import com.priritro.android.data.ApiUtils;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;

@Keep
class ScheduleUpdate {

    private final String date;
    /**
     * Each list starts empty, so a factory-built payload carries empty lists rather than null for
     * the categories it does not touch.
     */
    private List<Long> open_event_ids = new LinkedList<>();
    private List<Long> requestable_event_ids = new LinkedList<>();
    private List<Long> close_event_ids = new LinkedList<>();
    private List<Long> instant_booking_event_ids = new LinkedList<>();

    private ScheduleUpdate(LocalDate date) {
        // The date is held as the string from ApiUtils.formatDate, not as a LocalDate.
        this.date = ApiUtils.formatDate(date);
    }

    static ScheduleUpdate closingDates(LocalDate date, List<Long> close_event_ids) {
        ScheduleUpdate scheduleUpdate = new ScheduleUpdate(date);
        // The caller's list is assigned, not copied, so later changes to it show up in this
        // payload.
        scheduleUpdate.close_event_ids = close_event_ids;

        return scheduleUpdate;
    }

    /**
     * Body matches openingDates: the ids go in as open and instant_booking_event_ids stays empty.
     */
    static ScheduleUpdate disableInstantBooking(LocalDate date, List<Long> open_event_ids) {
        ScheduleUpdate scheduleUpdate = new ScheduleUpdate(date);
        scheduleUpdate.open_event_ids = open_event_ids;

        return scheduleUpdate;
    }

    static ScheduleUpdate enableInstantBooking(LocalDate date, List<Long> instant_booking_event_ids) {
        ScheduleUpdate scheduleUpdate = new ScheduleUpdate(date);
        scheduleUpdate.instant_booking_event_ids = instant_booking_event_ids;
        // The same list object fills both fields, so enabling instant booking also marks those
        // events open.
        scheduleUpdate.open_event_ids = instant_booking_event_ids;

        return scheduleUpdate;
    }

    static ScheduleUpdate openingDates(LocalDate date, List<Long> open_event_ids) {
        ScheduleUpdate scheduleUpdate = new ScheduleUpdate(date);
        scheduleUpdate.open_event_ids = open_event_ids;

        return scheduleUpdate;
    }

    static ScheduleUpdate requestableDates(LocalDate date, List<Long> requestable_event_ids) {
        ScheduleUpdate scheduleUpdate = new ScheduleUpdate(date);
        scheduleUpdate.requestable_event_ids = requestable_event_ids;

        return scheduleUpdate;
    }
}
