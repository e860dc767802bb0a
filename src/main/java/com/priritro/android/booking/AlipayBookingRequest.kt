/*
 * Wraps an EventLight as a booking request and makes it Parcelable by parcelling only that event,
 * so the nested creator rebuilds the request from EventLight's own parcel data.
 */
package com.priritro.android.booking

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.priritro.android.event.EventLight

@Keep
class AlipayBookingRequest(
    override val event: EventLight,
) : BookingRequest(event), Parcelable {

    override fun writeToParcel(dest: Parcel, flag: Int) {
        // Only the event is written, so createFromParcel must read back exactly EventLight's
        // format and nothing else.
        event.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlipayBookingRequest> = AlipayBookingRequestCreator()
    }

    class AlipayBookingRequestCreator : Parcelable.Creator<AlipayBookingRequest> {

        override fun newArray(size: Int): Array<AlipayBookingRequest?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel?): AlipayBookingRequest {
            return AlipayBookingRequest(EventLight.CREATOR.createFromParcel(source))
        }
    }
}
