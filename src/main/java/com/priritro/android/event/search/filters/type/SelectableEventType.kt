/*
 * Pairs an event type's key and label with a mutable selected flag, and parcels all three so the
 * picker screen can receive and return the user's choices. The flag is written as one byte, 1 or
 * 0, and any nonzero byte reads back as true.
 */
package com.priritro.android.event.search.filters.type

import android.os.Parcel
import android.os.Parcelable

class SelectableEventType(
        val key: String,
        val label: String,
        var selected: Boolean = false
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them: key, label, then the flag
     * byte.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(label)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SelectableEventType> {

        override fun createFromParcel(parcel: Parcel): SelectableEventType {
            return SelectableEventType(parcel)
        }

        override fun newArray(size: Int): Array<SelectableEventType?> {
            return arrayOfNulls(size)
        }
    }
}
