/*
 * Carries optional seat, price and property changes for an event, with JSON keys max_seats, price
 * and properties. Parcelling pairs writeToParcel with CREATOR.createFromParcel, which must read
 * the values in exactly the order they were written. Each nullable field goes out as a flag (1 for
 * present, 0 for null), then its value. The map goes out as a flag, a count, then key and value
 * strings in turns.
 */
package com.priritro.android.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventUpdateBody(
        @Expose
        @SerializedName("max_seats")
        val maxSeats: Int? = null,
        @Expose
        @SerializedName("price")
        val price: Int? = null,
        @Expose
        @SerializedName("properties")
        val properties: HashMap<String, String>? = null) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EventUpdateBody> = object : Parcelable.Creator<EventUpdateBody> {
            override fun createFromParcel(source: Parcel): EventUpdateBody = EventUpdateBody(
                    maxSeats = if (source.readInt() != 0) source.readInt() else null,
                    price = if (source.readInt() != 0) source.readInt() else null,
                    properties =
                    if (source.readInt() != 0) {
                        // For a map {a=1, b=2}, the parcel holds 1, 2, a, 1, b, 2. The count sets
                        // the map's capacity and counts down the pairs.
                        val size = source.readInt()
                        HashMap<String, String>(size).apply {
                            var i = size
                            while (i != 0) {
                                put(source.readString(), source.readString())
                                i--
                            }
                        }
                    } else null)
            override fun newArray(size: Int): Array<EventUpdateBody?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (maxSeats != null) {
            dest.writeInt(1)
            dest.writeInt(maxSeats)
        } else {
            dest.writeInt(0)
        }
        if (price != null) {
            dest.writeInt(1)
            dest.writeInt(price)
        } else {
            dest.writeInt(0)
        }

        if (properties != null) {
            dest.writeInt(1)
            dest.writeInt(properties.size)
            properties.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        } else {
            dest.writeInt(0)
        }
    }
}
