/*
 * Holds one message with its sender id, text, read flag and server timestamps, filled by Gson and
 * passed through a Parcel. The date getters parse the UTC timestamp strings with DATE_FORMAT and
 * turn them into locale-formatted text through DateUtils, and getUpdatedAt keeps its result in
 * formattedUpdatedAt. writeToParcel and ReplyCreator share one field order, with each nullable
 * number or boolean preceded by a 1/0 presence int.
 */
package com.priritro.android.conversation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Keep
class Reply(var id: Int? = null,
            @SerializedName("sender_id") var senderId: Long? = null,
            var body: String? = null,
            var read: Boolean? = null,
            @SerializedName("created_at") var createdAt: String? = null,
            @SerializedName("updated_at") var updatedAt: String? = null
) : Parcelable {

    /**
     * This caches the result of getUpdatedAt; it is neither a constructor parameter nor parcelled,
     * so each new or restored instance formats again on first use.
     */
    private var formattedUpdatedAt: String? = null

    /**
     * Format a UTC date String to a display format using the device's locale
     */
    private fun formatDate(context: Context, date: String, flags: Int): String {
        // A new formatter is made on each call; Locale.US keeps parsing of the fixed pattern
        // independent of the device locale, and the UTC zone makes the timestamp be read as UTC
        // before DateUtils renders it in the device's zone.
        val sdfSource = SimpleDateFormat(DATE_FORMAT, Locale.US)
        var dateString = ""
        sdfSource.timeZone = TimeZone.getTimeZone("UTC")

        try {
            val endingMillis = sdfSource.parse(date).time
            dateString = DateUtils.formatDateTime(context, endingMillis, flags)
        } catch (e: ParseException) {
            // On a parse failure the error is logged and the empty string is returned.
            Log.e(TAG, e.message)
        }
        return dateString
    }

    /**
     * Get the date of creation formatted with weekday, date and time
     */
    fun getCreatedHour(context: Context): String {
        // A null or empty createdAt gives an empty string without parsing; the flags request time,
        // weekday and date together.
        return if (!TextUtils.isEmpty(createdAt)) formatDate(context, createdAt!!, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE) else ""
    }

    /**
     * Get the date of last update formatted as a date, cached after the first call
     */
    fun getUpdatedAt(context: Context): String? {
        // Formatting happens once, and later calls return the stored text; a parse failure stores
        // the empty string, which is non-null and is therefore kept too.
        if (formattedUpdatedAt == null && !TextUtils.isEmpty(updatedAt)) {
            formattedUpdatedAt = formatDate(context, updatedAt!!, DateUtils.FORMAT_SHOW_DATE)
        }
        // If updatedAt is null or empty and nothing is cached, this is null, which
        // Conversation.getUpdatedDate turns into an empty string.
        return formattedUpdatedAt
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // Each nullable Int, Long or Boolean is written as a 1/0 presence flag followed by its
        // value; strings need no flag because writeString accepts null.
        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id!!)
        } else {
            dest.writeInt(0)
        }

        if (senderId != null) {
            dest.writeInt(1)
            dest.writeLong(senderId!!)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(body)

        if (read != null) {
            dest.writeInt(1)
            // read takes two ints, presence and then 1 for true or 0 for false.
            dest.writeInt(if (read!!) 1 else 0)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(createdAt)
        dest.writeString(updatedAt)
    }

    class ReplyCreator : Parcelable.Creator<Reply> {
        override fun createFromParcel(parcel: Parcel): Reply {
            // Each flag is read first, and the value only when the flag is non-zero, matching the
            // writer.
            val id = if (parcel.readInt() != 0) parcel.readInt() else null
            val senderId = if (parcel.readInt() != 0) parcel.readLong() else null
            // Kotlin evaluates arguments left to right, so these inline reads consume body, the
            // read pair, createdAt and updatedAt in the order writeToParcel wrote them.
            return Reply(id, senderId,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Reply?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        private val TAG = Reply::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<Reply> = ReplyCreator()
        /**
         * The pattern for server timestamps ends in milliseconds and a literal Z, and formatDate
         * parses it as UTC.
         */
        private var DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
