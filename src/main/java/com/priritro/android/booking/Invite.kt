/*
 * Holds an invite as parsed by Gson from JSON, with snake_case names, and also implements
 * Parcelable by hand so it can travel in intents or bundles. writeToParcel and the Parcel
 * constructor must stay in the same order: eventId, requestId, date, event, request, inviteToken,
 * schedule, bookings. Each nullable non-string value is preceded by an int flag, 1 for present and
 * 0 for null. The bookings list also carries its size after the flag. Changing the order or a flag
 * on one side only breaks reading for every field after it.
 */
package com.priritro.android.booking

import com.priritro.android.helpers.creatorOf
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.event.EventLight
import com.priritro.android.host.planning.Schedule

import java.util.ArrayList

data class Invite(
        @Expose @SerializedName("event_id") val eventId: Long,
        @Expose @SerializedName("request_id") val requestId: Long? = null,
        @Expose @SerializedName("date") val date: String?,
        @Expose @SerializedName("event") val event: EventLight,
        @Expose @SerializedName("request") val request: RequestData? = null,
        @Expose @SerializedName("invite_token") val inviteToken: String?,
        @Expose @SerializedName("schedule") val schedule: Schedule? = null,
        @Expose @SerializedName("bookings") val bookings: List<BookingLight>? = null) : Parcelable {
    /**
     * Reads each flag before its value, mirroring writeToParcel. For two bookings the parcel holds
     * 1, 2 and then two BookingLight entries, and (1..2) adds both. An empty list writes 1, 0, so
     * (1..0) is an empty range and gives back an empty list rather than null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            EventLight.CREATOR.createFromParcel(parcel) as EventLight,
            if (parcel.readInt() != 0) creatorOf<RequestData>().createFromParcel(parcel) as RequestData else null,
            parcel.readString(),
            if (parcel.readInt() != 0) Schedule.CREATOR.createFromParcel(parcel) as Schedule else null,
            if (parcel.readInt() != 0) ArrayList<BookingLight>().also {
                (1..parcel.readInt()).forEach { _ ->
                    it.add(BookingLight.CREATOR.createFromParcel(parcel) as BookingLight)
                }
            } else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
        if (requestId != null) {
            parcel.writeInt(1)
            parcel.writeLong(requestId)
        } else {
            parcel.writeInt(0)
        }
        // Parcel.writeString accepts null itself, so date and inviteToken need no presence flag.
        parcel.writeString(date)
        // The event is non-null, so it is written with no flag and read straight back through
        // EventLight.CREATOR.
        event.writeToParcel(parcel, 0)
        if (request != null) {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(inviteToken)
        if (schedule != null) {
            parcel.writeInt(1)
            schedule.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (bookings != null) {
            parcel.writeInt(1)
            parcel.writeInt(bookings.size)
            bookings.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion, named CREATOR, to rebuild Invite objects and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Invite> {
        override fun createFromParcel(parcel: Parcel): Invite {
            return Invite(parcel)
        }

        override fun newArray(size: Int): Array<Invite?> {
            return arrayOfNulls(size)
        }
    }
}
