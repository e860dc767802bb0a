/*
 * Holds one item of an event description as Gson parses it, and is Parcelable so it can be nested
 * inside EventDescription's parcel. All six fields are written and read in one fixed order.
 * Nullable strings go straight through writeString and readString without a flag.
 */
package com.priritro.android.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class EventDescriptionItem(
    @SerializedName("id") val id: Int,
    @SerializedName("event_description_id") val eventDescriptionId: Int,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("order") val order: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every field is written with no presence flag, so createFromParcel reads the same six values
     * in this order. Adding a field means changing both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(eventDescriptionId)
        dest.writeString(title)
        dest.writeString(type)
        dest.writeString(body)
        dest.writeInt(order)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventDescriptionItem> {
            override fun createFromParcel(parcel: Parcel)
                    = EventDescriptionItem(
                id = parcel.readInt(),
                eventDescriptionId = parcel.readInt(),
                title = parcel.readString(),
                type = parcel.readString(),
                body = parcel.readString(),
                order = parcel.readInt()
            )
            override fun newArray(size: Int) = arrayOfNulls<EventDescriptionItem?>(size)
        }
    }
}
