/*
 * Holds one day of a planning as received from the API: the date text, seven lists of event,
 * booking and request ids, the booked seats and an optional map of per-event overrides keyed by
 * event id text. Gson fills the fields through their serialized names, while each predicate method
 * tests whether one id list is non-empty. The object also travels between Android components as a
 * Parcelable. writeToParcel and ScheduleCreator must walk the fields in the same order, since a
 * parcel carries no field names.
 */
package com.priritro.android.host.planning

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.priritro.android.data.ApiUtils
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.helpers.ListUtils
import java.util.ArrayList
import java.util.HashMap
import org.joda.time.LocalDate

@Keep
class Schedule(
        @SerializedName("date")
        val dateString: String,
        @SerializedName("opened_event_ids")
        val openedEventIds: List<Long>,
        @SerializedName("closed_event_ids")
        val closedEventIds: List<Long>,
        @SerializedName("bookable_event_ids")
        val bookableEventIds: List<Long>,
        @SerializedName("requestable_event_ids")
        val requestableEventIds: List<Long>,
        @SerializedName("booking_ids")
        val bookingIds: List<Long>,
        @SerializedName("request_ids")
        val requestIds: List<Long>,
        @SerializedName("instant_booking_event_ids")
        val instantBookingEventIds: List<Long>,
        @SerializedName("booked_seats")
        val bookedSeats: BookedSeats,
        @SerializedName("overrides")
        val overrides: HashMap<String, EventOverrides>? = null) : Parcelable {


    /**
     * Parsed from dateString through ApiUtils on every access and never cached, so repeated reads
     * repeat the parse.
     */
    val date: LocalDate
        get() = ApiUtils.parseLocalDate(dateString)

    // The override only counts if it actually changes something on the event
    fun getOverride(event: EventLight): EventOverrides? {
        // Keys are the event id as decimal text, so event 42 is looked up under "42". A null map
        // or a missing key gives a null override, and a null override comes back as null whichever
        // way the check below goes.
        val override = overrides?.get(event.id.toString())
        return if (event.copy(overrides = override).hasOverrides()) override else null
    }

    /**
     * Each of these predicates looks at exactly one id list and ignores the rest, so a day can be
     * open, closed and bookable at the same time.
     */
    fun hasBookings(): Boolean {
        return ListUtils.isNotEmpty(bookingIds)
    }

    fun hasInstantBookings(): Boolean {
        return ListUtils.isNotEmpty(instantBookingEventIds)
    }

    /**
     * Depends only on closedEventIds. A day that lists any closed event id counts as unavailable,
     * even when it also has opened events.
     */
    fun isAvailable(): Boolean = isClosed().not()

    fun isBookable(): Boolean {
        return ListUtils.isNotEmpty(bookableEventIds)
    }

    fun isClosed(): Boolean {
        return ListUtils.isNotEmpty(closedEventIds)
    }

    fun isOpen(): Boolean {
        return ListUtils.isNotEmpty(openedEventIds)
    }

    fun isRequestable(): Boolean {
        return ListUtils.isNotEmpty(requestableEventIds)
    }

    /**
     * No file descriptors are written, so the contents mask stays 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The layout is the date string, then seven long lists in field order, each written as an
        // int count followed by that many longs, then the booked seats, then the overrides block.
        // For openedEventIds = [5, 9] this writes 2, 5, 9. ScheduleCreator reads everything back
        // in this exact order, so reordering a field or adding one means changing both sides
        // together.
        parcel.writeString(dateString)
        parcel.writeInt(openedEventIds.size)
        openedEventIds.forEach {
            parcel.writeLong(it)
        }

        parcel.writeInt(closedEventIds.size)
        closedEventIds.forEach {
            parcel.writeLong(it)
        }

        parcel.writeInt(bookableEventIds.size)
        bookableEventIds.forEach {
            parcel.writeLong(it)
        }

        parcel.writeInt(requestableEventIds.size)
        requestableEventIds.forEach {
            parcel.writeLong(it)
        }

        parcel.writeInt(bookingIds.size)
        bookingIds.forEach {
            parcel.writeLong(it)
        }

        parcel.writeInt(requestIds.size)
        requestIds.forEach {
            parcel.writeLong(it)
        }

        parcel.writeInt(instantBookingEventIds.size)
        instantBookingEventIds.forEach {
            parcel.writeLong(it)
        }

        // BookedSeats writes its own fields here. Its creator must consume exactly those values,
        // or every read after it shifts.
        bookedSeats.writeToParcel(parcel, 0)

        // A leading int flag separates a null map (0) from a present one (1, then the size and the
        // key/value pairs). This way an empty map comes back as an empty map rather than as null.
        if (overrides != null) {
            parcel.writeInt(1)
            parcel.writeInt(overrides.size)
            overrides.forEach {
                parcel.writeString(it.key)
                it.value.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Schedule> = ScheduleCreator()
    }

    @Suppress("UNCHECKED_CAST")
    class ScheduleCreator : Parcelable.Creator<Schedule> {
        override fun createFromParcel(parcel: Parcel): Schedule {
            return Schedule(parcel.readString(),
                    ArrayList<Long>().apply {
                        // Each list is rebuilt by counting its prefixed length down to zero, so a
                        // count of 0 gives an empty list. The seven blocks map by position onto
                        // the constructor's seven list parameters, which matches the write order.
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    ArrayList<Long>().apply {
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    ArrayList<Long>().apply {
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    ArrayList<Long>().apply {
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    ArrayList<Long>().apply {
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    ArrayList<Long>().apply {
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    ArrayList<Long>().apply {
                        var length = parcel.readInt()
                        while (length != 0) {
                            add(parcel.readLong())
                            length -= 1
                        }
                    },
                    BookedSeats.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0)
                        hashMapOf<String, EventOverrides>().apply {
                            var length = parcel.readInt()
                            while (length != 0) {
                                put(parcel.readString(), EventOverrides.CREATOR.createFromParcel(parcel))
                                length -= 1
                            }
                        }
                    else
                        null
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Schedule?> {
            return arrayOfNulls(size)
        }
    }
}
