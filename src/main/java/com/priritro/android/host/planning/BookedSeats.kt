/*
 * Holds a count of booked seats, which Gson maps from the JSON field "total". It travels between
 * Android components as a Parcelable that writes just one int.
 */
package com.priritro.android.host.planning

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Booked seats count.
 *
 * @property total the total number of booked seats.
 */
@Keep
class BookedSeats(
        @SerializedName("total")
        val total: Int = 0
): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) = dest!!.writeInt(total)

    companion object {
        @JvmField
        val CREATOR = BookedSeatsCreator()
    }

    class BookedSeatsCreator : Parcelable.Creator<BookedSeats> {
        override fun newArray(size: Int): Array<BookedSeats?> = arrayOfNulls(size)

        /**
         * Reads back the single int that writeToParcel wrote. The constructor's default of 0
         * applies only when no argument is given.
         */
        override fun createFromParcel(source: Parcel?): BookedSeats = BookedSeats(source!!.readInt())
    }
}
