/*
 * A named diet profile with an integer id and a list of FoodFilter entries, made Parcelable by
 * hand. writeToParcel writes the id, the name, the filter count and then each filter, and
 * DietProfileCreator reads them back in that same order.
 */
package com.priritro.android.booking

import android.os.Parcel
import android.os.Parcelable
import com.priritro.android.event.search.filters.cuisine.FoodFilter

data class DietProfile(val id: Int, val name: String?, val diets: List<FoodFilter>) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        with(diets) {
            parcel.writeInt(size)
            forEach {
                // Each filter is written with writeParcelable, so its class name goes in with it
                // and the creator can rebuild the right FoodFilter subtype.
                parcel.writeParcelable(it, flags)
            }
        }
    }

    class DietProfileCreator : Parcelable.Creator<DietProfile> {
        override fun createFromParcel(parcel: Parcel) =
                DietProfile(
                        id = parcel.readInt(),
                        name = parcel.readString(),
                        diets = mutableListOf<FoodFilter>().apply {
                            // The count is read once, when the range is built, and the loop then
                            // reads that many filters, e.g. 3 followed by three filters.
                            for (i in 0 until parcel.readInt()) {
                                add(parcel.readParcelable(DietProfile::class.java.classLoader))
                            }
                        }
                )

        override fun newArray(size: Int): Array<DietProfile?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DietProfile> = DietProfileCreator()
    }
}
