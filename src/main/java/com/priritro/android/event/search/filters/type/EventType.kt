/*
 * Holds one event type as Gson decodes it from the "type" and "localized_type" JSON fields. It is
 * Parcelable, so it can be passed between Android components by writing and reading its two
 * strings.
 */
package com.priritro.android.event.search.filters.type

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventType(
        @SerializedName("type") val key: String,
        @SerializedName("localized_type") val label: String
) : Parcelable {

    /**
     * Reads key and then label, the same order writeToParcel writes them. Changing one order
     * without the other would swap the two values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(label)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EventType> {

        override fun createFromParcel(parcel: Parcel): EventType {
            return EventType(parcel)
        }

        override fun newArray(size: Int): Array<EventType?> {
            return arrayOfNulls(size)
        }
    }
}
