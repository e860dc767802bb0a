/*
 * Bundles the schedule, booking, request and event lists of one planning payload. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.priritro.android.host.planning

import androidx.annotation.Keep
import com.priritro.android.booking.BookingEvent
import com.priritro.android.booking.RequestData
import com.priritro.android.event.EventLight

@Keep
class Planning(
    val schedule: List<Schedule>,
    val bookings: List<BookingEvent>,
    val requests: List<RequestData>,
    val events: List<EventLight>
)
