/*
 * Carries what the planning-update sheet is built from: a date, the event day, and an optional
 * status, overrides and request. showEventUpdate passes it to PlanningUpdateFragment.newInstance.
 * Each optional object is parceled after a 1 or 0 marker so the creator knows whether to read it,
 * and status goes in as a nullable string.
 */
package com.priritro.android.host.planning

import android.os.Parcel
import android.os.Parcelable
import com.priritro.android.booking.RequestData
import com.priritro.android.event.EventOverrides
import com.priritro.android.helpers.creatorOf
import java.util.Date

class EventUpdate(
        val date: Date,
        val eventDay: EventDay,
        val status: String? = null,
        val overrides: EventOverrides? = null,
        val request: RequestData? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes the date, the event day and the status, then overrides and request, each behind its
     * 1/0 flag. The creator depends on this sequence.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest!!.apply {
            writeSerializable(date)
            eventDay.writeToParcel(this, 0)
            writeString(status)

            if (overrides != null) {
                writeInt(1)
                overrides.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (request != null) {
                writeInt(1)
                request.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = EventUpdateCreator()
    }

    class EventUpdateCreator : Parcelable.Creator<EventUpdate> {
        override fun createFromParcel(parcel: Parcel?): EventUpdate {
            // Named arguments are evaluated in the order written here, which matches the write
            // order, so each flag is read right before the object it guards. The date was written
            // with writeSerializable and is cast back to Date.
            return EventUpdate(
                    date = parcel!!.readSerializable() as Date,
                    eventDay = EventDay.CREATOR.createFromParcel(parcel),
                    status = parcel.readString(),
                    overrides = if (parcel.readInt() != 0) EventOverrides.CREATOR.createFromParcel(parcel) else null,
                    request = if (parcel.readInt() != 0) creatorOf<RequestData>().createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<EventUpdate?> = arrayOfNulls(size)
    }
}
