/*
 * Builds the requests that change a host's planning over several days at once. Each factory walks
 * the given HostDays in order and appends one ScheduleUpdate per day, built for one kind of
 * change: closing, opening, making requestable, or turning instant booking off or on. When a day
 * has a selected event, the ids sent are narrowed to that event's id. Otherwise the full candidate
 * list is sent, or an empty list for the instant booking changes. An empty input gives an update
 * with no entries.
 */
package com.priritro.android.host.planning.update

import androidx.annotation.Keep
import com.priritro.android.helpers.ListUtils
import com.priritro.android.host.planning.HostDay
import org.joda.time.LocalDate

@Keep
class PlanningUpdate {
    /**
     * Entries appear in the same order as the HostDays passed to the factory.
     */
    internal var schedule: MutableList<ScheduleUpdate> = ArrayList()

    companion object {

        @JvmStatic
        fun closingUpdate(hostDays: List<HostDay>): PlanningUpdate {
            val planningUpdate = PlanningUpdate()
            if (ListUtils.isNotEmpty(hostDays)) {
                for (hostDay in hostDays) {
                    // The ids to close are the day's opened ids plus its requestable ids. With
                    // opened [1, 2], requestable [3] and a selected event with id 2, only [2] is
                    // sent. With a selected id of 4 the list sent is empty, and with no selection
                    // [1, 2, 3] is sent.
                    var closedEventIds = hostDay.openedEventDayIds
                    closedEventIds.addAll(hostDay.requestableEventDayIds)
                    planningUpdate.schedule.add(ScheduleUpdate.closingDates(
                            LocalDate.fromDateFields(
                                    hostDay.date),
                            if (hostDay.selectedEventDay != null) closedEventIds
                                    .filter { id -> id == hostDay.selectedEventDay.event.id } else closedEventIds))
                }
            }

            return planningUpdate
        }

        @JvmStatic
        fun openingUpdate(hostDays: List<HostDay>): PlanningUpdate {
            val planningUpdate = PlanningUpdate()
            if (ListUtils.isNotEmpty(hostDays)) {
                for (hostDay in hostDays) {
                    // Opening targets the closed and requestable ids; the selected-event filter
                    // works as in closingUpdate.
                    var openedEventIds = hostDay.closedEventDayIds
                    openedEventIds.addAll(hostDay.requestableEventDayIds)
                    planningUpdate.schedule.add(ScheduleUpdate.openingDates(
                            LocalDate.fromDateFields(
                                    hostDay.date),
                            if (hostDay.selectedEventDay != null) openedEventIds
                                    .filter { id -> id == hostDay.selectedEventDay.event.id } else openedEventIds))
                }
            }

            return planningUpdate
        }

        @JvmStatic
        fun requestableUpdate(hostDays: List<HostDay>): PlanningUpdate {
            val planningUpdate = PlanningUpdate()
            if (ListUtils.isNotEmpty(hostDays)) {
                for (hostDay in hostDays) {
                    // Making days requestable targets the opened and closed ids, with the same
                    // selection rule as above.
                    var requestableEventIds = hostDay.openedEventDayIds
                    requestableEventIds.addAll(hostDay.closedEventDayIds)
                    planningUpdate.schedule.add(ScheduleUpdate.requestableDates(
                            LocalDate.fromDateFields(
                                    hostDay.date),
                            if (hostDay.selectedEventDay != null) requestableEventIds
                                    .filter { id -> id == hostDay.selectedEventDay.event.id } else requestableEventIds))
                }
            }

            return planningUpdate
        }


        @JvmStatic
        fun disableInstantBooking(hostDays: List<HostDay>): PlanningUpdate {
            val planningUpdate = PlanningUpdate()
            if (ListUtils.isNotEmpty(hostDays)) {
                for (hostDay in hostDays) {
                    planningUpdate.schedule.add(ScheduleUpdate.disableInstantBooking(
                            LocalDate.fromDateFields(
                                    hostDay.date),
                            if (hostDay.selectedEventDay != null) hostDay.eventDayIds
                                    .filter { id -> id == hostDay.selectedEventDay.event.id } else emptyList()))
                }
            }

            return planningUpdate
        }

        @JvmStatic
        fun enableInstantBooking(hostDays: List<HostDay>): PlanningUpdate {
            val planningUpdate = PlanningUpdate()
            if (ListUtils.isNotEmpty(hostDays)) {
                for (hostDay in hostDays) {
                    planningUpdate.schedule.add(ScheduleUpdate.enableInstantBooking(
                            LocalDate.fromDateFields(
                                    hostDay.date),
                            if (hostDay.selectedEventDay != null) hostDay.eventDayIds
                                    .filter { id -> id == hostDay.selectedEventDay.event.id } else emptyList()))
                }
            }

            return planningUpdate
        }
    }
}
