/*
 * Holds a summary of one event that Gson fills from JSON and that Android can write to and rebuild
 * from a Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the
 * same order, because a Parcel stores values by position, not by name. Each nullable collection is
 * written as a 1/0 presence flag, then a size, then its items. Nested neighbourhood events go
 * through the same two methods recursively. The class also builds display values (price strings,
 * alcohol list, cover path, image URL) and checks whether the event has overrides.
 */
package com.priritro.android.event

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.R
import com.priritro.android.data.image.ImageService
import com.priritro.android.helpers.ActivityHelper
import com.priritro.android.helpers.Utils
import com.priritro.android.helpers.creatorOf
import com.priritro.android.models.Alcohol
import com.priritro.android.models.Cover
import com.priritro.android.models.Currency
import com.priritro.android.models.File
import com.priritro.android.models.Food
import com.priritro.android.models.ImagedObject
import com.priritro.android.models.Place
import com.priritro.android.models.Review
import com.priritro.android.user.UserLight

/**
 * When the class is built from Kotlin and an argument is left out, its default is used: one to
 * twenty seats, zero prices, a euro eventCurrency, an empty UserLight and an empty files list.
 */
@Keep
data class EventLight(
        @SerializedName("id") val id: Long,
        @SerializedName("parent_id") val parentId: Long,
        @SerializedName("title") val title: String,
        @SerializedName("type") val type: String? = null,
        @SerializedName("min_seats") val minSeats: Int = 1,
        @SerializedName("max_seats") val maxSeats: Int = 20,
        @SerializedName("begins_at") val beginsAt: String,
        @SerializedName("ends_at") val endsAt: String,
        @SerializedName("status") val status: String,
        @SerializedName("price") val price: Int = 0,
        @SerializedName("event_price") val eventPrice: Int = 0,
        @SerializedName("webpage_url") val webpageUrl: String? = null,
        @SerializedName("place") val place: Place? = null,
        @SerializedName("food") val food: Food? = null,
        @SerializedName("currency") val currency: Currency? = null,
        @SerializedName("event_currency") val eventCurrency: Currency = Currency("€", "EUR", "Euro", 2),
        @SerializedName("user") val user: UserLight = UserLight(),
        @SerializedName("cover") val cover: Cover? = null,
        @SerializedName("files") val files: List<File>? = ArrayList(),
        @SerializedName("hosted_with") val hosted_with: String? = null,
        @SerializedName("meal") val meal: String? = null,
        @SerializedName("overrides") val overrides: EventOverrides? = null,
        @SerializedName("descriptions") val descriptions: List<EventDescription>? = null,
        @SerializedName("alcohols") val alcohols: List<Alcohol>? = null,
        @SerializedName("next_date") val nextDate: NextAvailableDate? = null,
        @SerializedName("can_have_instant_bookings") val isInstantBookable: Boolean = false,
        @SerializedName("instant_booking") val instantBooking: Boolean = false,
        @SerializedName("privatizable") val privatizable: Boolean = false,
        @SerializedName("privatizable_only") val privatizableOnly: Boolean = false,
        @SerializedName("is_demo_event") val isDemoEvent: Boolean = false,
        @SerializedName("properties") val properties: Map<String, String>? = null,
        @Expose @SerializedName("reviews") val reviews: List<Review>? = null,
        @Expose @SerializedName("neighbourhood") val neighbourhood: List<EventLight>? = null) : Parcelable, ImagedObject {

    // Rounds price using the nullable currency, not eventCurrency; Utils.getRoundedPrice decides
    // what a null currency gives.
    val priceInteger: String
        get() {
            return Utils.getRoundedPrice(price, currency)
        }

    // ///////////////////
    // /     PARCELABLE //
    // /////////

    override fun describeContents() = 0

    // The order of writes here is the format. Adding, removing or reordering a field means
    // changing CREATOR.createFromParcel in the same way, or every later value is read into the
    // wrong field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(parentId)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeInt(minSeats)
        parcel.writeInt(maxSeats)
        parcel.writeString(beginsAt)
        parcel.writeString(endsAt)
        parcel.writeString(status)
        parcel.writeInt(price)
        parcel.writeInt(eventPrice)
        parcel.writeString(webpageUrl)
        // writeParcelable also accepts null, and readParcelable gives back null for it, so these
        // nullable objects need no extra flag.
        parcel.writeParcelable(place, flags)
        parcel.writeParcelable(food, flags)
        parcel.writeParcelable(currency, flags)
        parcel.writeParcelable(eventCurrency, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(cover, flags)

        // File items are written with writeParcelable, so each carries its class name and is read
        // back with readParcelable. A null list writes only 0; a non-null list writes 1 and its
        // size, so an empty list round-trips as empty, not null.
        files?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { parcel.writeParcelable(it, flags) }
        } ?: kotlin.run { parcel.writeInt(0) }

        parcel.writeString(hosted_with)
        parcel.writeString(meal)

        // Overrides are written straight through their own writeToParcel with no class name. They
        // must therefore be read back through EventOverrides.CREATOR, not readParcelable.
        overrides?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run { parcel.writeInt(0) }

        // Descriptions use the same flag and size layout, and each item writes itself inline for
        // EventDescription.CREATOR to read.
        descriptions?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, 0) }
        } ?: kotlin.run { parcel.writeInt(0) }

        alcohols?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { parcel.writeParcelable(it, flags) }
        } ?: kotlin.run { parcel.writeInt(0) }

        parcel.writeParcelable(nextDate, flags)
        // Booleans are stored as 1 or 0, and CREATOR turns them back with != 0.
        parcel.writeInt(if (isInstantBookable) 1 else 0)
        parcel.writeInt(if (instantBooking) 1 else 0)
        parcel.writeInt(if (privatizable) 1 else 0)
        parcel.writeInt(if (privatizableOnly) 1 else 0)
        parcel.writeInt(if (isDemoEvent) 1 else 0)

        // For example, the map {"a": "b"} becomes the ints 1 and 1, then the strings "a" and "b".
        // Pairs follow the map's iteration order.
        properties?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { entry: Map.Entry<String, String> ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } ?: kotlin.run { parcel.writeInt(0) }

        reviews?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, 0) }
        } ?: kotlin.run { parcel.writeInt(0) }

        // Each neighbouring event writes its whole parcel, including its own neighbourhood. The
        // nesting is as deep as the data.
        neighbourhood?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, 0) }
        } ?: kotlin.run { parcel.writeInt(0) }
    }

    // Joins alcohol titles with ", ". For example, Wine and Beer give "Wine, Beer". A null or
    // empty list gives the event_no_alcool string resource instead.
    fun getAlcoholsString(context: Context): String {
        alcohols?.let { list: List<Alcohol> ->
            if (list.isNotEmpty()) {
                val size = alcohols.size
                var alcoholString = ""
                for (i in 0 until size) {
                    alcoholString += list[i].title
                    // A separator is added after every title except the last, so the result has no
                    // trailing comma.
                    if (i != alcohols.size - 1) alcoholString += ", "
                }
                return alcoholString
            }
        }

        return context.getString(R.string.event_no_alcool)
    }

    // Formats price with the nullable currency through ActivityHelper.formatPrice; eventPrice and
    // eventCurrency play no part here.
    val formattedPrice: String
        get() {
            return ActivityHelper.formatPrice(price, currency)
        }

    // Gives an empty string when there is no cover, so callers always get a non-null path.
    val coverPath: String
        get() {
            if (cover != null) {
                return cover.path
            } else {
                return ""
            }
        }

    // Returns true only if overrides exist, overrides.hasOverrides() is true, and at least one
    // checked value differs from the event. For example, an override price of 30 on an event
    // priced 25 gives true. If every compared value is equal and privatizedBy is null, the result
    // is false.
    fun hasOverrides(): Boolean {
        overrides ?: return false

        if (overrides.hasOverrides()) {
            var atLeastOneChange = false

            if (overrides.price != price) atLeastOneChange = true
            if (overrides.minSeats != minSeats) atLeastOneChange = true
            if (overrides.maxSeats != maxSeats) atLeastOneChange = true
            if (overrides.beginsAt != beginsAt) atLeastOneChange = true
            if (overrides.endsAt != endsAt) atLeastOneChange = true
            if (overrides.instantBooking != instantBooking) atLeastOneChange = true
            // Any non-null privatizedBy counts as a change, whatever the event's own fields hold.
            if (overrides.privatizedBy != null) atLeastOneChange = true

            return atLeastOneChange
        }
        return false
    }

    // //////////////////
    // /   GETTERS ETC //
    // /////////

    override fun getImageId(): String = cover?.id?.toString() ?: ""

    // Drawable resource to show when the event has no image to load.
    override fun getDefaultImageId(): Int = R.drawable.img_placeholder_event

    // Builds the URL from the cover id as a string. Without a cover, getImageId gives an empty
    // string, and ImageService decides what URL that makes.
    override fun getUrlFromDimensions(width: Int, height: Int): String = ImageService.getUrlFromDimensions(getImageId(), width, height)

    // //////////////////
    // /   COMPANION   //
    // /////////

    companion object {
        // Known values of the status field.
        const val STATUS_AWAITING_HOST_APPROVAL = "awaiting_host_approval"
        const val STATUS_APPROVED_BY_HOST = "approved_by_host"

        // @JvmField exposes CREATOR as a static Java field, which is where Android looks for a
        // Parcelable's creator.
        @JvmField
        val CREATOR: Parcelable.Creator<EventLight> = object : Parcelable.Creator<EventLight> {
            // Arguments are read by position in constructor order, and that order must match
            // writeToParcel step for step.
            override fun createFromParcel(parcel: Parcel) = EventLight(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readInt().let {
                        // A non-zero flag means a size and then that many parcelables follow. A
                        // zero flag means nothing follows, and the field becomes null.
                        if (it != 0) {
                            val files = mutableListOf<File>()
                            val size = parcel.readInt()
                            (0 until size).forEach { _ -> files.add(parcel.readParcelable(EventLight::class.java.classLoader)) }

                            files
                        } else {
                            null
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let {
                        // The flag tells whether an inline EventOverrides follows. Reading it with
                        // readParcelable would look for a class name that was never written.
                        if (it != 0) EventOverrides.CREATOR.createFromParcel(parcel) else null
                    },
                    parcel.readInt().let {
                        // Reads the size, then that many inline EventDescription records.
                        if (it != 0) {
                            val descriptions = mutableListOf<EventDescription>()
                            val size = parcel.readInt()
                            (0 until size).forEach { _ -> descriptions += EventDescription.CREATOR.createFromParcel(parcel) }

                            descriptions
                        } else {
                            null
                        }
                    },
                    parcel.readInt().let {
                        // Alcohols were written with writeParcelable, so each is read with
                        // readParcelable. The !! throws if any entry reads back as null.
                        if (it != 0) {
                            val alcohols = mutableListOf<Alcohol>()
                            val size = parcel.readInt()
                            (0 until size).forEach { _ -> alcohols += parcel.readParcelable<Alcohol>(EventLight::class.java.classLoader)!! }

                            alcohols
                        } else {
                            null
                        }
                    },
                    parcel.readParcelable(EventLight::class.java.classLoader),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt().let {
                        // Rebuilds the map by reading key and value strings in pairs. A duplicate
                        // key keeps the later value.
                        if (it != 0) {
                            val properties = mutableMapOf<String, String>()
                            val size = parcel.readInt()
                            (0 until size).forEach { _ ->
                                properties[parcel.readString()] = parcel.readString()
                            }

                            properties
                        } else {
                            null
                        }
                    },
                    parcel.readInt().let {
                        // Reviews were written inline through writeToParcel, so they are rebuilt
                        // through the creator that creatorOf gives for Review.
                        if (it != 0) {
                            val reviews = mutableListOf<Review>()
                            val size = parcel.readInt()
                            (0 until size).forEach { _ -> reviews += creatorOf<Review>().createFromParcel(parcel) }

                            reviews
                        } else {
                            null
                        }
                    },
                    parcel.readInt().let {
                        // Neighbouring events are rebuilt by calling this same CREATOR
                        // recursively, which matches the recursive write.
                        if (it != 0) {
                            val events = mutableListOf<EventLight>()
                            val size = parcel.readInt()
                            (0 until size).forEach { _ -> events += EventLight.CREATOR.createFromParcel(parcel) }

                            events
                        } else {
                            null
                        }
                    }
            )

            // Gives an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int): Array<EventLight?> = arrayOfNulls(size)
        }
    }
}
