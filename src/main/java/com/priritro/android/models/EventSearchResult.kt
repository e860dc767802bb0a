/*
 * Represents one event in search results, mapped from JSON keys by Gson. As an ImagedObject it
 * supplies an image id, a URL for a given size and a placeholder drawable. As a Parcelable it can
 * travel between Android components. Parcel writing and reading mirror each other field by field:
 * the nullable range uses an explicit 1/0 flag, the non-null user is written inline without a
 * flag, and currency and place rely on writeParcelable's own null handling.
 */
package com.priritro.android.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.priritro.android.R
import com.priritro.android.data.image.ImageService

@Keep
data class EventSearchResult(
    @SerializedName("range") val range: SearchRange? = null,
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("user") val user: SearchUser,
    @SerializedName("begins_at") val beginsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("min_seats") val minSeats: Int,
    @SerializedName("max_seats") val maxSeats: Int,
    @SerializedName("instant_booking") val instantBooking: Boolean = false,
    @SerializedName("cover_id") val coverId: Long,
    @SerializedName("price") val price: Int,
    @SerializedName("currency") val currency: Currency?,
    @SerializedName("place") val place: Place? = null
) : Parcelable, ImagedObject {

    /**
     * The cover id serves as the image id, so a coverId of 42 becomes "42".
     */
    override fun getImageId() = coverId.toString()

    /**
     * Builds the URL by passing the cover-based image id and the requested width and height to
     * ImageService.
     */
    override fun getUrlFromDimensions(width: Int, height: Int): String = ImageService.getUrlFromDimensions(getImageId(), width, height)

    /**
     * Returns the drawable resource id used for the placeholder image.
     */
    override fun getDefaultImageId() = R.drawable.img_placeholder_event

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For range, this writes flag 1 plus its fields when it is present, or just flag 0 when it
        // is null.
        range?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(type)
        // User is non-null, so it is written without a flag, and createFromParcel reads it back
        // unconditionally.
        user.writeToParcel(parcel, 0)
        parcel.writeString(beginsAt)
        parcel.writeString(endsAt)
        parcel.writeInt(minSeats)
        parcel.writeInt(maxSeats)
        // The boolean is stored as an int, 1 for true and 0 for false, and restored with readInt()
        // != 0.
        parcel.writeInt(if (instantBooking) 1 else 0)
        parcel.writeLong(coverId)
        parcel.writeInt(price)
        // writeParcelable handles null itself, so currency and place need no separate flag.
        parcel.writeParcelable(currency, flags)
        parcel.writeParcelable(place, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventSearchResult> {
        override fun createFromParcel(parcel: Parcel): EventSearchResult {
            // Named arguments are still evaluated top to bottom in the order they are written, so
            // the reads happen in the same sequence as the writes.
            return EventSearchResult(
                range = if (parcel.readInt() != 0) SearchRange.createFromParcel(parcel) else null,
                id = parcel.readLong(),
                title = parcel.readString(),
                type = parcel.readString(),
                user = SearchUser.createFromParcel(parcel),
                beginsAt = parcel.readString(),
                endsAt = parcel.readString(),
                minSeats = parcel.readInt(),
                maxSeats = parcel.readInt(),
                instantBooking = parcel.readInt() != 0,
                coverId = parcel.readLong(),
                price = parcel.readInt(),
                currency = parcel.readParcelable(EventSearchResult::class.java.classLoader),
                place = parcel.readParcelable(EventSearchResult::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<EventSearchResult?> {
            return arrayOfNulls(size)
        }
    }
}
