/*
 * Groups what is scheduled for one event: its requests, plus bookings split into pending and
 * confirmed lists. addBooking sorts each booking into a list on the way in, and the has-methods
 * read those lists, treating the statuses "request_information" and "schedule" apart from other
 * pending bookings. Equality depends on the event id alone. The object parcels as the event
 * followed by three count-prefixed lists, and the creator reads them back in the same order.
 */
package com.priritro.android.host.planning

import android.os.Parcel
import android.os.Parcelable
import com.priritro.android.booking.BookingEvent
import com.priritro.android.booking.RequestData
import com.priritro.android.event.EventLight
import com.priritro.android.helpers.ListUtils
import com.priritro.android.helpers.creatorOf

class EventDay(
        val event: EventLight,
        val requests: MutableList<RequestData> = mutableListOf<RequestData>(),
        val confirmedBookings: MutableList<BookingEvent> = mutableListOf<BookingEvent>(),
        val pendingBookings: MutableList<BookingEvent> = mutableListOf<BookingEvent>()
) : Parcelable {

    /**
     * A booking that is neither pending nor successful is dropped. Pending is checked first, so a
     * booking that reports both goes only into the pending list.
     */
    fun addBooking(booking: BookingEvent) {
        if (booking.isPending) {
            pendingBookings.add(booking)
        } else if (booking.isSuccessful) {
            confirmedBookings.add(booking)
        }
    }

    fun addRequest(request: RequestData) {
        requests.add(request)
    }

    /**
     * Compares only event ids, so two instances for the same event with different bookings or
     * requests are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as EventDay

        if (event.id != other.event.id) return false

        return true
    }

    fun hasConfirmedBookings() = ListUtils.isNotEmpty(confirmedBookings)

    /**
     * True when at least one pending booking has a status other than the two listed.
     * hasPendingPaymentBookings covers those two, so a list holding one of each kind makes both
     * methods true.
     */
    fun hasPendingBookings() = pendingBookings
            .filterNot { booking -> booking.status == "request_information" || booking.status == "schedule" }
            .isNotEmpty()

    fun hasPendingPaymentBookings() = pendingBookings
            .any { booking -> booking.status == "request_information" || booking.status == "schedule" }

    override fun hashCode(): Int {
        return event.hashCode()
    }

    override fun describeContents(): Int = 0

    /**
     * Layout is the event, then for each list its size followed by that many entries.
     * createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        event.writeToParcel(dest, 0)

        dest?.writeInt(requests.size)
        requests.forEach { it.writeToParcel(dest, 0) }

        dest?.writeInt(confirmedBookings.size)
        confirmedBookings.forEach { it.writeToParcel(dest, 0) }

        dest?.writeInt(pendingBookings.size)
        pendingBookings.forEach { it.writeToParcel(dest, 0) }
    }

    companion object {
        @JvmField
        val CREATOR = EventDayCreator()
    }

    class EventDayCreator: Parcelable.Creator<EventDay> {
        override fun createFromParcel(parcel: Parcel?): EventDay {

            val event = EventLight.CREATOR.createFromParcel(parcel)

            // Each count sizes its list and sets how many items to read. For example, counts 2, 0
            // and 1 read two requests, no confirmed bookings and one pending booking.
            val requestCount = parcel!!.readInt()
            val requests = ArrayList<RequestData>(requestCount).apply {
                repeat(requestCount) { add(creatorOf<RequestData>().createFromParcel(parcel)) }
            }

            val confirmedCount = parcel.readInt()
            val confirmedBookings = ArrayList<BookingEvent>(confirmedCount).apply {
                repeat(confirmedCount) { add(BookingEvent.CREATOR.createFromParcel(parcel)) }
            }

            val pendingBookingsCount = parcel.readInt()
            val pendingBookings = ArrayList<BookingEvent>(pendingBookingsCount).apply {
                repeat(pendingBookingsCount) { add(BookingEvent.CREATOR.createFromParcel(parcel)) }
            }

            return EventDay(event, requests, confirmedBookings, pendingBookings)
        }

        override fun newArray(size: Int): Array<EventDay?> = arrayOfNulls(size)
    }
}
