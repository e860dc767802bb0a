/*
 * Holds one review. @Parcelize parcels only the constructor fields, so the translation state and
 * cached date go back to their defaults after a trip through a Parcel. Both text getters fall back
 * to the original body. getOriginalDescription turns a null body into an empty string.
 * getTranslatedDescription returns body unless a non-empty translation has been set. getDateString
 * parses the UTC created_at timestamp once and formats it for the device locale.
 */
package com.priritro.android.models

import android.content.Context
import android.os.Parcelable
import android.text.format.DateUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.user.UserLight
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Parcelize
data class Review(
    @Expose @SerializedName("id") val id: Int,
    @Expose @SerializedName("booking_id") val bookingId: Int,
    @Expose @SerializedName("score") val score: Float,
    @Expose @SerializedName("body") val body: String? = null,
    @Expose @SerializedName("user") val user: UserLight?,
    @Expose @SerializedName("created_at") val createdAt: String?
) :
    Parcelable {

    @IgnoredOnParcel
    var displayTranslation: Boolean = false

    @IgnoredOnParcel
    var translatedBody: String? = null

    @IgnoredOnParcel
    private var dateString: String? = null

    fun getOriginalDescription(): String {
        return body ?: ""
    }

    fun getTranslatedDescription(): String? {
        if (translatedBody == null || translatedBody.isNullOrEmpty()) return body
        return translatedBody
    }

    /**
     * The formatted date is cached after the first successful parse; a ParseException leaves it
     * null, so the next call tries again. A review without a date has none.
     */
    fun getDateString(context: Context): String? {
        if (dateString == null && createdAt != null) {
            try {
                val date = inputDateFormat.parse(createdAt)
                // The flags show the day and year but no time of day.
                dateString = DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
            } catch (e: ParseException) {
                ErrorLogger.log("Error while parsing date: $createdAt with format: $INPUT_FORMAT", e)
            }
        }
        return dateString
    }

    companion object {
        private const val INPUT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        /**
         * Every Review shares this one parser, which reads the time as UTC.
         */
        private val inputDateFormat = SimpleDateFormat(INPUT_FORMAT, Locale.getDefault()).apply {
            // The Z marks a UTC time.
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
