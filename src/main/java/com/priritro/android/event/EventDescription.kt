/*
 * Holds one event description as Gson parses it from JSON, together with its items, and lets it
 * travel between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order. Nested items are written and read by
 * EventDescriptionItem itself.
 */
package com.priritro.android.event

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class EventDescription(
    @SerializedName("id") val id: Int,
    @SerializedName("event_id") val eventId: Int,
    @SerializedName("title") val title: String? = null,
    @SerializedName("describes") val describes: String? = null,
    @SerializedName("language_id") val languageId: Int? = null,
    @SerializedName("order") val order: Int = 0,
    @SerializedName("items") val items: List<EventDescriptionItem> = listOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(eventId)
        dest.writeString(title)
        dest.writeString(describes)
        // The nullable languageId is written as a flag int, 1 or 0, and the value follows only
        // when the flag is 1. The reader must check the flag before it reads the value.
        if (languageId != null) {
            dest.writeInt(1)
            dest.writeInt(languageId)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(order)
        // The item count is written before the items so createFromParcel knows how many to read
        // back. An empty list writes only 0, which maps to an empty range and an empty list.
        dest.writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventDescription> {
            override fun createFromParcel(parcel: Parcel)
                = EventDescription(
                    id = parcel.readInt(),
                    eventId = parcel.readInt(),
                    title = parcel.readString(),
                    describes = parcel.readString(),
                    languageId = if (parcel.readInt() != 0) parcel.readInt() else null,
                    order = parcel.readInt(),
                    items = (0 until parcel.readInt()).map { EventDescriptionItem.CREATOR.createFromParcel(parcel) }
            )
            override fun newArray(size: Int) = arrayOfNulls<EventDescription?>(size)
        }
    }
}
